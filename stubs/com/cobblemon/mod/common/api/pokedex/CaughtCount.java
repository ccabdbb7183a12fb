// Stand-in for Cobblemon (com.cobblemon.mod.common.api.pokedex.CaughtCount): counts the species a Pokédex has caught.
package com.cobblemon.mod.common.api.pokedex;

public final class CaughtCount {
    public static final CaughtCount INSTANCE = new CaughtCount();

    private CaughtCount() { }

    public int calculate(AbstractPokedexManager manager) { return manager.caught().size(); }
}
