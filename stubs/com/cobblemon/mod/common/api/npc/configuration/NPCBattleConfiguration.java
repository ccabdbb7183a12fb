// Stand-in for Cobblemon (com.cobblemon.mod.common.api.npc.configuration.NPCBattleConfiguration): how an NPC class battles.
package com.cobblemon.mod.common.api.npc.configuration;

public class NPCBattleConfiguration {
    /**
     * No setter sets this, so it is always false here, while Cobblemon reads it from the NPC
     * class's data.
     */
    private boolean simultaneousBattles;

    /** Whether several players may battle the NPC at once (default false). */
    public boolean getSimultaneousBattles() { return simultaneousBattles; }
}
