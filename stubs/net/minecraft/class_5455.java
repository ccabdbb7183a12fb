// Stand-in for Minecraft 1.21.1 (net.minecraft.registry.DynamicRegistryManager): the data-driven registries,
// here only enchantments, read from the stand-in data file.
package net.minecraft;

import java.util.Map;

public class class_5455 implements class_7225.class_7874 {
    private final class_2378<class_1887> enchantments = new class_2378<>(class_7924.field_41265, null);

    public class_5455() {
        for (Map.Entry<String, com.google.gson.JsonElement> e : class_7923.DATA.getAsJsonObject("enchantments").entrySet()) {
            class_2378.method_10230(enchantments, class_2960.method_60654(e.getKey()), new class_1887(e.getValue().getAsInt()));
        }
    }

    /** get: the registry under that key (only enchantments exist here). */
    @SuppressWarnings("unchecked")
    public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        if (!key.equals(class_7924.field_41265)) throw new IllegalStateException("Missing registry: " + key);
        return (class_2378<E>) (class_2378<?>) enchantments;
    }
}
