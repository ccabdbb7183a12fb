package com.dravorix.cobblemoneconomy.client;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_465;

/**
 * Base class for handled screens whose contents are drawn against a fixed design
 * surface and then uniformly scaled to fit the current window.
 *
 * The scale + pivot is applied once to the render pass and once to the incoming
 * mouse coordinates, so design-space layout code in subclasses works unchanged.
 *
 * <p>Subclasses override the {@code *Scaled} mouse hooks rather than the raw
 * public mouse methods, which are {@code final} here.
 */
public abstract class ScaledHandledScreen<T extends class_1703> extends class_465<T> {

    protected ScaledHandledScreen(T handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
    }

    /** Fraction of the window height the scaled design surface may fill. */
    private static final float SCALE_MARGIN = 0.74F;

    /**
     * Uniform scale that keeps the design surface inside the window, limited to
     * the range 0.3 to 1.2.
     */
    protected float windowScale() {
        // sw fits the width; sh lets the surface fill at most 74% of the height. With field_22789
        // 960, field_22790 540, field_2792 720 and field_2779 480: sw = 1.333, sh = 0.74 * 540 /
        // 480 = 0.8325, so the scale is 0.8325.
        float sw = (float) this.field_22789 / (float) this.field_2792;
        float sh = SCALE_MARGIN * (float) this.field_22790 / (float) this.field_2779;
        // At the 0.3 floor the surface can still be larger than a very small window.
        return Math.max(0.3F, Math.min(1.2F, Math.min(sw, sh)));
    }

    /** Point the design surface is scaled around (its center). */
    private double pivotX() { return this.field_2776 + this.field_2792 / 2.0; }
    private double pivotY() { return this.field_2800 + this.field_2779 / 2.0; }

    /**
     * Inverse of this screen's draw transform: maps a screen-space coordinate
     * back into the unscaled design coordinate space.
     */
    protected double toDesignX(double screenX) {
        // Exact inverse of toScreenX. With pivot 360 and scale 0.5, screen 260 maps to design 160,
        // and toScreenX(160) gives 260.
        return (screenX - pivotX()) / windowScale() + pivotX();
    }

    protected double toDesignY(double screenY) {
        return (screenY - pivotY()) / windowScale() + pivotY();
    }

    /** Maps a design-space coordinate to screen space. */
    protected int toScreenX(double designX) {
        // Rounded to int, so a design-to-screen-to-design round trip can be off by up to a pixel.
        return (int) Math.round((designX - pivotX()) * windowScale() + pivotX());
    }

    protected int toScreenY(double designY) {
        return (int) Math.round((designY - pivotY()) * windowScale() + pivotY());
    }

    // ── Render: scale + translate the pose stack before delegating down ──────────

    /** Draws only the handled screen's background. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Draws only method_2389 and skips the parent's default background.
        this.method_2389(context, delta, mouseX, mouseY);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Full-window dim, drawn in screen space (not subject to the page transform).
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xB0000000);

        // The design mouse is rounded to int because the render methods take int coordinates.
        int dmx = (int) Math.round(toDesignX(mouseX));
        int dmy = (int) Math.round(toDesignY(mouseY));

        final float s = windowScale();
        final float px = (float) pivotX();
        final float py = (float) pivotY();

        // Two pushes are matched by the two pops below. drawScreenSpaceOverlay runs after both
        // pops, so it is not scaled.
        context.method_51448().method_22903();
        // pivot → scale → unpivot
        context.method_51448().method_46416(px, py, 0.0F);
        context.method_51448().method_22905(s, s, 1.0F);
        context.method_51448().method_46416(-px, -py, 0.0F);
        super.method_25394(context, dmx, dmy, delta);
        // Overlay in design space, lifted to +400z above the screen contents.
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, 0.0F, 400.0F);
        drawOverlay(context, dmx, dmy, delta);
        context.method_51448().method_22909();
        context.method_51448().method_22909();
        drawScreenSpaceOverlay(context, mouseX, mouseY, delta);
    }

    /**
     * Optional hook for drawing over the scaled design surface within the same
     * render pass (e.g. a popup and its veil). Works in design-space coordinates.
     */
    protected void drawOverlay(class_332 context, int designMouseX, int designMouseY, float delta) {}

    /**
     * Like {@link #drawOverlay} but in raw screen-space coordinates, outside the scale.
     */
    protected void drawScreenSpaceOverlay(class_332 context, int mouseX, int mouseY, float delta) {}

    // ── Input: inverse-transform the coordinate before the handler sees it ──

    @Override
    public final boolean method_25402(double mouseX, double mouseY, int button) {
        // The public input methods are final, so every subclass receives design-space coordinates
        // through the *Scaled hooks.
        return mouseClickedScaled(toDesignX(mouseX), toDesignY(mouseY), button);
    }

    /** Override this instead of {@link #method_25402(double, double, int) mouseClicked}. */
    protected boolean mouseClickedScaled(double designMouseX, double designMouseY, int button) {
        // The default hooks pass design coordinates to the parent, so its own hit-testing works in
        // design space.
        return super.method_25402(designMouseX, designMouseY, button);
    }

    @Override
    public final boolean method_25406(double mouseX, double mouseY, int button) {
        return mouseReleasedScaled(toDesignX(mouseX), toDesignY(mouseY), button);
    }

    protected boolean mouseReleasedScaled(double designMouseX, double designMouseY, int button) {
        return super.method_25406(designMouseX, designMouseY, button);
    }

    @Override
    public final boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Deltas are distances, not positions, so they are only divided by the scale with no pivot
        // shift. A 10 px drag at scale 0.5 is 20 design px.
        float s = windowScale();
        return mouseDraggedScaled(toDesignX(mouseX), toDesignY(mouseY), button, deltaX / s, deltaY / s);
    }

    protected boolean mouseDraggedScaled(double designMouseX, double designMouseY, int button, double designDeltaX, double designDeltaY) {
        return super.method_25403(designMouseX, designMouseY, button, designDeltaX, designDeltaY);
    }

    @Override
    public final boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Only the position is mapped; scroll amounts pass through unscaled.
        return mouseScrolledScaled(toDesignX(mouseX), toDesignY(mouseY), horizontalAmount, verticalAmount);
    }

    protected boolean mouseScrolledScaled(double designMouseX, double designMouseY, double horizontalAmount, double verticalAmount) {
        return super.method_25401(designMouseX, designMouseY, horizontalAmount, verticalAmount);
    }

}
