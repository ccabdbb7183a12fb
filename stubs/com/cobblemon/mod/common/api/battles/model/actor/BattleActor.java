// Stand-in for Cobblemon (com.cobblemon.mod.common.api.battles.model.actor.BattleActor): one side's trainer or wild Pokémon.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

public abstract class BattleActor {
    private final List<BattlePokemon> pokemonList = new ArrayList<>();

    protected BattleActor(Iterable<Pokemon> pokemon) {
        for (Pokemon p : pokemon) pokemonList.add(new BattlePokemon(p));
    }

    public List<BattlePokemon> getPokemonList() { return pokemonList; }
}
