// Stand-in for Minecraft 1.21.1 (net.minecraft.world.border.WorldBorder): the vanilla default border.
package net.minecraft;

public class class_2784 {
    private final double centerX = 0, centerZ = 0;
    /**
     * Centre and size are fixed here; the game's world border can be moved and resized.
     */
    private final double size = 59999968;

    /** getCenterX */ public double method_11964() { return centerX; }
    /** getCenterZ */ public double method_11980() { return centerZ; }
    /** getBoundWest */ public double method_11976() { return centerX - size / 2; }
    /** getBoundEast */ public double method_11963() { return centerX + size / 2; }
    /** getBoundNorth */ public double method_11958() { return centerZ - size / 2; }
    /** getBoundSouth */ public double method_11977() { return centerZ + size / 2; }

    /** contains */
    public boolean method_35317(double x, double z) {
        return x >= method_11976() && x < method_11963() && z >= method_11958() && z < method_11977();
    }

}
