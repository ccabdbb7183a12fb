// Stand-in for Cobblemon (com.cobblemon.mod.common.api.abilities.AbilityTemplate): an ability by name.
package com.cobblemon.mod.common.api.abilities;

public class AbilityTemplate {
    private final String name;

    public AbilityTemplate(String name) { this.name = name; }

    /** Lower-case id, e.g. "intimidate". */
    public String getName() { return name; }
}
