// Stand-in for Minecraft 1.21.1 (net.minecraft.util.math.Box).
package net.minecraft;

/**
 * Unlike the game's Box, which sorts each pair of corner values into min and max, this record
 * stores them as given.
 */
public record class_238(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {

    public class_238(class_2338 pos) {
        this(pos.x(), pos.y(), pos.z(), pos.x() + 1, pos.y() + 1, pos.z() + 1);
    }

    /** expand */
    public class_238 method_1014(double d) {
        return new class_238(minX - d, minY - d, minZ - d, maxX + d, maxY + d, maxZ + d);
    }

    /** intersects */
    public boolean method_994(class_238 o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }
}
