// Stand-in for Cobblemon (com.cobblemon.mod.common.api.npc.NPCClass): an NPC kind, named by a resource id.
package com.cobblemon.mod.common.api.npc;

import com.cobblemon.mod.common.api.npc.configuration.NPCBattleConfiguration;

import net.minecraft.class_2960;

public class NPCClass {
    private final class_2960 resourceIdentifier;
    private final NPCBattleConfiguration battleConfiguration = new NPCBattleConfiguration();

    public NPCClass(class_2960 resourceIdentifier) { this.resourceIdentifier = resourceIdentifier; }

    public class_2960 getResourceIdentifier() { return resourceIdentifier; }

    public NPCBattleConfiguration getBattleConfiguration() { return battleConfiguration; }
}
