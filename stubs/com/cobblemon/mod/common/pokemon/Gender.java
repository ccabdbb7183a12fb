// Stand-in for Cobblemon (com.cobblemon.mod.common.pokemon.Gender).
package com.cobblemon.mod.common.pokemon;

public enum Gender {
    MALE, FEMALE, GENDERLESS
}
