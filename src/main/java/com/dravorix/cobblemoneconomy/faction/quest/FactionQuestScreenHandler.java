package com.dravorix.cobblemoneconomy.faction.quest;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_3917;

/**
 * Questlines for your faction: one row per line, your active step to the right.
 * Read-only: clicks on the menu's own slots and shift-clicks are ignored.
 */
public class FactionQuestScreenHandler extends class_1707 {

    public static final int SIZE = 9 * 6;
    public static final int ROWS = 6;

    public static class OpenData {
        public final class_1277 inventory = new class_1277(SIZE);
    }

    private final OpenData data;

    public FactionQuestScreenHandler(int syncId, class_1661 playerInventory, OpenData data) {
        super(class_3917.field_17327, syncId, playerInventory, data.inventory, ROWS);
        this.data = data;
    }

    public OpenData data() { return data; }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        // Clicks on the menu's own 54 slots are dropped; player inventory slots behave normally,
        // except shift-click and collect-all (double-click), which are ignored.
        if (slotIndex >= 0 && slotIndex < SIZE) return;
        if (actionType == class_1713.field_7794 || actionType == class_1713.field_7793) return;
        super.method_7593(slotIndex, button, actionType, player);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        // Always returns empty, so shift-moving moves nothing.
        return class_1799.field_8037;
    }

    @Override
    public boolean method_7597(class_1657 player) { return true; }
}
