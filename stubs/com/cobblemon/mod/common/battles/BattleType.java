// Stand-in for Cobblemon (com.cobblemon.mod.common.battles.BattleType): singles, doubles, ...
package com.cobblemon.mod.common.battles;

public class BattleType {
    private final String name;

    public BattleType(String name) { this.name = name; }

    public String getName() { return name; }
}
