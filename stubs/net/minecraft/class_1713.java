// Stand-in for Minecraft 1.21.1 (net.minecraft.screen.slot.SlotActionType).
package net.minecraft;

public enum class_1713 {
    /** PICKUP */ field_7790,
    /** QUICK_MOVE */ field_7794,
    /** PICKUP_ALL */ field_7793
}
