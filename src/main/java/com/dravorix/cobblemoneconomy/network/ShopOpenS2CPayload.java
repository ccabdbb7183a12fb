package com.dravorix.cobblemoneconomy.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Sent to the client when opening a shop menu.
 *
 * @param catalogJson    The shop catalog as a JSON string
 * @param menuTitle      Title for the shop menu screen
 * @param pokeCoins      Player's current coin balance
 * @param pokeGems       Player's current gem balance
 * @param canEditPrices  Whether the player can adjust prices
 * @param gemShop        {@code true} when this menu is the gem premium shop.
 * @param crests         Player's crest balance when the faction crest shop is active.
 * @param factionShop    {@code true} when this menu is the faction crest shop.
 */
public record ShopOpenS2CPayload(
    String catalogJson,
    String menuTitle,
    long pokeCoins,
    long pokeGems,
    boolean canEditPrices,
    boolean gemShop,
    long crests,
    boolean factionShop
) implements class_8710 {
    public static final class_8710.class_9154<ShopOpenS2CPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("conquestadditions", "shop_open"));
    public static final class_9139<class_9129, ShopOpenS2CPayload> CODEC =
            class_9139.method_56438(ShopOpenS2CPayload::write, ShopOpenS2CPayload::read);

    /**
     * This sequence is the wire format. read must consume the same fields in the same order, or
     * every later field is decoded from the wrong bytes.
     */
    private void write(class_9129 buf) {
        buf.method_10814(catalogJson);
        buf.method_10814(menuTitle);
        buf.method_10791(pokeCoins);
        buf.method_10791(pokeGems);
        buf.method_52964(canEditPrices);
        buf.method_52964(gemShop);
        // crests is written even when factionShop is false, so the layout never changes with the
        // shop kind.
        buf.method_10791(crests);
        buf.method_52964(factionShop);
    }

    /**
     * Mirrors write field for field. Add, remove or reorder fields in both methods together.
     */
    private static ShopOpenS2CPayload read(class_9129 buf) {
        String catalogJson = buf.method_19772();
        String menuTitle = buf.method_19772();
        long pokeCoins = buf.method_10792();
        long pokeGems = buf.method_10792();
        boolean canEditPrices = buf.readBoolean();
        boolean gemShop = buf.readBoolean();
        long crests = buf.method_10792();
        boolean factionShop = buf.readBoolean();
        return new ShopOpenS2CPayload(catalogJson, menuTitle, pokeCoins, pokeGems, canEditPrices, gemShop, crests, factionShop);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
