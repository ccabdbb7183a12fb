// Stand-in for Minecraft 1.21.1 (net.minecraft.screen.ScreenHandler): an open menu of a player.
package net.minecraft;

public abstract class class_1703 {
    private final class_3917<?> type;
    /** syncId */
    public final int field_7763;
    /** The title of the factory that opened it (kept by the stand-in player). */
    public class_2561 title;

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.field_7763 = syncId;
    }

    /** getType */
    public class_3917<?> method_17358() { return type; }

    /** onSlotClick: a shift-click asks quickMove; moving stacks by hand is not simulated. */
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        if (actionType == class_1713.field_7794) method_7601(player, slotIndex);
    }

    /** canUse */
    public abstract boolean method_7597(class_1657 player);

    /** quickMove */
    public abstract class_1799 method_7601(class_1657 player, int slot);

    /** sendContentUpdates */
    public void method_7623() {
    }

    /** onClosed */
    public void method_7595(class_1657 player) {
    }
}
