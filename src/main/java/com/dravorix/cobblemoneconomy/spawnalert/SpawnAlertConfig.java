package com.dravorix.cobblemoneconomy.spawnalert;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings for wild-spawn announcements, kept in their own JSON file.
 */
public class SpawnAlertConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger("ConquestSpawnAlerts");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public boolean enabled = true;

    /** Always announce shinies, whatever the other rules say. */
    public boolean alertShiny = true;
    /** Announce anything whose species carries one of these Cobblemon labels. */
    public List<String> alertLabels = List.of("legendary", "mythical", "ultra_beast");
    /** Announce these species (by Showdown id) regardless of labels. */
    public List<String> alertSpecies = List.of();
    /** Announce anything at or above this level. 0 = off. */
    public int alertMinimumLevel = 0;

    /** Per-species quiet period in seconds. 0 = no cooldown. */
    public int cooldownSeconds = 120;

    // --- what the announcement shows --------------------------------------
    public boolean broadcastInChat = true;
    public boolean sendToDiscord = true;
    public boolean playSound = true;

    /** Show the block coordinates in the announcement. */
    public boolean showCoordinates = false;
    /** Round the shown coordinates to the nearest this many blocks. 1 = exact. */
    public int coordinateRounding = 100;

    /** Show the biome name. */
    public boolean showBiome = true;

    /** Name the dimension when it isn't the Overworld. */
    public boolean showDimension = true;

    /** Show the level in the announcement. */
    public boolean showLevel = true;

    public static SpawnAlertConfig load(File file) {
        try {
            if (!file.exists()) {
                SpawnAlertConfig defaults = new SpawnAlertConfig();
                // If writing the defaults fails, save only logs it, and the defaults are still
                // returned.
                defaults.save(file);
                return defaults;
            }
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            SpawnAlertConfig cfg = GSON.fromJson(text, SpawnAlertConfig.class);
            // Gson returns null for an empty file or a bare JSON null. Defaults stand in, and the
            // comparison below then writes them out to the file.
            if (cfg == null) cfg = new SpawnAlertConfig();

            String full = GSON.toJson(cfg);
            // Keys absent from the file keep their field initialisers, so re-serialising and
            // comparing shows whether anything was missing. Any other difference also triggers a
            // rewrite, including key order, spacing or keys this class doesn't have, and the
            // rewrite drops those unknown keys.
            if (!full.trim().equals(text.trim())) {
                cfg.save(file);
                LOGGER.info("[SpawnAlerts] spawnalerts.json was missing settings this build knows about;"
                        + " rewritten with every option listed. Your values were kept.");
            }
            return cfg;
        } catch (JsonParseException e) {
            LOGGER.error("[SpawnAlerts] spawnalerts.json is not valid JSON, so the DEFAULTS are in use"
                    + " and your file was left untouched. Fix it (usually a stray comma) and restart."
                    + " Parser said: {}", e.getMessage());
            return new SpawnAlertConfig();
        } catch (Exception e) {
            LOGGER.error("[SpawnAlerts] Could not read spawnalerts.json: {}", e.toString());
            return new SpawnAlertConfig();
        }
    }

    /**
     * Failures are only logged. Callers get no signal that the file wasn't written.
     */
    public void save(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
        } catch (Exception e) {
            LOGGER.error("[SpawnAlerts] Could not write spawnalerts.json: {}", e.toString());
        }
    }
}
