package com.dravorix.cobblemoneconomy.warp;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2784;
import net.minecraft.class_2806;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Drops a player at a random SAFE spot inside a dimension's world border, or at a fixed point.
 *
 * <p>Rejects spots that are floating, in fluids, on unsafe blocks or without headroom. The
 * target chunk is requested with a chunk ticket and the search waits until it is actually
 * loaded, retrying elsewhere after a timeout.
 *
 * <p>Requests are served one at a time from a queue, with a short gap between them. A player
 * who is already queued cannot queue again until their request is finished.
 */
public final class SafeRandomTeleport {

    private SafeRandomTeleport() {
    }

    /**
     * Number of points tried before falling back to the world spawn. Each timeout or rejected
     * column costs one attempt, so the 12th failure ends the search.
     */
    private static final int MAX_ATTEMPTS = 12;

    /** Chunk radius forced around the landing point while the chunk loads. */
    private static final int TICKET_RADIUS = 3;

    /** Give up on a chunk that still hasn't loaded after this many ticks (~15s). */
    private static final int LOAD_TIMEOUT_TICKS = 300;

    /** Spacing between back-to-back teleports (~0.5s). */
    private static final int GAP_TICKS = 10;

    /** Ground blocks we will never land a player on. */
    private static final Set<class_2248> UNSAFE_GROUND = Set.of(
            class_2246.field_10092,
            class_2246.field_10029,
            class_2246.field_27879,
            class_2246.field_10036,
            class_2246.field_22089,
            class_2246.field_17350,
            class_2246.field_23860,
            class_2246.field_16999,
            class_2246.field_10606,
            class_2246.field_28048
    );

    private static final Random RANDOM = new Random();

    /**
     * A single pending landing request awaiting chunk load and processing.
     */
    private static final class Request {
        final UUID uuid;
        final class_5321<class_1937> dimension;
        final int centerX;
        final int centerZ;
        final int radius;
        final String destName;
        /**
         * Search state. Only onTick, retry and pickPoint change it; x and z hold the current
         * candidate block column.
         */
        int attempts;
        int x;
        int z;
        boolean chunkRequested;
        /**
         * Uses the serverTick scale below and is reset each time a new point's chunk is requested.
         */
        long deadlineTick;

        /** Fixed landing point: if true teleport straight there instead of searching randomly. */
        boolean fixed;
        double fx, fy, fz;
        float yaw, pitch;

        Request(UUID uuid, class_5321<class_1937> dimension, int centerX, int centerZ, int radius, String destName) {
            this.uuid = uuid;
            this.dimension = dimension;
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.radius = radius;
            this.destName = destName;
        }
    }

    /** Waiting players, served in order. */
    private static final ArrayDeque<Request> queue = new ArrayDeque<>();

    /** Fast lookup so a player cannot enqueue twice at once. */
    private static final Set<UUID> queued = new HashSet<>();

    /** The one player being processed right now, or null when idle. */
    private static Request active;

    /**
     * Counts END_SERVER_TICK calls since register. nextStartTick uses the same scale, and its
     * start value of 0 lets the first request begin at once.
     */
    private static long serverTick;
    private static long nextStartTick;

