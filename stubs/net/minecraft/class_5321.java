// Stand-in for Minecraft 1.21.1 (net.minecraft.registry.RegistryKey): a registry id plus an entry id.
package net.minecraft;

public final class class_5321<T> {
    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    /** of */
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        // Each call makes a new key; the game interns keys, so here only equals matches, never ==.
        return new class_5321<>(registry.value, id);
    }

    /** The key of a registry itself (RegistryKey.ofRegistry). */
    static <T> class_5321<class_2378<T>> ofRegistry(class_2960 id) {
        return new class_5321<>(class_2960.method_60655("minecraft", "root"), id);
    }

    /** getValue */
    public class_2960 method_29177() { return value; }

    @Override public boolean equals(Object o) { return o instanceof class_5321<?> k && k.registry.equals(registry) && k.value.equals(value); }
    @Override public int hashCode() { return 31 * registry.hashCode() + value.hashCode(); }
    @Override public String toString() { return "ResourceKey[" + registry + " / " + value + "]"; }
}
