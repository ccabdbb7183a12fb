/*
 * Draws a fixed-size box near the bottom-right of the HUD with the last coin and gem totals passed
 * to update(); both stay 0 until the first call. register() hooks render into the HUD callback.
 * update() only stores the values, and each frame reads them.
 */
package com.dravorix.cobblemoneconomy.client;

import com.dravorix.cobblemoneconomy.item.ModItems;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Displays the player's coin and gem balances in the bottom-right of the HUD.
 * Receives balance updates from the server via a custom payload.
 */
public class BalanceHud {

    private static long pokeCoins = 0;
    private static long pokeGems = 0;

    private static final int COLOR_BG = 0xCC1C2331;
    private static final int COLOR_BORDER = 0xFF8C8C8C;
    private static final int COLOR_GOLD_TEXT = 0xFFFFD54A;
    private static final int COLOR_PURPLE_TEXT = 0xFFD89BFF;

    private static final int BOX_WIDTH = 116;
    private static final int BOX_HEIGHT = 20;
    private static final int MARGIN_RIGHT = 8;
    private static final int MARGIN_BOTTOM = 60;

    public static void update(long coins, long gems) {
        pokeCoins = coins;
        pokeGems = gems;
    }

    public static void register() {
        HudRenderCallback.EVENT.register(BalanceHud::render);
    }

    private static void render(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        // Hidden until a player exists and whenever any screen is open, so it never draws over
        // menus.
        if (client.field_1724 == null || client.field_1755 != null) return;

        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();

        // Anchored to the scaled window size. On a 320 by 240 window the box sits at x = 320 - 116
        // - 8 = 196 and y = 240 - 20 - 60 = 160.
        int boxX = screenWidth - BOX_WIDTH - MARGIN_RIGHT;
        int boxY = screenHeight - BOX_HEIGHT - MARGIN_BOTTOM;

        // background + border
        context.method_25294(boxX, boxY, boxX + BOX_WIDTH, boxY + BOX_HEIGHT, COLOR_BG);
        context.method_49601(boxX, boxY, BOX_WIDTH, BOX_HEIGHT, COLOR_BORDER);

        class_1799 coinStack = new class_1799(ModItems.COBBLE_COIN);
        class_1799 gemStack = new class_1799(ModItems.POKE_GEM);

        // coins: icon + number
        context.method_51428(coinStack, boxX + 4, boxY + 2, 1);
        String coinText = formatNumber(pokeCoins);
        context.method_25303(client.field_1772, coinText, boxX + 22, boxY + 6, COLOR_GOLD_TEXT);

        // gems: icon + number
        context.method_51428(gemStack, boxX + 66, boxY + 2, 1);
        String gemText = formatNumber(pokeGems);
        context.method_25303(client.field_1772, gemText, boxX + 84, boxY + 6, COLOR_PURPLE_TEXT);
    }

    private static String formatNumber(long value) {
        // Groups digits by the default locale, so 1234567 becomes "1,234,567" in an English
        // locale.
        String s = String.format("%,d", value);
        return s;
    }
}
