// Stand-in for Minecraft 1.21.1 (net.minecraft.component.type.NbtComponent): custom NBT data held by a stack.
package net.minecraft;

public final class class_9279 {
    private final class_2487 nbt;

    private class_9279(class_2487 nbt) {
        this.nbt = nbt;
    }

    /** of: keeps its own copy. */
    public static class_9279 method_57456(class_2487 nbt) {
        return new class_9279(nbt.method_10553());
    }

    /** contains */
    public boolean method_57450(String key) {
        return nbt.method_10545(key);
    }

    /** copyNbt */
    public class_2487 method_57461() {
        return nbt.method_10553();
    }

    @Override public boolean equals(Object o) { return o instanceof class_9279 c && c.nbt.toString().equals(nbt.toString()); }
    @Override public int hashCode() { return nbt.toString().hashCode(); }
}
