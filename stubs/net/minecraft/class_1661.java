// Stand-in for Minecraft 1.21.1 (net.minecraft.entity.player.PlayerInventory): 36 main slots, then
// 4 armour slots (36 feet .. 39 head) and the off hand (40).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1661 {
    /** main */
    public final List<class_1799> field_7547 = new ArrayList<>(Collections.nCopies(36, class_1799.field_8037));
    private final class_1799[] extra = {class_1799.field_8037, class_1799.field_8037, class_1799.field_8037,
            class_1799.field_8037, class_1799.field_8037};
    /** selectedSlot */
    public int field_7545;
    /** player */
    public final class_1657 field_7546;

    public class_1661(class_1657 player) {
        this.field_7546 = player;
    }

    /** size */
    public int method_5439() { return 41; }

    /** getStack */
    public class_1799 method_5438(int slot) {
        if (slot < 0 || slot >= 41) return class_1799.field_8037;
        return slot < 36 ? field_7547.get(slot) : extra[slot - 36];
    }

    /** setStack */
    public void method_5447(int slot, class_1799 stack) {
        if (slot < 0 || slot >= 41) return;
        if (slot < 36) field_7547.set(slot, stack);
        else extra[slot - 36] = stack;
    }

    /** updateItems: every stack of the main, armour and off-hand lists gets its inventoryTick (slot = index in its list). */
    public void method_7381() {
        for (int i = 0; i < 41; i++) {
            class_1799 s = method_5438(i);
            int slot = i < 36 ? i : i < 40 ? i - 36 : 0;
            if (!s.method_7960()) s.method_7909().method_7888(s, field_7546.method_37908(), field_7546, slot, slot == field_7545);
        }
    }

    /** markDirty */
    public void method_5431() {
    }

    /** getEmptySlot: the first empty main slot, -1 when full. */
    public int method_7376() {
        for (int i = 0; i < 36; i++) if (field_7547.get(i).method_7960()) return i;
        return -1;
    }

    /** insertStack: fills matching stacks, then empty slots; shrinks the stack by what went in and
     *  returns whether all of it did (the stack keeps what is left over). */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        // Matching stacks are filled in slot order 0..35 only; Minecraft tries the selected slot
        // and the off hand first, so where items land can differ.
        for (int i = 0; i < 36 && !stack.method_7960(); i++) {
            class_1799 s = field_7547.get(i);
            if (!s.method_7960() && class_1799.method_31577(s, stack)) {
                int move = Math.min(stack.method_7947(), s.method_7914() - s.method_7947());
                if (move > 0) {
                    s.method_7939(s.method_7947() + move);
                    stack.method_7934(move);
                }
            }
        }
        while (!stack.method_7960()) {
            int slot = method_7376();
            if (slot < 0) break;
            class_1799 put = stack.method_7972();
            put.method_7939(Math.min(stack.method_7947(), stack.method_7914()));
            field_7547.set(slot, put);
            stack.method_7934(put.method_7947());
        }
        return stack.method_7960();
    }
}
