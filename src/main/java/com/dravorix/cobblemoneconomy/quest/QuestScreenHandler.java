/*
 * Backs a six-row, 54-slot menu with the inventory held in OpenData, and blocks all clicks on
 * those slots. One override returns a fixed class_1799 constant for every slot, and another
 * returns true for every player.
 */
package com.dravorix.cobblemoneconomy.quest;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_3917;

/** Six rows, ungrabbable. */
public class QuestScreenHandler extends class_1707 {

    public static final int SIZE = 54;
    public static final int ROWS = 6;

    private final OpenData data;

    public static class OpenData {
        public final class_1277 inventory = new class_1277(SIZE);
    }

    public QuestScreenHandler(int syncId, class_1661 playerInventory, OpenData data) {
        super(class_3917.field_17327, syncId, playerInventory, data.inventory, ROWS);
        this.data = data;
    }

    public OpenData data() {
        return data;
    }

    /** Clicks on the menu's own slots and swap actions are ignored. */
    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        // Every index from 0 to SIZE-1 returns here before the superclass sees it, so no click on
        // the menu's own slots can move an item.
        if (slotIndex >= 0 && slotIndex < SIZE) return;
        // These two action types are refused for any index, so they never reach the superclass.
        if (actionType == class_1713.field_7794 || actionType == class_1713.field_7793) return;
        super.method_7593(slotIndex, button, actionType, player);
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
