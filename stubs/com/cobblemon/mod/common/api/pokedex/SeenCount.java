// Stand-in for Cobblemon (com.cobblemon.mod.common.api.pokedex.SeenCount): counts the species a Pokédex has seen.
package com.cobblemon.mod.common.api.pokedex;

public final class SeenCount {
    public static final SeenCount INSTANCE = new SeenCount();

    private SeenCount() { }

    public int calculate(AbstractPokedexManager manager) { return manager.seen().size(); }
}
