/*
 * Stores the latest shiny-boost multiplier and an end time derived from the server's remaining
 * seconds. Each HUD frame draws a centered countdown box at the top while the multiplier exceeds 1
 * and time remains.
 */
package com.dravorix.cobblemoneconomy.client;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Shows a "Shiny Boost" indicator near the top of the screen while the player
 * has an active shiny-rate boost.
 */
public class ShinyBoostHud {

    private static float multiplier = 1.0f;
    private static long endMillis = 0L;

    private static final int COLOR_BG = 0xCC1C2331;
    private static final int COLOR_BORDER = 0xFF4FC3F7;
    private static final int COLOR_TEXT = 0xFF9FE8FF;

    public static void update(float mult, int remainingSeconds) {
        multiplier = mult;
        // The end time is absolute, so the countdown runs on the local clock between server
        // updates. For example, 90 seconds becomes now + 90000 ms, and 0 or less clears it. The
        // 1000L keeps the product in long arithmetic.
        endMillis = remainingSeconds > 0 ? System.currentTimeMillis() + remainingSeconds * 1000L : 0L;
    }

    public static void register() {
        HudRenderCallback.EVENT.register(ShinyBoostHud::render);
    }

    private static void render(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1755 != null) return;

        long remainingMs = endMillis - System.currentTimeMillis();
        if (multiplier <= 1.0f || remainingMs <= 0) return;

        long secs = remainingMs / 1000;
        String label = "\u2726 " + format(multiplier) + "x Shiny Boost  "
                + String.format("%d:%02d", secs / 60, secs % 60);

        class_327 textRenderer = client.field_1772;
        int textWidth = textRenderer.method_1727(label);
        int screenWidth = client.method_22683().method_4486();
        int pad = 6;
        int boxWidth = textWidth + pad * 2;
        // The box is the text width plus 6 px of padding on each side, centered across the window.
        int boxX = (screenWidth - boxWidth) / 2;
        int boxY = 4;

        context.method_25294(boxX, boxY, boxX + boxWidth, boxY + 14, COLOR_BG);
        context.method_49601(boxX, boxY, boxWidth, 14, COLOR_BORDER);
        context.method_25303(textRenderer, label, boxX + pad, boxY + 3, COLOR_TEXT);
    }

    private static String format(float value) {
        // Whole multipliers drop the decimal, so 2.0 prints as 2 while 1.5 stays 1.5.
        return value == Math.floor(value) ? Long.toString((long) value) : String.valueOf(value);
    }
}
