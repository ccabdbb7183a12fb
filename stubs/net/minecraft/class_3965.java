// Stand-in for Minecraft 1.21.1 (net.minecraft.util.hit.BlockHitResult).
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2350 side;
    private final class_2338 pos;

    public class_3965(class_2350 side, class_2338 pos) {
        // The type is always BLOCK here; the game's result also carries a hit position and can be
        // a miss.
        super(class_240.field_1332);
        this.side = side;
        this.pos = pos;
    }

    /** getBlockPos */ public class_2338 method_17777() { return pos; }
    /** getSide */ public class_2350 method_17780() { return side; }
}
