// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.screen.Screen): a screen with its widgets. Clicks go to the
// first widget that takes them (which then has the focus), keys and typed characters to the focused one; Escape
// closes the screen.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_364, class_4068 {
    /** Whether shift is held: the host sets it around a shift-click. */
    public static boolean shiftDown;

    /** title */
    protected final class_2561 field_22785;
    /** client */
    protected class_310 field_22787;
    /** width */
    protected int field_22789;
    /** height */
    protected int field_22790;
    /** textRenderer */
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** getTitle */
    public class_2561 method_25440() {
        return field_22785;
    }

    /** init: takes the window size, drops the widgets and builds the screen again. */
    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        children.clear();
        drawables.clear();
        method_25395(null);
        method_25426();
    }

    /** init */
    protected void method_25426() {
    }

    /** render: the background, then the widgets. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_4068 d : drawables) d.method_25394(context, mouseX, mouseY, delta);
    }

    /** renderBackground: the in-game dim over the world (a gradient in the game). */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    /** close */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** removed */
    public void method_25432() {
    }

    /** shouldPause */
    public boolean method_25421() {
        return true;
    }

    /** hasShiftDown */
    public static boolean method_25442() {
        return shiftDown;
    }

    /** addDrawableChild */
    protected <T extends class_364 & class_4068> T method_37063(T child) {
        children.add(child);
        drawables.add(child);
        return child;
    }

    /** setFocused */
    public void method_25395(class_364 element) {
        if (focused != null) focused.method_25365(false);
        focused = element;
        if (element != null) element.method_25365(true);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : children) {
            // A hit only moves the focus here; in the game a left-button hit also starts dragging.
            if (child.method_25402(mouseX, mouseY, button)) {
                method_25395(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape always closes here, where the game first asks shouldCloseOnEsc, and there is no
        // Tab or arrow-key focus navigation.
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }
}
