// Stand-in for Cobblemon (com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt): draws a Pokémon's 3D model in a
// GUI; the host renders no models, so it records the draw as one line: where the pose puts it, the species and
// aspects, the rotation (angle about an axis) and the scale it was given.
package com.cobblemon.mod.common.client.gui;

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;

import java.util.Locale;
import java.util.TreeSet;

import net.minecraft.class_4587;

import org.joml.AxisAngle4f;
import org.joml.Quaternionf;

public final class PokemonGuiUtilsKt {
    private PokemonGuiUtilsKt() {
    }

    public static void drawProfilePokemon(RenderablePokemon pokemon, class_4587 matrices, Quaternionf rotation, PoseType poseType,
                                          FloatingState state, float partialTicks, float scale, ProfileTransformType transform,
                                          boolean doQuirks, float r, float g, float b, float a, float headYaw, float headPitch, int light) {
        // Colour, alpha, light, head angles, state, transform, quirks and partial ticks are
        // ignored here; Cobblemon uses them when it renders the model.
        float[] p = matrices.apply(0, 0);
        AxisAngle4f turn = new AxisAngle4f(rotation);
        matrices.drawn.add(String.format(Locale.ROOT, "model %d,%d %s %s rotation %.1f° about %.2f,%.2f,%.2f scale %.1f",
                Math.round(p[0]), Math.round(p[1]), pokemon.species().getResourceIdentifier(), new TreeSet<>(pokemon.aspects()),
                Math.toDegrees(turn.angle), turn.x, turn.y, turn.z, scale));
    }
}
