// Stand-in for Minecraft 1.21.1 (net.minecraft.client.sound.SoundManager): plays nothing (no audio here).
package net.minecraft;

public final class class_1144 {
    /** play */
    public void method_4873(class_1109 sound) {
    }
}
