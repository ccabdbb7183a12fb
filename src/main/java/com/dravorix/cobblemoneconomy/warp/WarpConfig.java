package com.dravorix.cobblemoneconomy.warp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON-backed configuration for the /warp map destinations.
 *
 * <p>If the file does not exist, a set of defaults is written on first load.
 */
public class WarpConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final int DEFAULT_RTP_RADIUS = 3000;

    /**
     * Client-side map window size, in GUI pixels.
     */
    public int windowWidth  = 290;
    public int windowHeight = 168;

    /**
     * Dimensions the map texture is drawn at.
     */
    public int textureWidth  = 910;
    public int textureHeight = 528;

    /**
     * GUI title shown on the warp screen.
     */
    public String title = "Conquest World Map";

    /**
     * Applies to every destination whose warmupSeconds is negative.
     */
    public int defaultWarmupSeconds = 3;

    public List<WarpDestination> destinations = new ArrayList<>();

    /**
     * A missing file gets defaults written and returned. A file that parses to null, such as an
     * empty one, gets defaults without being rewritten. I/O errors surface as RuntimeException.
     */
    public static WarpConfig load(File file) {
        try {
            if (!file.exists()) {
                WarpConfig defaults = defaultConfig();
                defaults.save(file);
                return defaults;
            }
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                WarpConfig cfg = GSON.fromJson(reader, WarpConfig.class);
                if (cfg == null) cfg = defaultConfig();
                // byId and handleWarp loop over destinations without a null check, so a missing or
                // null list becomes empty.
                if (cfg.destinations == null) cfg.destinations = new ArrayList<>();
                return cfg;
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to load warp config", e);
        }
    }

    public void save(File file) {
        try {
            // Create the config directory if needed
            file.getParentFile().mkdirs();
            try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to save warp config", e);
        }
    }

    /** Find a destination by its id (case-insensitive), or null. */
    public WarpDestination byId(String id) {
        // The match ignores case, and the first match wins if ids repeat.
        for (WarpDestination d : destinations) {
            if (d.id != null && d.id.equalsIgnoreCase(id)) return d;
        }
        return null;
    }


    private static WarpConfig defaultConfig() {
        WarpConfig cfg = new WarpConfig();

        // Spawn warp - no RTP, just the spawn command
        WarpDestination spawn = new WarpDestination("spawn", "Spawn Hub", 80, 24, 128, 64, "execute as {player} run spawn");
        spawn.warmupSeconds = 0; // no countdown
        cfg.destinations.add(spawn);

        // Zapdos's Territory
        WarpDestination zapdos = new WarpDestination("zapdos", "Zapdos - Home Realm", 14, 44, 50, 80, "");
        // An rtpDimension with a positive radius makes isRandom true, so this warp uses the random
        // search.
        zapdos.rtpDimension = "multiworld:zapdos";
        zapdos.rtpRadius    = DEFAULT_RTP_RADIUS;
        cfg.destinations.add(zapdos);

        // Resource World
        WarpDestination resource = new WarpDestination("resource", "Resource World", 168, 27, 212, 67, "");
        resource.rtpDimension = "multiworld:resource";
        resource.rtpRadius    = DEFAULT_RTP_RADIUS;
        cfg.destinations.add(resource);

        // Other coming soon destinations
        WarpDestination articuno = new WarpDestination("articuno", "Articuno's Realm", 14, 115, 50, 151, "");
        // handleWarp checks comingSoon first, so these destinations show their message and never
        // teleport.
        articuno.comingSoon = true;
        articuno.message    = "Articuno's realm is coming soon!";
        cfg.destinations.add(articuno);

        WarpDestination moltres = new WarpDestination("moltres", "Moltres's Realm", 128, 125, 164, 156, "");
        moltres.comingSoon = true;
        moltres.message    = "Moltres's realm is coming soon!";
        cfg.destinations.add(moltres);

        return cfg;
    }
}
