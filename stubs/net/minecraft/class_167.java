// Stand-in for Minecraft 1.21.1 (net.minecraft.advancement.AdvancementProgress).
package net.minecraft;

public class class_167 {

    /** isDone */
    public boolean method_740() {
        // Always false here, unlike Minecraft, which reports whether every requirement of the
        // advancement is met.
        return false;
    }
}
