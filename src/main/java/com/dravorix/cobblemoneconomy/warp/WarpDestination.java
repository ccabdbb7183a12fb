package com.dravorix.cobblemoneconomy.warp;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * One /warp map entry, read from and written to the JSON config by Gson. The field names are the
 * JSON keys.
 */
public class WarpDestination {

    /** Stable identifier of the destination, e.g. "spawn". */
    public String id;

    /** Human-readable name, e.g. "Spawn Hub". */
    public String displayName;

    /** Inclusive-exclusive rect in GUI-pixel space: left, top, right, bottom. */
    public int x1, y1, x2, y2;

    /** Command run for plain warps, or as a fallback; {player} is replaced by the player's name. */
    public String command = "";

    /** When true the destination is shown as not-yet-available and clicks show a message. */
    public boolean comingSoon = false;

    /** Message override for coming-soon destinations. */
    public String message = "";

    // warmup before teleporting, in seconds. negative = use the config default.
    public int warmupSeconds = -1;

    /** Dimension of the fixed landing spot. blank = not a fixed-point warp. */
    public String destDimension = "";

    // single landing spot, used when destPoints is empty
    public double destX = 0, destY = 0, destZ = 0;
    public float destYaw = 0, destPitch = 0;

    /**
     * Fixed landing spots for this warp - on use, one is picked at random and the player is
     * teleported to it exactly. Empty = use the single destX/destY/destZ spot. See {@link #pickPoint}.
     */
    public List<Point> destPoints = new ArrayList<>();

    /**
     * A landing spot. pickPoint returns list entries themselves, not copies.
     */
    public static class Point {
        public double x, y, z;
        public float yaw, pitch;
        public String note = ""; // free-text note, not used by the code
        public Point() {}
        public Point(double x, double y, double z, float yaw, float pitch) {
            this.x=x; this.y=y; this.z=z; this.yaw=yaw; this.pitch=pitch;
        }
    }

    /**
     * Whether this warp teleports to a fixed landing spot, i.e. destDimension is set.
     */
    public boolean isFixedPoint() {
        // handleWarp checks this after isRandom, so a destination with both set uses the random
        // search.
        return destDimension != null && !destDimension.isBlank();
    }

    /**
     * Pick the landing spot for one warp: a random entry of destPoints, or the single
     * destX/destY/destZ spot if there are none.
     */
    public Point pickPoint(java.util.Random random) {
        if (destPoints != null && !destPoints.isEmpty()) {
            // Every entry is equally likely, and a single-entry list always returns that entry.
            return destPoints.get(random.nextInt(destPoints.size()));
        }
        return new Point(destX, destY, destZ, destYaw, destPitch);
    }

    // Random teleport within rtpRadius of the centre in rtpDimension
    public String rtpDimension = "";  // e.g. "multiworld:zapdos"
    public int rtpCenterX = 0;
    public int rtpCenterZ = 0;
    public int rtpRadius  = 0;

    /** True when this warp teleports the player to a random spot around the RTP centre. */
    public boolean isRandom() {
        // An rtpRadius of 0 or less turns random mode off even when a dimension is set.
        return rtpDimension != null && !rtpDimension.isBlank() && rtpRadius > 0;
    }

    /**
     * Used by Gson when building destinations from JSON.
     */
    public WarpDestination() {}

    public WarpDestination(String id, String displayName, int x1, int y1, int x2, int y2, String command) {
        this.id = id;
        this.displayName = displayName;
        this.x1 = x1; this.y1 = y1; this.x2 = x2; this.y2 = y2;
        this.command = command;
    }

    /** Does this rect contain the given GUI-pixel point? */
    public boolean contains(double localX, double localY) {
        // Left and top are inclusive, right and bottom exclusive: with x1 = 80 and x2 = 128, 127.9
        // is inside and 128 is not.
        return localX >= x1 && localX < x2 && localY >= y1 && localY < y2;
    }
}
