// Stand-in for Cobblemon (com.cobblemon.mod.common.battles.actor.PokemonBattleActor): a wild Pokémon fighting alone.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;

public class PokemonBattleActor extends BattleActor {
    public PokemonBattleActor(Pokemon pokemon) { super(List.of(pokemon)); }
}
