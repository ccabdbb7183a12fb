// Stand-in for Cobblemon (com.cobblemon.mod.common.api.pokemon.stats.Stat): the six permanent stats.
package com.cobblemon.mod.common.api.pokemon.stats;

public enum Stat {
    HP, ATTACK, DEFENCE, SPECIAL_ATTACK, SPECIAL_DEFENCE, SPEED
}
