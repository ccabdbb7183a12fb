// Stand-in for Cobblemon (com.cobblemon.mod.common.client.battle.ClientBattlePokemon): a battling Pokémon as the
// client sees it.
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.pokemon.Species;

public class ClientBattlePokemon {
    private final Species species;

    public ClientBattlePokemon(Species species) { this.species = species; }

    public Species getSpecies() { return species; }
}
