package com.dravorix.cobblemoneconomy.faction.bingo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The weekly faction bingo settings, read from bingo.json.
 *
 * Tunes how fast the board opens, what each tile pays, and the board bonuses.
 */
public class BingoConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("ConquestBingo");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Master switch. */
    public boolean enabled = true;

    // ---- the drip ----------------------------------------------------

    /** Hour of day (0-23) of the daily column reveal. */
    public int dailyRevealHour = 19;

    /** Columns open from the start of the week. */
    public int columnsOpenAtWeekStart = 2;

    /** Announce column reveals. */
    public boolean announceReveals = true;

    // ---- what each tile pays -----------------------------------------

    public long tilePointsEasy = 250;
    public long tilePointsMedium = 600;
    public long tilePointsHard = 1200;

    /** Crests for a completed tile, on top of the points. */
    public long tileCrests = 5;

    /** Crests per completed line. */
    public long lineCrests = 15;

    // ---- board bonuses -----------------------------------------------

    /** Points for completing a column. */
    public long columnBonus = 1_500;

    /** Points for completing a row. */
    public long rowBonus = 5_000;

    // ---- difficulty scaling ------------------------------------------

    /** Scale tile targets by faction size. */
    public boolean scaleTargetsToFactionSize = true;

    /** Faction size the template's targets assume. */
    public int targetBaselineFactionSize = 4;

    /** Floor and ceiling on the scaling factor. */
    public double targetMultiplierMin = 0.6;
    public double targetMultiplierMax = 1.6;

    /** Only progress made after the reveal counts. */
    public boolean countOnlyAfterReveal = true;

    // ---- io ----------------------------------------------------------

    public static BingoConfig load(File file) {
        try {
            // A missing file is written out with defaults. If that write fails, save only logs,
            // and the defaults are still returned.
            if (!file.exists()) { BingoConfig d = new BingoConfig(); d.save(file); return d; }
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            BingoConfig c = GSON.fromJson(text, BingoConfig.class);
            // Gson yields null for an empty file, so that case falls back to defaults too.
            if (c == null) c = new BingoConfig();
            // Fields absent from the JSON keep their initialiser values. Re-serialising and
            // comparing the trimmed text rewrites the file on any difference, including spacing,
            // key order or unknown keys, which are dropped on rewrite.
            String full = GSON.toJson(c);
            if (!full.trim().equals(text.trim())) {
                c.save(file);
                LOGGER.info("[Bingo] bingo.json was missing settings this build knows about; rewritten with every option listed. Your existing values were kept.");
            }
            return c;
        } catch (JsonParseException e) {
            // The unparseable file is left untouched so hand-tuned values are not
            // replaced with defaults; the defaults are used only in memory.
            LOGGER.error("[Bingo] bingo.json is not valid JSON, so the DEFAULTS are in use and your file was left untouched. Fix it (usually a stray comma) and restart. Parser said: {}",
                    e.getMessage());
            // The unparseable file is never overwritten here, because save() is not reached on
            // this path.
            return new BingoConfig();
        } catch (Exception e) {
            LOGGER.error("[Bingo] Could not read bingo.json: {}", e.toString());
            // Any other read failure also falls back to in-memory defaults.
            return new BingoConfig();
        }
    }

    public void save(File file) {
        try {
            File parent = file.getParentFile();
            // getParentFile() is null for a bare file name, which then needs no directory created.
            if (parent != null) parent.mkdirs();
            try (Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(this, w);
            }
        } catch (Exception e) {
            // Write failures are only logged, so callers cannot tell whether the file was saved.
            LOGGER.error("[Bingo] Could not write bingo.json: {}", e.toString());
        }
    }

    /** Points a tile pays, by its column's tier. */
    public long tilePoints(int column) {
        // Tier 1 pays easy and tier 2 pays medium. Every other value, including any unexpected
        // tier, pays hard.
        int tier = BingoTemplate.tierForColumn(column);
        if (tier == 1) return tilePointsEasy;
        if (tier == 2) return tilePointsMedium;
        return tilePointsHard;
    }
}
