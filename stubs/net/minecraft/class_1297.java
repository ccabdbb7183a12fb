// Stand-in for Minecraft 1.21.1 (net.minecraft.entity.Entity): position, rotation, tags and world of an entity.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_1297 {
    protected class_1937 world;
    protected UUID uuid = UUID.randomUUID();
    protected final class_1299<?> type;
    private double x, y, z;
    private float yaw, pitch;
    private boolean removed;
    private final Set<String> tags = new HashSet<>();
    private class_2561 customName;
    private int frozenTicks;
    private int fireTicks;
    /** velocityModified */
    public boolean field_6037;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    /** An entity of a type the stand-ins do not register (Cobblemon's). */
    protected class_1297(class_1937 world) {
        this(null, world);
    }

    /** getUuid */
    public UUID method_5667() { return uuid; }

    /** getUuidAsString */
    public String method_5845() { return uuid.toString(); }

    /** getWorld */
    public class_1937 method_37908() { return world; }

    /** getServer */
    public MinecraftServer method_5682() { return world instanceof class_3218 sw ? sw.method_8503() : null; }

    /** getX */ public double method_23317() { return x; }
    /** getY */ public double method_23318() { return y; }
    /** getZ */ public double method_23321() { return z; }
    /** getEyeY */ public double method_23320() { return y + 1.62; }
    /** getYaw */ public float method_36454() { return yaw; }
    /** getPitch */ public float method_36455() { return pitch; }
    /** setYaw */ public void method_36456(float yaw) { this.yaw = yaw; }
    /** setHeadYaw */ public void method_5847(float yaw) { }
    /** setBodyYaw */ public void method_5636(float yaw) { }

    /** refreshPositionAndAngles */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** teleport: moves the entity into that world at that spot. */
    public boolean method_48105(class_3218 world, double x, double y, double z, Set<?> flags, float yaw, float pitch) {
        if (this.world != world) {
            if (this.world != null) this.world.entities.remove(this);
            this.world = world;
            world.entities.add(this);
        }
        method_5808(x, y, z, yaw, pitch);
        return true;
    }

    /** getBlockPos */
    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }

    /** getBoundingBox */
    public class_238 method_5829() { return new class_238(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3); }

    /** squaredDistanceTo */
    public double method_5649(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** squaredDistanceTo */
    public double method_5858(class_1297 other) { return method_5649(other.x, other.y, other.z); }

    /** getCommandTags */ public Set<String> method_5752() { return tags; }
    /** addCommandTag */ public boolean method_5780(String tag) { return tags.add(tag); }

    /** discard */
    public void method_31472() {
        removed = true;
        if (world != null) world.entities.remove(this);
    }

    /** isRemoved */ public boolean method_31481() { return removed; }
    /** setVelocity */ public void method_18799(class_243 velocity) { }
    /** setInvulnerable */ public void method_5684(boolean invulnerable) { }
    /** setOnFireFor: fire ticks rise to seconds x 20, never fall. */
    public void method_5639(float seconds) { fireTicks = Math.max(fireTicks, (int) Math.floor(seconds * 20)); }

    /** getFireTicks */ public int method_20802() { return fireTicks; }
    /** getFrozenTicks */ public int method_32312() { return frozenTicks; }
    /** setFrozenTicks */ public void method_32317(int ticks) { this.frozenTicks = ticks; }
    /** isSpectator */ public boolean method_7325() { return false; }
    /** hasPermissionLevel */ public boolean method_5687(int level) { return false; }

    /** getName: the custom name, else the type's name. */
    public class_2561 method_5477() { return customName != null ? customName : class_2561.method_43470(type == null ? "entity" : type.name); }

    /** getDisplayName */ public class_2561 method_5476() { return method_5477(); }
    /** hasCustomName */ public boolean method_16914() { return customName != null; }
    /** setCustomName */ public void method_5665(class_2561 name) { this.customName = name; }

    /** raycast: steps along the look direction until a solid block, as a block hit, else a miss. */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        double yawR = Math.toRadians(yaw), pitchR = Math.toRadians(pitch);
        double dx = -Math.sin(yawR) * Math.cos(pitchR), dy = -Math.sin(pitchR), dz = Math.cos(yawR) * Math.cos(pitchR);
        double ey = method_23320();
        for (double d = 0; d <= maxDistance; d += 0.05) {
            class_2338 pos = class_2338.method_49637(x + dx * d, ey + dy * d, z + dz * d);
            // Any block that is not air stops the ray here, fluids included, whatever
            // includeFluids says; Minecraft tests block shapes, so there a ray passes through
            // grass or flowers and meets fluids only when asked.
            if (!world.method_8320(pos).method_26215()) {
                // The side is judged from the ray's main direction, not from the face the ray
                // actually crosses as in Minecraft.
                class_2350 side = dy < 0 && Math.abs(dy) >= Math.max(Math.abs(dx), Math.abs(dz)) ? class_2350.field_11036
                        : Math.abs(dx) > Math.abs(dz) ? (dx > 0 ? class_2350.field_11039 : class_2350.field_11034)
                        : (dz > 0 ? class_2350.field_11043 : class_2350.field_11035);
                return new class_3965(side, pos);
            }
        }
        // A miss here is a plain class_239, not a class_3965; in Minecraft the result is always a
        // BlockHitResult, with type MISS when nothing is hit.
        return new class_239(class_239.class_240.field_1333);
    }
}
