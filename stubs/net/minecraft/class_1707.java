// Stand-in for Minecraft 1.21.1 (net.minecraft.screen.GenericContainerScreenHandler): a chest menu whose first
// rows*9 slots show an inventory, followed by the player's own 36 slots.
package net.minecraft;

public class class_1707 extends class_1703 {
    private final class_1277 inventory;
    private final int rows;

    public class_1707(class_3917<?> type, int syncId, class_1661 playerInventory, class_1277 inventory, int rows) {
        super(type, syncId);
        this.inventory = inventory;
        this.rows = rows;
    }

    /** getInventory */ public class_1277 method_7629() { return inventory; }
    /** getRows */ public int method_17388() { return rows; }

    @Override
    public boolean method_7597(class_1657 player) { return true; }

    /**
     * Always gives the empty stack here, whereas Minecraft moves the clicked stack between the
     * chest slots and the player's slots.
     */
    @Override
    public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; }
}
