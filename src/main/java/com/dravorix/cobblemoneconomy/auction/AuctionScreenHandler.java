package com.dravorix.cobblemoneconomy.auction;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;

/**
 * Screen handler for the auction screen. It holds no slots.
 */
public class AuctionScreenHandler extends class_1703 {

    public AuctionScreenHandler(int syncId, class_1661 playerInventory) {
        super(CobblemonEconomy.AUCTION_SCREEN_HANDLER, syncId);
    }

    /** There are no slots to move a stack into, so shift-click moves nothing. */
    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        // Returns the empty stack so the caller sees that nothing moved.
        return class_1799.field_8037;
    }

    /**
     * Returns true for every player. Nothing in this handler limits who may keep it open.
     */
    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }
}
