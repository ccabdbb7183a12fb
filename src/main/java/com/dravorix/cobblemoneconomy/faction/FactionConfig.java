package com.dravorix.cobblemoneconomy.faction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Everything the faction rivalry can be tuned to, in <b>factions.json</b>.
 *
 * <p>A missing file gets the defaults written out so every key is discoverable; a broken one is
 * left untouched, the defaults are used and the problem is logged.</p>
 */
public class FactionConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger("ConquestFactions");
    /**
     * The rewrite check in load() compares text against this instance's pretty-printed output. A
     * file it wrote itself therefore matches and is left alone.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // ---- Master switch ----
    /** Master switch for factions. */
    public boolean enabled = true;

    // ---- What scores ----
    /** Points per qualifying catch. */
    public long pointsPerCatch = 1;
    /** Points for a shiny catch. */
    public long pointsPerShinyCatch = 25;
    /** Points per trainer battle won. */
    public long pointsPerTrainerWin = 3;
    /** Points for beating another player. */
    public long pointsPerPvpWin = 40;
    /** Points for a Gym Leader defeat. */
    public long pointsPerGymLeader = 50;
    /** Points for beating the Elite Four. */
    public long pointsPerEliteFour = 100;
    public long pointsPerChampion = 250;

    // ---- Victory perks ----
    /** Whether victory perks are handed out. */
    public boolean victoryPerksEnabled = true;
    /** Coin reward paid as a victory perk. */
    public long victoryCoinReward = 15000;
    /** Movement speed bonus granted as a victory perk. */
    public double victorySpeedBonus = 0.15;
    /** Shiny odds multiplier granted as a victory perk. */
    public double victoryShinyMultiplier = 2.0;

    /** Share of the average used for the victory reward. */
    public double victoryShareOfAverage = 0.25;
    /** Minimum points for the victory reward. */
    public long victoryMinimumPoints = 250;

    // ---- The day cap ----
    /** Count PvP wins against each opponent only once per day. */
    public boolean pvpUniqueOpponentPerDay = true;
    /** Hard ceiling on points one player can add per day, across everything. */
    public long dailyPointCapPerPlayer = 600;

    /** Minutes of playtime before a player's actions count at all. */
    public int playtimeGateMinutes = 5;

    // ---- Fairness ----
    /** Scale faction scores by membership size. */
    public boolean sizeNormalisation = true;
    /** Bounds on the size adjustment. */
    public double sizeMultiplierMin = 0.75;
    /**
     * Upper bound, paired with sizeMultiplierMin.
     */
    public double sizeMultiplierMax = 1.5;

    /** A flat coin grant for signing with the smallest faction. */
    public long smallestFactionSigningBonus = 5000;

    // ---- Switching ----
    /** What changing team costs, in coins. */
    public long switchCostCoins = 50000;
    /** Days before a switcher may switch again. */
    public int switchLockoutDays = 3;
    /** Refuse a switch outright while locked out. */
    public boolean blockSwitchWhileLockedOut = true;

    // ---- The Conquest brawl ----
    /** Display name of the conference. */
    public String conferenceName = "the Conference";
    /** Faction Crests paid out for 1st, 2nd and 3rd place. */
    public long conferenceCrestsFirst = 120;
    /**
     * Second and third place payouts, paired with conferenceCrestsFirst.
     */
    public long conferenceCrestsSecond = 70;
    public long conferenceCrestsThird = 40;

    // ---- Faction Crests ----
    /** Faction Points needed per Faction Crest. */
    public long factionPointsPerCrest = 100;
    /** Day cap on Faction Crests earned. */
    public long dailyCrestCap = 25;

    // ---- Initiation ----
    /** Initiation tier name, with a %faction% placeholder for the faction. */
    public String initiationTier = "initiation_%faction%";
    /** Grant the faction armour when a player joins. */
    public boolean grantArmourOnJoin = true;

    /** Named ranks in display order: display name to minimum faction points. */
    public LinkedHashMap<String, Long> rankLadder = new LinkedHashMap<>(new LinkedHashMap<>() {{
        // The double-brace anonymous map is copied into a plain LinkedHashMap because Gson
        // serialises anonymous classes as null. The copy keeps insertion order, lowest threshold
        // first.
        put("Fledgling",    0L);
        put("Flier",        150L);
        put("Talon",        400L);
        put("Vanguard",     900L);
        put("Ascendant",    1800L);
    }});

    // ---- Faction chat ----
    /** Whether faction-only chat is enabled. */
    public boolean factionChatEnabled = true;

    /** Allow a player to flip their own chat between global and faction-only. */
    public boolean factionChatToggleAllowed = true;

    /** Whether to show the faction's multiplier. */
    public boolean showMultiplier = true;

    /** Top players shown on the leaderboard. */
    public int leaderboardTopPlayers = 5;

    // ------------------------------------------------------------------------------------------ load/save

    public static FactionConfig load(File file) {
        try {
            // A missing file gets the defaults written. If that write fails it is only logged, and
            // the defaults are still returned.
            if (!file.exists()) {
                FactionConfig defaults = new FactionConfig();
                defaults.save(file);
                return defaults;
            }

            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            FactionConfig cfg = GSON.fromJson(text, FactionConfig.class);
            // An empty or whitespace-only file parses to null and falls back to the defaults.
            if (cfg == null) cfg = new FactionConfig();

            // Rewrite when the file differs from the full serialised form, so new options get
            // listed while the values already set are kept.
            String full = GSON.toJson(cfg);
            // Keys absent from the file keep their field defaults, and keys this class lacks
            // vanish on rewrite. Any difference in formatting or key order also triggers a
            // rewrite; trim() ignores only surrounding whitespace.
            if (!full.trim().equals(text.trim())) {
                cfg.save(file);
                LOGGER.info("[Factions] factions.json was missing settings this build knows about; "
                        + "rewritten with every option listed. Your existing values were kept.");
            }
            return cfg;

        } catch (JsonParseException e) {
            // Fall back to the defaults and do NOT touch the file, so the admin's values survive.
            LOGGER.error("[Factions] factions.json is not valid JSON, so the DEFAULTS are in use and "
                    + "your file was left untouched. Fix it (usually a stray comma) and restart. "
                    + "Parser said: {}", e.getMessage());
            // Syntax errors land here, and the file is never overwritten with defaults.
            return new FactionConfig();
        } catch (Exception e) {
            LOGGER.error("[Factions] Could not read factions.json: {}", e.toString());
            // I/O and other failures also yield defaults without touching the file.
            return new FactionConfig();
        }
    }

    public void save(File file) {
        try {
            File parent = file.getParentFile();
            // The mkdirs() result is ignored; if it fails, the write below throws and is logged.
            if (parent != null) parent.mkdirs();
            try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
        } catch (Exception e) {
            // Failures are logged and never thrown, so callers cannot tell that a save did not
            // happen.
            LOGGER.error("[Factions] Could not write factions.json: {}", e.toString());
        }
    }
}
