// Stand-in for Minecraft 1.21.1 (net.minecraft.stat.Stats): the custom stat type and the play-time stat.
package net.minecraft;

public final class class_3468 {
    /** CUSTOM */ public static final class_3448 field_15419 = new class_3448();
    /** PLAY_TIME */ public static final class_2960 field_15417 = class_2960.method_60654("play_time");

    private class_3468() {
    }
}
