// Stand-in for Minecraft 1.21.1 (net.minecraft.util.math.Vec3d).
package net.minecraft;

public record class_243(double x, double y, double z) {
    /** ZERO */ public static final class_243 field_1353 = new class_243(0, 0, 0);
}
