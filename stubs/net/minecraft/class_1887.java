// Stand-in for Minecraft 1.21.1 (net.minecraft.enchantment.Enchantment).
package net.minecraft;

/**
 * Only the maximum level is kept here.
 */
public final class class_1887 {
    private final int maxLevel;

    class_1887(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    /** getMaxLevel */
    public int method_8183() {
        return maxLevel;
    }
}
