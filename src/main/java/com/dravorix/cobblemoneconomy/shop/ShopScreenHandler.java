/*
 * Menu handler for the shop screen that holds no slots. Its type comes from
 * CobblemonEconomy.SHOP_SCREEN_HANDLER. For any player, method_7601 returns class_1799.field_8037
 * whatever slot it is given, and method_7597 returns true.
 */
package com.dravorix.cobblemoneconomy.shop;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;

/**
 * Minimal screen handler without slots for the shop screen.
 */
public class ShopScreenHandler extends class_1703 {
    public ShopScreenHandler(int syncId, class_1661 playerInventory) {
        super(CobblemonEconomy.SHOP_SCREEN_HANDLER, syncId);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; }

    @Override
    public boolean method_7597(class_1657 player) { return true; }
}
