// Stand-in for Minecraft 1.21.1 (net.minecraft.item.tooltip.TooltipType).
package net.minecraft;

public interface class_1836 {
}
