package com.dravorix.cobblemoneconomy.faction.bingo;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_3917;

/**
 * A 36-cell, four-row chest view of the weekly board. Clicks on the board cells
 * are ignored and shift-clicks are refused, so the view is display only.
 */
public class BingoScreenHandler extends class_1707 {

    /** Four rows of nine cells. */
    public static final int ROWS = 4;
    /**
     * 36 cells, matching the 9 by 4 board that BingoManager draws.
     */
    public static final int SIZE = ROWS * 9;

    /** The inventory backing the view. */
    private final OpenData data;

    public static class OpenData {
        public final class_1277 inventory = new class_1277(SIZE);
    }

    public BingoScreenHandler(int syncId, class_1661 playerInventory, OpenData data) {
        // ROWS is passed as the row count, so the backing inventory must hold ROWS * 9 cells,
        // which OpenData allocates.
        super(class_3917.field_18666, syncId, playerInventory, data.inventory, ROWS);
        this.data = data;
    }

    public OpenData data() {
        return data;
    }

    /** Pure display: clicks on the board cells change nothing. */
    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        // Indices 0..35 are the board cells. The player's inventory slots come after them.
        if (slotIndex >= 0 && slotIndex < SIZE) return;
        // Shift-clicks from the player's own inventory would otherwise move
        // items into the board, and double-click collects would pull items out of it.
        if (actionType == class_1713.field_7794 || actionType == class_1713.field_7793) return;
        super.method_7593(slotIndex, button, actionType, player);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        // Returning an empty stack means a quick move transfers nothing in either direction.
        return class_1799.field_8037;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }
}
