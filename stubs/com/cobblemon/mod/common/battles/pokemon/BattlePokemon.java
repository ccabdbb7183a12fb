// Stand-in for Cobblemon (com.cobblemon.mod.common.battles.pokemon.BattlePokemon): a Pokémon taking part in a battle.
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

public class BattlePokemon {
    private final Pokemon effectedPokemon;

    public BattlePokemon(Pokemon effectedPokemon) { this.effectedPokemon = effectedPokemon; }

    public Pokemon getEffectedPokemon() { return effectedPokemon; }
}