    /** Hooks in the queue-pump. */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(SafeRandomTeleport::onTick);
    }

    /**
     * Clamp the requested radius to what fits inside the dimension's border (keeping a
     * 16-block margin). If less than 64 blocks are usable, the radius is not shrunk.
     *
     * @param world the target world
     * @param centerX center X coordinate
     * @param centerZ center Z coordinate
     * @param radius requested radius
     * @return the radius to search within
     */
    private static int effectiveRadius(class_3218 world, int centerX, int centerZ, int radius) {
        class_2784 border = world.method_8621();
        // Distance from the centre to the nearest border side. Example: centre (0, 0) with a
        // border from -1000 to 1000 gives toEdge 1000, usable 984, and a requested radius of 3000
        // becomes 984.
        double toEdge = Math.min(
                Math.min(centerX - border.method_11976(), border.method_11963() - centerX),
                Math.min(centerZ - border.method_11958(), border.method_11977() - centerZ));
        int usable = (int) Math.floor(toEdge) - 16;
        // With under 64 usable blocks the result is max(64, radius), so a radius of 30 is raised
        // to 64. Points outside the border are still rejected later by findSafeY.
        if (usable < 64) {
            return Math.max(64, radius);
        }
        return Math.min(radius, usable);
    }

    /**
     * Queue a player for a random teleport.
     *
     * @param player the player being queued
     * @param dimensionId identifier of the target dimension
     * @param centerX center X coordinate
     * @param centerZ center Z coordinate
     * @param radius search radius
     * @param destName display name for messages
     * @return false if the dimension is unavailable, true otherwise
     */
    public static boolean request(class_3222 player, String dimensionId,
                                  int centerX, int centerZ, int radius, String destName) {
        MinecraftServer server = player.method_5682();
        if (server == null) {
            return false;
        }

        class_2960 id = class_2960.method_12829(dimensionId);
        if (id == null) {
            return false;
        }
        class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, id);
        class_3218 world = server.method_3847(key);
        if (world == null) {
            return false;
        }

        // Spam guard: a player already in the queue is not queued again
        UUID uuid = player.method_5667();
        // A UUID is added here and removed only in finish, so every UUID in queued belongs to a
        // waiting or active request. Returning true keeps the caller from running its fallback
        // command for a busy player.
        if (!queued.add(uuid)) {
            player.method_7353(class_2561.method_43470("✦ Still finding you a spot...").method_27692(class_124.field_1054), true);
            return true; // not a failure, just busy
        }

        // The radius is clamped against the border as it is now. findSafeY checks the border again
        // for each point.
        queue.add(new Request(uuid, key, centerX, centerZ, effectiveRadius(world, centerX, centerZ, radius), destName));

        // Tell the player their place in the queue
        if (queue.size() > 1 || active != null) {
            // queue.size() counts only waiting players, so "#1" means next after the active one.
            // With no one ahead, no message is sent, because the request starts on a later tick.
            player.method_7353(class_2561.method_43470("✦ Finding a landing spot - you are #" + queue.size() + " in line...")
                    .method_27692(class_124.field_1054), true);
        }
        return true;
    }

    /**
     * Fixed-point request: teleport the player to an exact coordinate instead of a random spot.
     * Uses the same queue as random teleports, but skips the search and teleports as soon as
     * the destination chunk is loaded.
     *
     * @param player target player
     * @param dimensionId identifier of the target dimension
     * @param x target x coordinate
     * @param y target y coordinate
     * @param z target z coordinate
     * @param yaw target yaw
     * @param pitch target pitch
     * @param destName display name for messages
     * @return false if the dimension is unavailable, true otherwise
     */
    public static boolean requestFixed(class_3222 player, String dimensionId,
                                       double x, double y, double z, float yaw, float pitch, String destName) {
        MinecraftServer server = player.method_5682();
        if (server == null) return false;
        class_2960 id = class_2960.method_12829(dimensionId);
        if (id == null) return false;
        class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, id);
        if (server.method_3847(key) == null) return false;

        UUID uuid = player.method_5667();
        if (!queued.add(uuid)) {
            player.method_7353(class_2561.method_43470("✦ Already warping...").method_27692(class_124.field_1054), true);
            return true;
        }

        // Centre and radius are never read for fixed requests, because pickPoint is skipped for
        // them.
        Request r = new Request(uuid, key, (int) x, (int) z, 0, destName);
        r.fixed = true;
        r.fx = x;
        r.fy = y;
        r.fz = z;
        r.yaw = yaw;
        r.pitch = pitch;
        // floor, not the int cast, picks the block column: x = -0.5 casts to 0 but floors to -1.
        r.x = (int) Math.floor(x);
        r.z = (int) Math.floor(z);
        queue.add(r);

        if (queue.size() > 1 || active != null) {
            player.method_7353(class_2561.method_43470("✦ Preparing " + destName + " - you are #" + queue.size() + " in line...")
                    .method_27692(class_124.field_1054), true);
        }
        return true;
    }

    private static void onTick(MinecraftServer server) {
        serverTick++;

        // 1. Start the next request once idle and the gap has passed
        if (active == null) {
            if (queue.isEmpty() || serverTick < nextStartTick) {
                return;
            }
            // poll cannot return null here, because the empty check above has already returned.
            active = queue.poll();
            // Makes step 3 run for the request that just started.
            active.chunkRequested = false;
        }

        // 2. Look up the active player and target world
        class_3222 player = server.method_3760().method_14602(active.uuid);
        // The player is looked up by UUID every tick, so someone who logs out mid-search is
        // dropped before any teleport.
        if (player == null) {
            // Player left: drop the request
            finish();
            return;
        }

        class_3218 world = server.method_3847(active.dimension);
        if (world == null) {
            player.method_7353(class_2561.method_43470("That realm is not available right now.")
                    .method_27692(class_124.field_1061), false);
            finish();
            return;
        }

        // 3. Request the target chunk
        if (!active.chunkRequested) {
            if (!active.fixed) {
                pickPoint(active);
            }
            // ">> 4" floors negative coordinates: block -1 lands in chunk -1, where dividing by 16
            // would give chunk 0.
            class_1923 chunk = new class_1923(active.x >> 4, active.z >> 4);
            world.method_14178().method_17297(class_3230.field_19280, chunk, TICKET_RADIUS, new class_2338(active.x, 64, active.z));
            active.chunkRequested = true;
            // The timeout restarts for every new point, so repeated timeouts can take 12 × 300 =
            // 3600 ticks before the spawn fallback.
            active.deadlineTick = serverTick + LOAD_TIMEOUT_TICKS;
            player.method_7353(class_2561.method_43470("✦ Preparing " + active.destName + "...")
                    .method_27692(class_124.field_1054), true);
            // Returning here gives the ticket at least one tick before the load check below.
            return;
        }

        // A non-null result counts as loaded. Until then, each tick only compares against the
        // deadline.
        boolean loaded = world.method_8402(active.x >> 4, active.z >> 4, class_2806.field_12803, false) != null;
        if (!loaded) {
            if (serverTick >= active.deadlineTick) {
                // For a fixed request, retry keeps the same point and only requests its chunk
                // again, because pickPoint is skipped.
                retry(player, world);
            }
            return;
        }

        // 4. Fixed point: teleport straight there
        if (active.fixed) {
            teleportExact(server, player, active.fx, active.fy, active.fz, active.yaw, active.pitch);
            player.method_7353(class_2561.method_43470("✦ Welcome to " + active.destName + "!").method_27692(class_124.field_1060), false);
            finish();
            return;
        }

        // 5. Random point: check the ground
        int y = findSafeY(world, active.x, active.z);
        // MIN_VALUE can never be a real height, so it marks a column with no landing spot.
        if (y == Integer.MIN_VALUE) {
            retry(player, world);
            return;
        }

        teleport(server, player, active.x, y, active.z);
        player.method_7353(class_2561.method_43470("✦ Welcome to " + active.destName + "!").method_27692(class_124.field_1060), false);
        // finish must follow teleport, because teleport reads active.dimension and finish clears
        // active.
        finish();
    }

    /** Pick another spot, or give up and drop them at that world's own spawn. */
    private static void retry(class_3222 player, class_3218 world) {
        active.attempts++;
        if (active.attempts < MAX_ATTEMPTS) {
            // Pick a new point
            active.chunkRequested = false;
            return;
        }

        // Out of attempts: use the world spawn, or the border centre if the spawn is outside the border
        class_2338 spawn = world.method_43126();
        class_2784 border = world.method_8621();
        if (!border.method_35317(spawn.method_10263(), spawn.method_10260())) {
            // The border centre is rounded down to a block, and its Y is read from the heightmap
            // at that column.
            int cx = (int) Math.floor(border.method_11964());
            int cz = (int) Math.floor(border.method_11980());
            spawn = new class_2338(cx, world.method_8624(class_2902.class_2903.field_13203, cx, cz), cz);
            CobblemonEconomy.LOGGER.warn(
                    "[Warp] {} world spawn is OUTSIDE its own world border — using the border "
                    + "centre instead. Fix with /worldborder center + /setworldspawn in that world.",
                    world.method_27983().method_29177());
        }
        teleport(player.method_5682(), player, spawn.method_10263(), spawn.method_10264(), spawn.method_10260());
        player.method_7353(class_2561.method_43470("Could not find open ground - dropped you at that world's spawn instead.")
                .method_27692(class_124.field_1054), false);
        finish();
    }

    /** End the active teleport and schedule the next player's turn. */
    private static void finish() {
        if (active != null) {
            // Freeing the UUID lets the player queue again.
            queued.remove(active.uuid);
        }
        active = null;
        // The gap starts after every finish, including requests that were dropped or failed.
        nextStartTick = serverTick + GAP_TICKS;
    }

    /** Uniform random point in the disc; sqrt keeps the distribution even over the area. */
    private static void pickPoint(Request r) {
        double angle = RANDOM.nextDouble() * Math.PI * 2.0D;
        // The square root spreads points evenly by area. With radius 1000, a draw of 0.25 gives
        // distance 500, and half of all points fall within about 707 blocks.
        double dist = r.radius * Math.sqrt(RANDOM.nextDouble());
        // The int cast truncates toward zero, so offsets lean very slightly toward the centre.
        r.x = r.centerX + (int) (Math.cos(angle) * dist);
        r.z = r.centerZ + (int) (Math.sin(angle) * dist);
    }

    /** Returns the landing Y, or MIN_VALUE if the column is not a safe spot. */
    private static int findSafeY(class_3218 world, int x, int z) {
        if (!world.method_8621().method_35317(x, z)) {
            return Integer.MIN_VALUE;
        }
        // The code treats top - 1 as the ground block and returns top as the height the player
        // stands at.
        int top = world.method_8624(class_2902.class_2903.field_13203, x, z);
        // Rejects columns that have no room for ground below, or that reach the upper build limit.
        if (top <= world.method_31607() + 1 || top >= world.method_31600()) {
            return Integer.MIN_VALUE;
        }

        class_2338 ground = new class_2338(x, top - 1, z);
        class_2680 groundState = world.method_8320(ground);
        if (groundState.method_26215()) {
            return Integer.MIN_VALUE; // ocean column / void pocket
        }
        if (!groundState.method_26227().method_15769()) {
            return Integer.MIN_VALUE;
        }
        if (UNSAFE_GROUND.contains(groundState.method_26204())) {
            return Integer.MIN_VALUE;
        }
        // Two air blocks
        if (!world.method_8320(ground.method_10084()).method_26215()) {
            return Integer.MIN_VALUE;
        }
        if (!world.method_8320(ground.method_10086(2)).method_26215()) {
            return Integer.MIN_VALUE;
        }
        return top;
    }

    private static void teleportExact(MinecraftServer server, class_3222 player,
                                      double x, double y, double z, float yaw, float pitch) {
        if (server == null) return;
        // Teleports by player name inside the request's dimension. It reads active, so it may only
        // run while a request is active.
        String cmd = "execute in " + active.dimension.method_29177()
                + " run tp " + player.method_7334().getName() + " " + x + " " + y + " " + z + " " + yaw + " " + pitch;
        server.method_3734().method_44252(server.method_3739().method_9217(), cmd);
    }

    private static void teleport(MinecraftServer server, class_3222 player, int x, int y, int z) {
        if (server == null) {
            return;
        }
        String cmd = "execute in " + active.dimension.method_29177() + " run tp " + player.method_7334().getName()
                + " " + (x + 0.5D) + " " + y + " " + (z + 0.5D);
        server.method_3734().method_44252(server.method_3739().method_9217(), cmd);
    }
}
