package com.dravorix.cobblemoneconomy.safari;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings for the Safari Zone, loaded from {@code safari.json}.
 */
public class SafariConfig {

    /**
     * Same logger name as SafariPending, so all Safari messages share one source.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("ConquestSafari");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Master toggle for the whole Safari system. */
    public boolean enabled = true;

    // ---- Zone destination (where entering players go) ------------------
    public String dimension = "conquest:safari";
    /**
     * The .5 offsets put the player at the centre of the block.
     */
    public double entryX = 0.5, entryY = 100.0, entryZ = 0.5;
    public float entryYaw = 0;

    /** Default true: entering players are dropped from {@link #dropHeight} instead of placed at {@link #entryY}. */
    public boolean dropFromSky = true;
    /** Only used when {@link #dropFromSky} is true: Y to stage the teleport at. */
    public double dropHeight = 200;
    /** Seconds of Slow Falling given on entry when dropping from the sky. */
    public int slowFallSeconds = 20;

    // ---- Booth entry payment -------------------------------------------
    /** Coin cost charged when a player enters. */
    public long ticketCost = 5_000;
    /** Time limit for one session, in minutes. */
    public int sessionMinutes = 10;

    // ---- Booth entry trigger (region players stand in) -----------------
    public String portalDimension = "minecraft:overworld";
    /**
     * Zero is a valid coordinate, so portalSet, not the corner values, tells whether the region
     * was configured.
     */
    public int portalX1, portalY1, portalZ1, portalX2, portalY2, portalZ2;
    public boolean portalSet = false;

    // ---- Extras --------------------------------------------------------
    /** Balls granted at session start. */
    public int startingBalls = 10;
    public long extraBallsCost = 1_500;      // pokecoins per extra-ball purchase
    public int extraBallsAmount = 10;        // balls added per extra-ball purchase
    public long extraTimeCost = 2_500;       // pokecoins per extra-time purchase
    public int extraTimeMinutes = 5;         // minutes added per extra-time purchase
    public int maxExtras = 3;

    // ---- Counter region ------------------------------------------------
    public String counterDimension = "minecraft:overworld";
    /**
     * The counter is a centre point plus a radius. counterSet marks it as configured because the
     * zero defaults are valid coordinates.
     */
    public double counterX, counterY, counterZ;
    public double counterRadius = 6.0;
    public boolean counterSet = false;

    // ---- Exit region ---------------------------------------------------
    public int exitX1, exitY1, exitZ1, exitX2, exitY2, exitZ2;
    /**
     * Marks the exit corners as configured, as portalSet does for the portal.
     */
    public boolean exitSet = false;

    // ---- Catch behaviour -----------------------------------------------
    /** Item id thrown during a Safari session. */
    public String ballItem = "cobblemon:safari_ball";
    /** Catch-rate multiplier inside the zone. */
    public double catchRateMultiplier = 1.5;
    /** Protect the terrain inside the zone. */
    public boolean protectTerrain = true;
    /** Whether ops bypass {@link #protectTerrain}. */
    public boolean protectTerrainOpsBypass = false;

    /** Seconds-remaining thresholds at which to show a warning. */
    public int[] warnAtSeconds = {120, 60, 30, 10};

    /** Load from disk, creating it with defaults on first run. */
    public static SafariConfig load(File file) {
        // Never throws. A missing file is created with defaults, an empty file yields unsaved
        // defaults, and parse or read errors are logged and return defaults. A successful load
        // does not rewrite the file, so newly added fields reach disk only after a save.
        try {
            if (!file.exists()) {
                SafariConfig defaults = new SafariConfig();
                defaults.save(file);
                return defaults;
            }
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                SafariConfig cfg = GSON.fromJson(reader, SafariConfig.class);
                if (cfg == null) return new SafariConfig();
                if (cfg.warnAtSeconds == null || cfg.warnAtSeconds.length == 0) {
                    // Matches the field default, because Gson sets this to null or to an empty
                    // array when the JSON says so.
                    cfg.warnAtSeconds = new int[]{120, 60, 30, 10};
                }
                return cfg;
            }
        } catch (JsonParseException e) {
            // Deliberately does NOT overwrite the file here, so a broken hand edit keeps the rest
            // of the configuration.
            LOGGER.error("[Safari] safari.json is not valid JSON, so the DEFAULTS are in use and your "
                    + "file was left untouched. Parser said: {}", e.getMessage());
            return new SafariConfig();
        } catch (Exception e) {
            LOGGER.error("[Safari] Could not read safari.json: {}", e.toString());
            return new SafariConfig();
        }
    }

    /** Persist to disk. */
    public void save(File file) {
        // Errors are only logged, so callers cannot tell whether the write succeeded.
        try {
            File parent = file.getParentFile();
            // A bare file name has no parent, so the directory step is skipped.
            if (parent != null) parent.mkdirs();
            try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
        } catch (Exception e) {
            LOGGER.error("[Safari] Could not write safari.json: {}", e.toString());
        }
    }
}
