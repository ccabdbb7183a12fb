// Stand-in for Cobblemon (com.cobblemon.mod.common.entity.npc.NPCEntity): an NPC trainer with a class, a level and a party.
package com.cobblemon.mod.common.entity.npc;

import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.storage.party.PartyStore;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1308;
import net.minecraft.class_1937;

public class NPCEntity extends class_1308 {
    private final PartyStore party = new PartyStore(null);
    private final Set<UUID> battleIds = new HashSet<>();
    private NPCClass npc;
    private int level = 1;

    public NPCEntity(class_1937 world) { super(world); }

    public NPCClass getNpc() { return npc; }

    public void setNpc(NPCClass npc) { this.npc = npc; }

    public PartyStore getParty() { return party; }

    /** Ids of the battles the NPC is in (kept by BattleRegistry). */
    public Set<UUID> getBattleIds() { return battleIds; }

    public boolean isInBattle() { return !battleIds.isEmpty(); }

    public int getLevel() { return level; }

    /** Sets the NPC's level; the party is kept as the host gave it. */
    public void initialize(int level) { this.level = level; }

    public void setInvulnerable(boolean invulnerable) { method_5684(invulnerable); }
}
