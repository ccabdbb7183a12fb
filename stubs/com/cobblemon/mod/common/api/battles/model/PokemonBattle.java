// Stand-in for Cobblemon (com.cobblemon.mod.common.api.battles.model.PokemonBattle): one running battle.
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_3222;

public class PokemonBattle {
    private final UUID battleId = UUID.randomUUID();
    private final List<BattleActor> actors;
    private final List<String> battleLog = new ArrayList<>();
    private int turn = 1;
    private boolean ended;

    public PokemonBattle(List<BattleActor> actors) { this.actors = List.copyOf(actors); }

    public UUID getBattleId() { return battleId; }

    public Iterable<BattleActor> getActors() { return actors; }

    /** The players among the actors. */
    public List<class_3222> getPlayers() {
        List<class_3222> out = new ArrayList<>();
        for (BattleActor a : actors) {
            if (a instanceof PlayerBattleActor p && p.getEntity() instanceof class_3222 sp) out.add(sp);
        }
        return out;
    }

    public int getTurn() { return turn; }

    public void setTurn(int turn) { this.turn = turn; }

    /** The battle's protocol lines, oldest first; the host may append. */
    public List<String> getBattleLog() { return battleLog; }

    /**
     * Always singles in this stub; Cobblemon's battle reports the format it was started with.
     */
    public BattleFormat getFormat() { return BattleFormat.GEN_9_SINGLES; }

    public boolean getEnded() { return ended; }

    public void end() { ended = true; }
}
