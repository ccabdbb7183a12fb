package com.dravorix.cobblemoneconomy.warp;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;

/**
 * Empty server-side handler for the warp screen.
 *
 * <p>It has no slots and nothing to sync; it exists only because opening a screen requires one.
 */
public class WarpScreenHandler extends class_1703 {

    /**
     * playerInventory is not used, since the handler has no slots to bind.
     */
    public WarpScreenHandler(int syncId, class_1661 playerInventory) {
        super(CobblemonEconomy.WARP_SCREEN_HANDLER, syncId);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        // Returns the same constant for every slot index.
        return class_1799.field_8037;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // There is no check: this returns true for every player.
        return true;
    }
}
