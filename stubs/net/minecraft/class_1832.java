// Stand-in for Minecraft 1.21.1 (net.minecraft.item.ToolMaterial).
package net.minecraft;

public interface class_1832 {

    /** getDurability */
    int method_8025();
}
