// Stand-in for Cobblemon (com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent): a battle ended with winners and losers.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

import java.util.List;

public class BattleVictoryEvent {
    private final PokemonBattle battle;
    private final List<BattleActor> winners;
    private final List<BattleActor> losers;

    /**
     * Cobblemon's victory event also carries a wasWildCapture flag, which this stub does not take.
     */
    public BattleVictoryEvent(PokemonBattle battle, List<BattleActor> winners, List<BattleActor> losers) {
        this.battle = battle;
        this.winners = winners;
        this.losers = losers;
    }

    public PokemonBattle getBattle() { return battle; }

    public List<BattleActor> getWinners() { return winners; }

    public List<BattleActor> getLosers() { return losers; }
}
