// Stand-in for Minecraft 1.21.1 (net.minecraft.world.biome.Biome).
package net.minecraft;

public final class class_1959 {
}
