// Stand-in for Minecraft 1.21.1 (net.minecraft.entity.attribute.EntityAttributeModifier).
package net.minecraft;

public record class_1322(class_2960 id, double value, class_1323 operation) {

    /** EntityAttributeModifier.Operation */
    public enum class_1323 {
        /** ADD_MULTIPLIED_BASE */ field_6330
    }
}
