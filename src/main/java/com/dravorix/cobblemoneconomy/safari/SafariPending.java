/*
 * Keeps each player's bought but not yet used Safari extras as counts of ball and time lots, keyed
 * by UUID string and mirrored to a JSON file. The constructor reads the file once, and every
 * change through take, addBalls or addTime rewrites the whole file straight away. Each save first
 * drops entries with nothing pending, so the file only lists players who still have something to
 * claim.
 */
package com.dravorix.cobblemoneconomy.safari;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists bought but not yet used Safari extras (ball and time lots) per player in a JSON file.
 */
public final class SafariPending {
    private static final Logger LOGGER = LoggerFactory.getLogger("ConquestSafari");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** One player's not-yet-consumed purchases. */
    public static final class Extras {
        public int ballLots;
        public int timeLots;
        public boolean isEmpty() { return ballLots <= 0 && timeLots <= 0; }
    }

    private final File file;
    /** Keyed by player UUID string. */
    private Map<String, Extras> byPlayer = new HashMap<>();

    public SafariPending(File file) {
        this.file = file;
        load();
    }

    /**
     * Creates and stores an empty entry for an unknown player without saving, so callers can
     * change the returned object in place; such an entry is dropped at the next save unless lots
     * were added.
     */
    public Extras get(UUID uuid) {
        return byPlayer.computeIfAbsent(uuid.toString(), k -> new Extras());
    }

    /** Hand out all pending purchases for one player and remove them. */
    public Extras take(UUID uuid) {
        // Removing before saving means a player's lots can be handed out only once; with nothing
        // stored, a fresh empty Extras is returned instead of null.
        Extras e = byPlayer.remove(uuid.toString());
        save();
        return e == null ? new Extras() : e;
    }

    public void addBalls(UUID uuid, int lots) {
        get(uuid).ballLots += lots;
        save();
    }

    public void addTime(UUID uuid, int lots) {
        get(uuid).timeLots += lots;
        save();
    }

    private void load() {
        try {
            if (!file.exists()) return;
            try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                // An empty file makes Gson return null, and the check below then keeps the empty
                // map rather than storing null.
                Map<String, Extras> read = GSON.fromJson(r,
                        new TypeToken<Map<String, Extras>>() {}.getType());
                if (read != null) this.byPlayer = read;
            }
        } catch (Exception e) {
            // Continue with an empty map so the server still boots.
            LOGGER.error("[Safari] Could not read safari_pending.json, starting empty: {}", e.toString());
        }
    }

    private void save() {
        try {
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            // Pruning here is what removes entries left empty by get, for example one that only
            // got zero lots.
            byPlayer.entrySet().removeIf(en -> en.getValue() == null || en.getValue().isEmpty());
            try (Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(byPlayer, w);
            }
        } catch (Exception e) {
            LOGGER.error("[Safari] Could not write safari_pending.json: {}", e.toString());
        }
    }
}
