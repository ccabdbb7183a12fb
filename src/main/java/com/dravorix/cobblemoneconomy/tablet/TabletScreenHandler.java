/*
 * Registers a slotless handler under CobblemonEconomy.TABLET_SCREEN_HANDLER and ignores the
 * inventory argument. method_7601 returns class_1799.field_8037 for any slot, and method_7597
 * returns true for any player.
 */
package com.dravorix.cobblemoneconomy.tablet;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;

/**
 * No-op container handler with no slots.
 */
public class TabletScreenHandler extends class_1703 {
    public TabletScreenHandler(int syncId, class_1661 playerInventory) {
        super(CobblemonEconomy.TABLET_SCREEN_HANDLER, syncId);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return class_1799.field_8037;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }
}
