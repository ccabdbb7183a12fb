/*
 * Shows one Pokémon species with a single aspect as a rotatable 3D model on a dark full-window
 * fill, with its display name and an owned or not-collected status line above it. The species is
 * looked up by id when the screen initialises; if that lookup fails, renderable stays null and
 * each frame shows a failure message instead of the model. The mouse handlers share yaw, pitch,
 * scale and the dragging flag with the render method. Dragging with button 0 turns the model,
 * clamps the pitch and stops the idle spin for good, and scrolling changes the clamped scale.
 */
package com.dravorix.cobblemoneconomy.client;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt;
import com.cobblemon.mod.common.client.gui.ProfileTransformType;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;

import org.joml.Quaternionf;

/**
 * Interactive preview of a Pokémon skin. Reuses Cobblemon's own profile
 * renderer, with drag-to-rotate and scroll-to-zoom.
 */
public class SkinInspectScreen extends class_437 {

    /** Idle auto-spin speed, in degrees per frame-delta unit. */
    private static final float IDLE_SPIN_PER_TICK = 0.35f;
    /**
     * Bounds for scale, the size passed to the model renderer; scrolling is clamped to this range.
     */
    private static final float MIN_SCALE = 20f;
    private static final float MAX_SCALE = 130f;

    private final String speciesId;
    private final String aspect;
    private final String displayName;
    private final boolean owned;

    /**
     * One instance is reused on every frame and handed to the profile renderer along with the
     * frame delta.
     */
    private final FloatingState state = new FloatingState();
    private Species species;
    private RenderablePokemon renderable;

    /**
     * Starting view: the model is turned 150 degrees about the vertical axis, level, and drawn at
     * scale 55.
     */
    private float yaw = 150f;
    private float pitch = 0f;
    private float scale = 55f;
    private boolean dragging;
    /**
     * Once any drag has changed the view, this stays true for the life of the screen and the idle
     * spin stops.
     */
    private boolean userHasRotated;

    public SkinInspectScreen(String speciesId, String aspect, String displayName, boolean owned) {
        super(class_2561.method_43470(displayName));
        this.speciesId = speciesId;
        this.aspect = aspect;
        this.displayName = displayName;
        this.owned = owned;
    }

    @Override
    protected void method_25426() {
        // A name that PokemonSpecies cannot resolve leaves species null and renderable unset, and
        // the render method then shows a message instead.
        species = PokemonSpecies.getByName(speciesId);
        if (species != null) {
            // The model is built with exactly one aspect, the one given to the constructor.
            renderable = new RenderablePokemon(species, Set.of(aspect), class_1799.field_8037);
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Solid fill in place of the default background.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xF00E0E14);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The fill is drawn first so that the text and the model land on top of it.
        method_25420(context, mouseX, mouseY, delta);
        int cx = this.field_22789 / 2;
        // The model anchor sits 40 pixels below the vertical centre, which leaves room for the
        // name at y 28 and the status at y 42.
        int modelY = this.field_22790 / 2 + 40;

        // The name's colour depends on owned; the status line below picks its wording and colour
        // the same way.
        context.method_27534(this.field_22793, class_2561.method_43470(displayName).method_27692(owned ? class_124.field_1075 : class_124.field_1080), cx, 28, 0xFFFFFF);
        class_2561 status = owned
                ? class_2561.method_43470("✔ In your collection").method_27692(class_124.field_1060)
                : class_2561.method_43470("✖ Not yet collected — found in premium crates").method_27692(class_124.field_1061);
        context.method_27534(this.field_22793, status, cx, 42, 0xFFFFFF);

        // With no renderable, only the name, status, failure message and hint are drawn, and yaw
        // is not advanced.
        if (renderable == null) {
            context.method_27534(this.field_22793, class_2561.method_43470("This Pokémon could not be loaded.").method_27692(class_124.field_1061), cx, this.field_22790 / 2, 0xFFFFFF);
            drawHint(context, cx);
            return;
        }

        if (!userHasRotated) {
            // The spin scales with the frame delta, so at delta 1 the yaw grows by 0.35 degrees;
            // yaw is never wrapped and keeps growing.
            yaw += IDLE_SPIN_PER_TICK * delta;
        }

        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        // The matrix is translated to the anchor and raised to z 300; the push/pop pair keeps this
        // transform away from the hint drawn afterwards.
        matrices.method_46416(cx, modelY, 300f);
        // Pitch turns about X and yaw about Y, both converted from degrees.
        Quaternionf rotation = new Quaternionf().rotationXYZ((float) Math.toRadians(pitch), (float) Math.toRadians(yaw), 0f);
        try {
            // Pose, scale and the shared state go to Cobblemon's profile renderer; the other
            // arguments are fixed values.
            PokemonGuiUtilsKt.drawProfilePokemon(renderable, matrices, rotation, PoseType.PROFILE, state, delta, scale, ProfileTransformType.PROFILE, false, 1f, 1f, 1f, 1f, 0f, 0f, 0xF000F0);
        } catch (Exception ignored) {
            // This is drawn at 0,0 while the translated matrix is still pushed, so the message
            // appears at the model anchor rather than in the window corner.
            context.method_27534(this.field_22793, class_2561.method_43470("This model could not be rendered.").method_27692(class_124.field_1061), 0, 0, 0xFFFFFF);
        }
        // This pop matches the push above and runs on both the success path and the failure path.
        matrices.method_22909();

        drawHint(context, cx);
    }

    private void drawHint(class_332 context, int cx) {
        context.method_27534(this.field_22793, class_2561.method_43470("Drag to rotate  •  Scroll to zoom  •  Esc to close").method_27692(class_124.field_1063), cx, this.field_22790 - 22, 0xFFFFFF);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Button 0 only starts a drag and consumes the event; other buttons go to the default
        // handling.
        if (button == 0) {
            dragging = true;
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Button 0 ends the drag, and the event is still passed on to the default handling.
            dragging = false;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (dragging) {
            userHasRotated = true;
            yaw += (float) deltaX;
            // Horizontal movement adds to yaw without bound, while vertical movement adds to pitch
            // clamped to -45..45; for example, pitch 40 moved by 10 stays at 45.
            pitch = Math.max(-45f, Math.min(45f, pitch + (float) deltaY));
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Each scroll unit changes scale by 6 within 20..130; from the default 55, three positive
        // units give 73 and ten give 115.
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale + (float) verticalAmount * 6f));
        return true;
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
