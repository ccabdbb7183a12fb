// Stand-in for Minecraft 1.21.1 (net.minecraft.util.math.MathHelper).
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    /** floor */
    public static int method_15357(double v) {
        return (int) Math.floor(v);
    }

    /** wrapDegrees: into [-180, 180). */
    public static float method_15393(float degrees) {
        float d = degrees % 360.0f;
        if (d >= 180.0f) d -= 360.0f;
        if (d < -180.0f) d += 360.0f;
        return d;
    }
}
