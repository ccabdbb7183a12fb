// Stand-in for Cobblemon (com.cobblemon.mod.common.api.types.ElementalType): a Pokémon type such as "fire".
package com.cobblemon.mod.common.api.types;

public class ElementalType {
    private final String name;

    public ElementalType(String name) { this.name = name; }

    /** Lower-case id, e.g. "fire". */
    public String getName() { return name; }
}
