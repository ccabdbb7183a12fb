// Stand-in for Cobblemon (com.cobblemon.mod.common.api.pokedex.AbstractPokedexManager): one player's seen and caught species.
package com.cobblemon.mod.common.api.pokedex;

import java.util.LinkedHashSet;
import java.util.Set;

public class AbstractPokedexManager {
    private final Set<String> seen = new LinkedHashSet<>();
    private final Set<String> caught = new LinkedHashSet<>();

    /** Records a species (showdown id) as caught, and so seen. */
    public void catchSpecies(String speciesId) {
        seen.add(speciesId);
        caught.add(speciesId);
    }

    Set<String> seen() { return seen; }

    Set<String> caught() { return caught; }
}
