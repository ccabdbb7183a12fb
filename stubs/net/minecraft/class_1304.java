// Stand-in for Minecraft 1.21.1 (net.minecraft.entity.EquipmentSlot).
package net.minecraft;

public enum class_1304 {
    /** MAINHAND */ field_6173,
    /** OFFHAND */ field_6171,
    /** FEET */ field_6166,
    /** LEGS */ field_6172,
    /** CHEST */ field_6174,
    /** HEAD */ field_6169,
    /** BODY */ field_48824
}
