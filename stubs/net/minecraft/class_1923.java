// Stand-in for Minecraft 1.21.1 (net.minecraft.util.math.ChunkPos).
package net.minecraft;

public final class class_1923 {
    /** x */ public final int field_9181;
    /** z */ public final int field_9180;

    public class_1923(int x, int z) {
        this.field_9181 = x;
        this.field_9180 = z;
    }

    public class_1923(class_2338 pos) {
        this(pos.x() >> 4, pos.z() >> 4);
    }

    /** toLong */
    public static long method_8331(int x, int z) {
        return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32);
    }
}
