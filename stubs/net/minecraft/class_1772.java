// Stand-in for Minecraft 1.21.1 (net.minecraft.item.EnchantedBookItem).
package net.minecraft;

import java.util.Map;

public class class_1772 extends class_1792 {
    public class_1772(class_1792.class_1793 settings) {
        super(settings);
    }

    /** forEnchantment: a book storing that enchantment at that level. */
    public static class_1799 method_7808(class_1889 entry) {
        class_1799 book = new class_1799(class_1802.field_8598);
        // The stored enchantment is kept as a map from id text to level, not as Minecraft's stored
        // enchantments component object.
        book.method_57379(class_9334.field_49643, Map.of(
                entry.enchantment().method_40230().map(k -> k.method_29177().toString()).orElse("unknown"), entry.level()));
        return book;
    }
}
