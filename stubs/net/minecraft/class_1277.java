// Stand-in for Minecraft 1.21.1 (net.minecraft.inventory.SimpleInventory): a fixed number of stack slots.
package net.minecraft;

import java.util.Arrays;

public class class_1277 {
    private final class_1799[] stacks;

    public class_1277(int size) {
        stacks = new class_1799[size];
        Arrays.fill(stacks, class_1799.field_8037);
    }

    /** size */ public int method_5439() { return stacks.length; }
    /** getStack */ public class_1799 method_5438(int slot) { return slot >= 0 && slot < stacks.length ? stacks[slot] : class_1799.field_8037; }
    /** setStack */ public void method_5447(int slot, class_1799 stack) { if (slot >= 0 && slot < stacks.length) stacks[slot] = stack; }
    /** markDirty */ public void method_5431() { }
}
