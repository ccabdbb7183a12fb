// Stand-in for Minecraft 1.21.1 (net.minecraft.registry.RegistryKeys): keys of the registries the mod names.
package net.minecraft;

public final class class_7924 {
    /** WORLD */
    public static final class_5321<class_2378<class_1937>> field_41223 = class_5321.ofRegistry(class_2960.method_60654("dimension"));
    /** ENCHANTMENT */
    public static final class_5321<class_2378<class_1887>> field_41265 = class_5321.ofRegistry(class_2960.method_60654("enchantment"));

    private class_7924() {
    }
}
