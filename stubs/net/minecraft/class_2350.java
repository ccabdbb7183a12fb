// Stand-in for Minecraft 1.21.1 (net.minecraft.util.math.Direction).
package net.minecraft;

public enum class_2350 {
    /** DOWN */ field_11033(0, 0, -1),
    /** UP */ field_11036(0, 0, -1),
    /** NORTH */ field_11043(0, -1, 180),
    /** SOUTH */ field_11035(0, 1, 0),
    /** WEST */ field_11039(-1, 0, 90),
    /** EAST */ field_11034(1, 0, 270);

    private final int dx, dz;
    /**
     * DOWN and UP hold -1 here, while the game works out asRotation from the horizontal index and
     * gets 270 for both.
     */
    private final float rotation;

    class_2350(int dx, int dz, float rotation) {
        this.dx = dx;
        this.dz = dz;
        this.rotation = rotation;
    }

    /** getOffsetX */ public int method_10148() { return dx; }
    /** getOffsetZ */ public int method_10165() { return dz; }
    /** asRotation */ public float method_10144() { return rotation; }
    /** getAxis */ public class_2351 method_10166() { return dx != 0 ? class_2351.field_11048 : dz != 0 ? class_2351.field_11051 : class_2351.field_11052; }

    /** Direction.Axis */
    public enum class_2351 {
        /** X */ field_11048, /** Y */ field_11052, /** Z */ field_11051;

        /** isHorizontal */
        public boolean method_10179() { return this != field_11052; }
    }
}
