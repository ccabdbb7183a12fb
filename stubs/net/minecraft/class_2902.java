// Stand-in for Minecraft 1.21.1 (net.minecraft.world.Heightmap).
package net.minecraft;

public final class class_2902 {

    /** Heightmap.Type */
    public enum class_2903 {
        /** MOTION_BLOCKING_NO_LEAVES */ field_13203
    }
}
