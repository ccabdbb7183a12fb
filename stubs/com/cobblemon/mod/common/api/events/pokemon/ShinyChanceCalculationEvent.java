// Stand-in for Cobblemon (com.cobblemon.mod.common.api.events.pokemon.ShinyChanceCalculationEvent): the 1-in-N shiny odds of a new Pokémon.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function3;
import net.minecraft.class_3222;

public class ShinyChanceCalculationEvent {
    private final float baseChance;
    private final Pokemon pokemon;
    private final List<Float> modifiers = new ArrayList<>();
    private final List<Function3<Float, class_3222, Pokemon, Float>> functions = new ArrayList<>();

    public ShinyChanceCalculationEvent(float baseChance, Pokemon pokemon) {
        this.baseChance = baseChance;
        this.pokemon = pokemon;
    }

    public float getBaseChance() { return baseChance; }

    /** Adds to the divisor N (a negative value makes shinies likelier). */
    public void addModifier(float modifier) { modifiers.add(modifier); }

    public void addModificationFunction(Function3<Float, class_3222, Pokemon, Float> function) { functions.add(function); }

    /** The final N: base plus modifiers, then each function in turn. */
    public float calculate(class_3222 player) {
        float chance = baseChance;
        for (float m : modifiers) chance += m;
        for (Function3<Float, class_3222, Pokemon, Float> f : functions) chance = f.invoke(chance, player, pokemon);
        return chance;
    }
}
