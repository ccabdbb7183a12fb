// Stand-in for Cobblemon (com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent): a player caught a Pokémon.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_3222;

public class PokemonCapturedEvent {
    private final Pokemon pokemon;
    private final class_3222 player;

    /**
     * Cobblemon's capture event also carries the Poké Ball entity, which this stub leaves out.
     */
    public PokemonCapturedEvent(Pokemon pokemon, class_3222 player) {
        this.pokemon = pokemon;
        this.player = player;
    }

    public Pokemon getPokemon() { return pokemon; }

    public class_3222 getPlayer() { return player; }
}
