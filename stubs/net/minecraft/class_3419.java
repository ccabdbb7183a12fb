// Stand-in for Minecraft 1.21.1 (net.minecraft.sound.SoundCategory).
package net.minecraft;

public enum class_3419 {
    /** MASTER */ field_15250
}
