// Stand-in for Minecraft 1.21.1 (net.minecraft.stat.StatType): here the custom stats, keyed by id.
package net.minecraft;

public class class_3448 {

    /** getOrCreateStat */
    public class_2960 method_14956(class_2960 id) {
        return id;
    }
}
