// Stand-in for Cobblemon (com.cobblemon.mod.common.pokemon.RenderablePokemon): what a model draw needs to know.
package com.cobblemon.mod.common.pokemon;

import java.util.Set;

import net.minecraft.class_1799;

public record RenderablePokemon(Species species, Set<String> aspects, class_1799 heldItem) {
}
