// Stand-in for Minecraft 1.21.1 (net.minecraft.util.math.BlockPos).
package net.minecraft;

public record class_2338(int x, int y, int z) {

    /** getX */ public int method_10263() { return x; }
    /** getY */ public int method_10264() { return y; }
    /** getZ */ public int method_10260() { return z; }
    /** up */ public class_2338 method_10084() { return method_10086(1); }
    /** up */ public class_2338 method_10086(int n) { return new class_2338(x, y + n, z); }
    /** toShortString */ public String method_23854() { return x + ", " + y + ", " + z; }

    /** ofFloored */
    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
}
