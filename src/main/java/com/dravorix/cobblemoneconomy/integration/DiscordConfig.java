package com.dravorix.cobblemoneconomy.integration;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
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
 * Config POJO for the Discord webhook integration.
 *
 * <p>Schema is intentionally additive — adding a new field with a default in
 * values means existing configs keep working without a migration step. A
 * clean load writes the file back, so new fields appear with their defaults.
 */
public class DiscordConfig {

    // ──────────────────────────────────────────────────────────────────
    // Master toggle
    // ──────────────────────────────────────────────────────────────────

    /** Master toggle for Discord notifications. */
    public boolean enabled = false;

    // ──────────────────────────────────────────────────────────────────
    // Raid channel
    // ──────────────────────────────────────────────────────────────────

    /** Discord webhook URL for raid lifecycle events. */
    public String raidWebhookUrl = "";

    /** Post when a raid starts. */
    public boolean alertOnRaidStart = true;

    /** Post when a raid ends. */
    public boolean alertOnRaidEnd = true;

    /**
     * Optional Discord role ID to ping for raids. Empty string disables the
     * ping.
     */
    public String raidPingRoleId = "";

    /**
     * Optional whitelist of raid tiers that should ping
     * {@link #raidPingRoleId}. Empty = ping for all tiers. Matched
     * case-insensitively.
     */
    public List<String> pingOnlyForTiers = new ArrayList<>();

    // ──────────────────────────────────────────────────────────────────
    // Leaderboard channel — refreshed on an interval
    // ──────────────────────────────────────────────────────────────────

    /** Webhook URL for the periodic leaderboard post. */
    public String leaderboardWebhookUrl = "";

    // ──────────────────────────────────────────────────────────────────
    // Alert channel — generic operator pings
    // ──────────────────────────────────────────────────────────────────

    /** Webhook for automated operator alerts. */
    public String alertWebhookUrl = "";

    /** How often to refresh the leaderboard, in minutes. */
    public int leaderboardRefreshMinutes = 15;

    // ──────────────────────────────────────────────────────────────────
    // Leaderboard content
    // ──────────────────────────────────────────────────────────────────

    /** Categories to include in the leaderboard. */
    public List<String> leaderboardStats = new ArrayList<>(
            List.of("caught", "shiny", "battles", "pvp", "eggs", "richest"));

    /** How many top entries to show per category (default 5). */
    public int leaderboardTopN = 5;

    // ──────────────────────────────────────────────────────────────────
    // Branding
    // ──────────────────────────────────────────────────────────────────

    /** Bot display name. */
    public String botName = "Cobblemon Conquest";

    /** Optional bot avatar URL. */
    public String avatarUrl = "";

    /**
     * Set by {@link #load(File)} when the file exists on disk but does NOT
     * parse as valid JSON. Such a config is never written back to disk.
     *
     * {@code transient} keeps Gson from serialising it.
     */
    public transient String loadError;

    // ──────────────────────────────────────────────────────────────────
    // Persistence
    // ──────────────────────────────────────────────────────────────────

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Load from disk, writing a default JSON file on first run.
     *
     * <p>A file that doesn't parse is LEFT UNTOUCHED, the exact reason is
     * logged, and this returns a default config with Discord switched off for
     * the session. Once the syntax is fixed, {@code /discord reload} loads it
     * again and a clean parse is saved as normal.
     */
    public static DiscordConfig load(File file) {
        // With no file, defaults are written, and since enabled is false Discord stays off.
        if (file.exists()) {
            try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                // Gson builds the object through the no-argument constructor. Keys absent from the
                // file keep their field defaults, and unknown keys are ignored, so they disappear
                // on write-back.
                DiscordConfig cfg = GSON.fromJson(r, DiscordConfig.class);
                if (cfg != null) {
                    // Write back so newly-added fields appear with their
                    // defaults the next time the operator opens the file.
                    cfg.save(file);
                    return cfg;
                }
                // Gson only hands back null for an EMPTY file — treat as broken too.
                return broken(file, "file is empty");
            } catch (IOException | RuntimeException e) {
                // RuntimeException because Gson throws its own JsonSyntaxException
                // on malformed input, and that must not crash server start either.
                return broken(file, e.getMessage());
            }
        }
        // This is reached only when the file does not exist; a file that exists but fails to parse
        // never gets overwritten.
        DiscordConfig cfg = new DiscordConfig();
        cfg.save(file);
        return cfg;
    }

    /** Build the disabled-for-this-session config for a file that didn't parse. */
    private static DiscordConfig broken(File file, String reason) {
        DiscordConfig cfg = new DiscordConfig();
        // getMessage() can be null, so there is a fixed fallback reason.
        cfg.loadError = reason == null ? "could not be parsed" : reason;
        CobblemonEconomy.LOGGER.error(
                "[Discord] {} is not valid JSON, so Discord notifications are OFF: {}",
                file.getName(), cfg.loadError);
        CobblemonEconomy.LOGGER.error(
                "[Discord] Your file has NOT been changed. Fix it (a missing quote or "
                + "comma is the usual cause), then run /discord reload.");
        return cfg;
    }

    public void save(File file) {
        try {
            File parent = file.getParentFile();
            // The result of mkdirs is not checked. If the directory can't be created, opening the
            // writer fails, and that failure is swallowed.
            if (parent != null) parent.mkdirs();
            // Each save replaces the whole file with the current in-memory values.
            try (Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(this, w);
            }
        } catch (IOException ignored) {
            // Best effort — failing to save is non-fatal, the in-memory config still drives this session.
        }
    }

    /**
     * Whether a raid of this tier should ping the role: a role ID must be set,
     * and the tier must be in {@code pingOnlyForTiers} (case-insensitive)
     * unless that list is empty.
     */
    public boolean shouldPingFor(String tierName) {
        // A whitespace-only role id counts as unset, so nothing pings.
        if (raidPingRoleId == null || raidPingRoleId.isBlank()) return false;
        // A null list, from an explicit JSON null, behaves like an empty list and pings for every
        // tier.
        if (pingOnlyForTiers == null || pingOnlyForTiers.isEmpty()) return true;
        for (String t : pingOnlyForTiers) {
            // Null entries are skipped, and a null tierName never matches any entry.
            if (t != null && t.equalsIgnoreCase(tierName)) return true;
        }
        return false;
    }
}
