// Stand-in for Cobblemon (com.cobblemon.mod.common.pokemon.evolution.PreEvolution): the species a species evolves from.
package com.cobblemon.mod.common.pokemon.evolution;

import com.cobblemon.mod.common.pokemon.Species;

public interface PreEvolution {
    Species getSpecies();
}
