// Stand-in for Cobblemon (com.cobblemon.mod.common.item.PokemonItem): the item (cobblemon:pokemon_model) that shows a Pokémon in menus.
package com.cobblemon.mod.common.item;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import org.joml.Vector4f;

public class PokemonItem extends class_1792 {
    /** The Kotlin companion: {@code PokemonItem.Companion.from(...)}. */
    public static final Companion Companion = new Companion();

    public PokemonItem(class_1793 settings) { super(settings); }

    public static final class Companion {
        private Companion() { }

        /** A stack of the model item; the tint is for rendering only. */
        public class_1799 from(Pokemon pokemon, int count, Vector4f tint) {
            // Ignores pokemon and tint; Cobblemon's from stores the species, aspects and tint on
            // the stack.
            return new class_1799(class_7923.field_41178.method_10223(class_2960.method_60655("cobblemon", "pokemon_model")), count);
        }
    }
}
