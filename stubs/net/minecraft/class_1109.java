// Stand-in for Minecraft 1.21.1 (net.minecraft.client.sound.PositionedSoundInstance): a sound to play.
package net.minecraft;

public final class class_1109 {
    public final class_6880<class_3414> sound;
    public final float pitch;

    private class_1109(class_6880<class_3414> sound, float pitch) {
        this.sound = sound;
        this.pitch = pitch;
    }

    /** master: a UI sound at full volume. */
    public static class_1109 method_47978(class_6880<class_3414> sound, float pitch) {
        return new class_1109(sound, pitch);
    }
}
