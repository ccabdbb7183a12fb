// Stand-in for Cobblemon (com.cobblemon.mod.common.entity.npc.NPCBattleActor): an NPC trainer fighting with its party.
package com.cobblemon.mod.common.entity.npc;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

public class NPCBattleActor extends BattleActor {
    private final NPCEntity npc;

    public NPCBattleActor(NPCEntity npc) {
        super(npc.getParty());
        this.npc = npc;
    }

    public NPCEntity getNpc() { return npc; }
}
