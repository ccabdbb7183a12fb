// Stand-in for Cobblemon (com.cobblemon.mod.common.battles.BattleRegistry): the running battles, in memory.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.entity.npc.NPCBattleActor;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

public final class BattleRegistry {
    private static final Map<UUID, PokemonBattle> BATTLES = new ConcurrentHashMap<>();

    private BattleRegistry() { }

    /** Host: records a started battle and marks its NPCs as battling. */
    public static void startBattle(PokemonBattle battle) {
        BATTLES.put(battle.getBattleId(), battle);
        for (BattleActor a : battle.getActors()) {
            if (a instanceof NPCBattleActor npc) npc.getNpc().getBattleIds().add(battle.getBattleId());
        }
    }

    public static PokemonBattle getBattle(UUID id) { return BATTLES.get(id); }

    /** The battle the player is in, or null. */
    public static PokemonBattle getBattleByParticipatingPlayer(class_3222 player) {
        for (PokemonBattle b : BATTLES.values()) {
            for (class_3222 p : b.getPlayers()) {
                if (p.method_5667().equals(player.method_5667())) return b;
            }
        }
        return null;
    }

    /** Ends the battle, forgets it and frees its NPCs. */
    public static void closeBattle(PokemonBattle battle) {
        battle.end();
        BATTLES.remove(battle.getBattleId());
        for (BattleActor a : battle.getActors()) {
            if (a instanceof NPCBattleActor npc) npc.getNpc().getBattleIds().remove(battle.getBattleId());
        }
    }
}
