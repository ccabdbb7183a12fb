package com.dravorix.cobblemoneconomy.daycare;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_3917;

/**
 * 3-row menu for the daycare UI. The fixed 27-slot inventory carries an
 * ACTION/PAYLOAD per cell so {@code onSlotClick} can run the daycare logic
 * itself instead of moving items.
 */
public class DaycareScreenHandler extends class_1707 {

    public static final int SIZE = 27;
    public static final int ACTION_NONE = 0;
    public static final int ACTION_DEPOSIT = 1;
    public static final int ACTION_WITHDRAW = 2;
    public static final int ACTION_COLLECT_EGG = 3;

    /** Server-side cell state backing this open container. */
    public static class OpenData {
        public final class_1277 inventory = new class_1277(SIZE);
        /**
         * Indexed by slot number, parallel to payload: a click reads both entries for the same
         * cell, so both arrays must stay SIZE long.
         */
        public final int[] action = new int[SIZE];
        public final int[] payload = new int[SIZE]; // action argument for each cell
    }

    private final OpenData data;

    public DaycareScreenHandler(int syncId, class_1661 playerInventory, OpenData data) {
        super(class_3917.field_17326, syncId, playerInventory, data.inventory, 3);
        this.data = data;
    }

    public OpenData data() {
        return data;
    }

    @Override
    public void method_7593(int slotIndex, int mouseButton, class_1713 actionType, class_1657 player) {
        // Clicks on the 27 daycare cells never reach the vanilla handling. They either dispatch
        // their action or do nothing, so items in those cells can't be taken or moved.
        if (slotIndex >= 0 && slotIndex < SIZE && player instanceof class_3222 sp) {
            int action = data.action[slotIndex];
            if (action != ACTION_NONE) {
                CobblemonEconomy.daycare().onGuiClick(sp, action, data.payload[slotIndex], this);
            }
            return;
        }
        // Shift-clicks and double-click gather-all in the player's own inventory are
        // ignored; other clicks there use the vanilla handling.
        if (actionType == class_1713.field_7794 || actionType == class_1713.field_7793) return;
        super.method_7593(slotIndex, mouseButton, actionType, player);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return class_1799.field_8037; // never move stacks through shift-click
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // Always returns true; no condition on the player is checked before the menu is kept open.
        return true;
    }

    /** Re-render after the daycare state changes. */
    public void refresh() {
        method_7623();
    }
}
