/*
 * Draws a weekly board of 36 tiles (nine columns by four rows) and turns gameplay events into
 * per-faction progress on them. At server start, and again on every 1200th server tick,
 * ensureBoard draws and stores the week's board if the economy store has none and loads it into a
 * cache keyed by week. On those tick checks, announceNewReveals also broadcasts each column whose
 * reveal time has passed. The record, recordTyped, recordSpecies and deliver methods add progress
 * through the store and call claim when a faction's total reaches a tile's target. claim then asks
 * the store for the slot, awards points and Crests, and checks whether a column or row is
 * finished. openBoard renders the cached tiles as item icons in a chest view that players cannot
 * change.
 */
package com.dravorix.cobblemoneconomy.faction.bingo;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.faction.Faction;
import com.dravorix.cobblemoneconomy.faction.FactionManager;

import java.io.File;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Generates each week's Faction Board, accumulates progress from gameplay, and
 * claims tiles when a faction finishes them.
 *
 * <p>A tile is claimed by the first faction to finish it. From that moment the
 * tile is locked, while every faction on the server can still see how far each
 * faction got on the tiles that are still open.</p>
 */
public class BingoManager {

    /**
     * 1200 ticks between board checks, which is one minute at the standard 20 ticks per second.
     */
    private static final int CHECK_INTERVAL_TICKS = 20 * 60;

    private final File configFile;
    private BingoConfig config;
    private final FactionManager factions;
    /**
     * Week number the cached tiles belong to; -1 forces the next board() call to read the store.
     */
    private int cachedWeek = -1;
    /**
     * An empty list also counts as not loaded, so a week with no stored tiles is re-read on every
     * board() call.
     */
    private List<BingoTile> cachedBoard = new ArrayList<>();
    /** Highest column already announced, so each reveal is said once. */
    private int announcedThrough = -1;
    /**
     * Counts end-of-tick events since register; only the multiples of CHECK_INTERVAL_TICKS do any
     * work.
     */
    private long tickCounter = 0;

    public BingoManager(File configFile, FactionManager factions) {
        this.configFile = configFile;
        this.factions = factions;
        this.config = BingoConfig.load(configFile);
    }

    public void register() {
        // Passing true keeps a board drawn at start-up from being broadcast.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> ensureBoard(server, true));

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            tickCounter++;
            if (tickCounter % CHECK_INTERVAL_TICKS != 0) return;
            ensureBoard(server, false);
            announceNewReveals(server);
        });
    }

    public BingoConfig config() {
        return config;
    }

    public void reload() {
        this.config = BingoConfig.load(configFile);
        // Only the cache is reset, so the next board() or ensureBoard call reads the stored tiles
        // again; the stored board is not redrawn.
        this.cachedWeek = -1;
        this.cachedBoard = new ArrayList<>();
    }

    /** Draws this week's board if one does not exist yet. Safe to call often. */
    public synchronized void ensureBoard(MinecraftServer server, boolean quiet) {
        // When disabled, nothing is drawn or loaded and announcedThrough keeps its last value.
        if (!config.enabled) return;
        int week = FactionManager.currentWeek();
        if (week == cachedWeek && !cachedBoard.isEmpty()) return;

        // The store decides whether the week already has a board, so a board drawn before a
        // restart is reused rather than drawn again.
        if (!CobblemonEconomy.economy().hasBingoBoard(week)) {
            generate(week);
            if (!quiet) {
                broadcast(server, class_2561.method_43470("A new Faction Board has been drawn for the week!")
                        .method_27692(class_124.field_1065));
            }
        }
        // Loading after generate reads back the rows just inserted, so the cache holds exactly
        // what the store holds.
        loadBoard(week);
        // A restart must not replay reveals that already went out.
        announcedThrough = highestRevealedColumn(System.currentTimeMillis());
    }

    /** Discards and redraws the current week's board. */
    public synchronized void regenerate(MinecraftServer server) {
        int week = FactionManager.currentWeek();
        // The week's stored data is cleared through the store before the new draw, and the cache
        // is emptied so that no old tile survives in memory.
        CobblemonEconomy.economy().clearBingoWeek(week);
        cachedWeek = -1;
        cachedBoard = new ArrayList<>();
        generate(week);
        loadBoard(week);
        // Columns already open under the new schedule are marked as announced, so the next tick
        // check does not broadcast them again.
        announcedThrough = highestRevealedColumn(System.currentTimeMillis());
        broadcast(server, class_2561.method_43470("The Faction Board has been redrawn.")
                .method_27692(class_124.field_1065));
    }

    private void generate(int week) {
        Random rng = new SecureRandom();
        List<BingoTemplate> pool = BingoTemplate.defaults();
        long[] revealTimes = revealSchedule(week);

        // Each of the nine columns draws from the templates of that column's tier; four rows per
        // column give 36 tiles, which matches the screen's SIZE.
        for (int column = 0; column < 9; column++) {
            int tier = BingoTemplate.tierForColumn(column);
            List<BingoTemplate> tierPool = new ArrayList<>();
            for (BingoTemplate t : pool) {
                if (t.tier == tier) tierPool.add(t);
            }
            // When tierPool is replaced by pool, the shuffle reorders pool itself. That only
            // changes the order in which later columns filter it, and those columns are shuffled
            // anyway.
            if (tierPool.isEmpty()) tierPool = pool; // fail open: never an empty column
            Collections.shuffle(tierPool, rng);

            for (int row = 0; row < 4; row++) {
                // The index wraps when a tier has fewer than four templates: with two templates,
                // rows 0 to 3 take indices 0, 1, 0, 1. Each repeat still rolls its own target and
                // parameter.
                BingoTemplate template = tierPool.get(row % tierPool.size());
                long target = scaleTarget(template.rollTarget(rng));
                CobblemonEconomy.economy().insertBingoTile(week, BingoTile.slotAt(column, row),
                        template.id, template.task.name(), template.rollParam(rng), target,
                        revealTimes[column]);
            }
        }
        CobblemonEconomy.LOGGER.info("[Bingo] drew a new {}-tile board for week {}", 9 * 4, week);
    }

    /**
     * Reveal moment per column: an opening block of columns at the start of the
     * week, then one further column per day at the configured hour.
     */
    private long[] revealSchedule(int week) {
        long[] out = new long[9];
        ZoneId zone = ZoneId.systemDefault();
        // Week numbers count whole 7-day blocks from the epoch, so week 1 starts at 604,800,000
        // ms. Casting week to long before multiplying keeps large weeks from overflowing int.
        long weekStartMillis = (long) week * 7 * 24 * 60 * 60 * 1000L;
        // That instant's UTC date is the week's Thursday; its columns open at that date's times in
        // the server's default zone.
        LocalDate weekStart = LocalDateTime
                .ofInstant(Instant.ofEpochMilli(weekStartMillis), java.time.ZoneOffset.UTC)
                .toLocalDate();

        // Clamped to 1..9, so a setting of 0 still opens column 0 at once and a setting of 12
        // opens all nine columns.
        int open = Math.max(1, Math.min(9, config.columnsOpenAtWeekStart));
        // Midnight of the start date in the server's zone, which can differ by hours from the UTC
        // instant the week number marks.
        long openAt = weekStart.atStartOfDay(zone).toInstant().toEpochMilli();
        for (int c = 0; c < open; c++) out[c] = openAt;
        for (int c = open; c < 9; c++) {
            // With open=3 and hour 18, column 3 opens at 18:00 on the start date, column 4 a day
            // later, and column 8 on day 5. floorMod maps an hour of 25 to 1 and -1 to 23.
            out[c] = weekStart.plusDays(c - open).atTime(Math.floorMod(config.dailyRevealHour, 24), 0)
                    .atZone(zone).toInstant().toEpochMilli();
        }
        return out;
    }

    /**
     * Scales a rolled target by average faction size over the baseline, clamped to the configured
     * multipliers. For example, members 6, 4 and 2 give an average of 4; a baseline of 2 then
     * gives a multiplier of 2.0 unless the maximum is lower. The result is rounded and never below
     * 1.
     */
    private long scaleTarget(long base) {
        if (!config.scaleTargetsToFactionSize) return base;
        int baseline = Math.max(1, config.targetBaselineFactionSize);
        int total = 0;
        for (Faction f : Faction.values()) {
            total += factions.memberCounts().getOrDefault(f, 0);
        }
        double avg = (double) total / Faction.values().length;
        // With no members in any faction the average is 0, and the rolled target is kept unscaled.
        if (avg <= 0) return base;
        double mult = Math.max(config.targetMultiplierMin,
                Math.min(config.targetMultiplierMax, avg / baseline));
        return Math.max(1L, Math.round(base * mult));
    }

    /**
     * Store rows are string arrays in the order slot, template id, task id, param, target, reveal
     * time, claiming faction id and claim time. Each numeric field must parse or the load throws.
     * Rows whose task id gives no task are dropped, so the cache can hold fewer than 36 tiles.
     */
    private void loadBoard(int week) {
        List<BingoTile> tiles = new ArrayList<>();
        for (String[] row : CobblemonEconomy.economy().getBingoBoard(week)) {
            BingoTile t = new BingoTile();
            t.slot = Integer.parseInt(row[0]);
            t.templateId = row[1];
            t.task = BingoTask.fromId(row[2]);
            t.param = row[3];
            t.target = Long.parseLong(row[4]);
            t.revealAt = Long.parseLong(row[5]);
            t.claimedBy = Faction.fromId(row[6]);
            t.claimedAt = Long.parseLong(row[7]);
            if (t.task != null) tiles.add(t);
        }
        this.cachedBoard = tiles;
        this.cachedWeek = week;
    }

    public List<BingoTile> board() {
        int week = FactionManager.currentWeek();
        // Reloads when the week has rolled over since the last load, but never draws; drawing a
        // new week is left to ensureBoard.
        if (week != cachedWeek || cachedBoard.isEmpty()) loadBoard(week);
        return cachedBoard;
    }

    public BingoTile tileAt(int slot) {
        // Linear scan of the cached tiles; returns null for a slot that has no tile.
        for (BingoTile t : board()) if (t.slot == slot) return t;
        return null;
    }

    public long progress(BingoTile tile, Faction faction) {
        return CobblemonEconomy.economy().getBingoProgress(
                FactionManager.currentWeek(), tile.slot, faction.id());
    }

    /** Highest column any tile belongs to that has already dropped. */
    public int highestRevealedColumn(long now) {
        // Starts at -1, which is returned when nothing is revealed yet; that lets
        // announceNewReveals begin at column 0.
        int highest = -1;
        for (BingoTile t : board()) {
            if (t.revealed(now) && t.column() > highest) highest = t.column();
        }
        return highest;
    }

    /**
     * Applies an event's progress to every tile it helps complete, for the
     * event's own faction only.
     */
    public void record(class_3222 player, BingoTask task, long delta) {
        if (!config.enabled || delta <= 0) return;
        Faction faction = factions.of(player);
        if (faction == null) return;

        MinecraftServer server = player.method_5682();
        long now = System.currentTimeMillis();
        int week = FactionManager.currentWeek();

        for (BingoTile tile : board()) {
            // Once a tile is claimed it stops counting, so every other faction's progress on it
            // freezes at its last value.
            if (tile.task != task || tile.claimed()) continue;
            if (config.countOnlyAfterReveal && !tile.revealed(now)) continue;
            // Typed tasks take a parameter and are routed through their own
            // recorder so that a goal of "Fire" is never filled by Water.
            if (tile.task == BingoTask.CATCH_TYPE) continue;

            long total = CobblemonEconomy.economy().addBingoProgress(
                    week, tile.slot, faction.id(), delta);
            // The store returns the running total after the add. The loop carries on after a
            // claim, so one event can feed, and even finish, several tiles of the same task.
            if (total >= tile.target) claim(server, player, tile, faction, week, now);
        }
    }

    /**
     * Delivery points: hand the server items and the deliver tiles naming them
     * fill up. Returns how many of the offered items were taken.
     */
    public long deliver(class_3222 player, String itemId, long offered) {
        if (!config.enabled || itemId == null || offered <= 0) return 0;
        Faction faction = factions.of(player);
        if (faction == null) return 0;

        MinecraftServer server = player.method_5682();
        long now = System.currentTimeMillis();
        int week = FactionManager.currentWeek();
        long taken = 0;

        for (BingoTile tile : board()) {
            // Stops once the offer is used up, so items are spread over matching tiles in board
            // order rather than counted again for each tile.
            if (taken >= offered) break;
            if (tile.task != BingoTask.DELIVER || tile.claimed()) continue;
            if (config.countOnlyAfterReveal && !tile.revealed(now)) continue;
            if (tile.param == null || !tile.param.equalsIgnoreCase(itemId)) continue;

            long already = CobblemonEconomy.economy().bingoProgress(
                    week, tile.slot, faction.id());
            // Takes only what this faction still needs: with 64 offered, 10 already taken, a
            // target of 50 and 30 already delivered, wanted is min(54, 20) = 20.
            long wanted = Math.min(offered - taken, Math.max(0, tile.target - already));
            if (wanted <= 0) continue;

            long total = CobblemonEconomy.economy().addBingoProgress(
                    week, tile.slot, faction.id(), wanted);
            taken += wanted;
            if (total >= tile.target) claim(server, player, tile, faction, week, now);
        }
        return taken;
    }

    /**
     * What the deliver tiles of one faction are still asking for, keyed by item
     * id.
     */
    public Map<String, Long> openDeliveries(Faction faction) {
        // A LinkedHashMap keeps entries in board order.
        Map<String, Long> out = new LinkedHashMap<>();
        if (faction == null) return out;
        long now = System.currentTimeMillis();
        int week = FactionManager.currentWeek();
        for (BingoTile tile : board()) {
            if (tile.task != BingoTask.DELIVER || tile.claimed()) continue;
            if (config.countOnlyAfterReveal && !tile.revealed(now)) continue;
            if (tile.param == null) continue;
            long already = CobblemonEconomy.economy().bingoProgress(
                    week, tile.slot, faction.id());
            long left = tile.target - already;
            if (left <= 0) continue;
            // Two open tiles that ask for the same item are added together: 20 left plus 15 left
            // gives one entry of 35.
            out.merge(tile.param, left, Long::sum);
        }
        return out;
    }

    /**
     * Counts progress toward catch-type tiles whose parameter names the given
     * type (case-insensitive).
     */
    public void recordTyped(class_3222 player, String type, long delta) {
        if (!config.enabled || type == null || delta <= 0) return;
        Faction faction = factions.of(player);
        if (faction == null) return;

        MinecraftServer server = player.method_5682();
        long now = System.currentTimeMillis();
        int week = FactionManager.currentWeek();

        for (BingoTile tile : board()) {
            if (tile.task != BingoTask.CATCH_TYPE || tile.claimed()) continue;
            if (config.countOnlyAfterReveal && !tile.revealed(now)) continue;
            // Because the comparison ignores case, a tile stored as fire matches an event that
            // reports Fire.
            if (tile.param == null || !tile.param.equalsIgnoreCase(type)) continue;

            long total = CobblemonEconomy.economy().addBingoProgress(
                    week, tile.slot, faction.id(), delta);
            if (total >= tile.target) claim(server, player, tile, faction, week, now);
        }
    }

    /**
     * Counts catches of one named species toward "catch N of X" tiles; the
     * species must match the tile's parameter, ignoring case.
     */
    public void recordSpecies(class_3222 player, String species, long delta) {
        if (!config.enabled || species == null || delta <= 0) return;
        Faction faction = factions.of(player);
        if (faction == null) return;

        MinecraftServer server = player.method_5682();
        long now = System.currentTimeMillis();
        int week = FactionManager.currentWeek();

        for (BingoTile tile : board()) {
            if (tile.task != BingoTask.CATCH_SPECIES || tile.claimed()) continue;
            if (config.countOnlyAfterReveal && !tile.revealed(now)) continue;
            // Same matching as recordTyped, but against the species name.
            if (tile.param == null || !tile.param.equalsIgnoreCase(species)) continue;

            long total = CobblemonEconomy.economy().addBingoProgress(
                    week, tile.slot, faction.id(), delta);
            if (total >= tile.target) claim(server, player, tile, faction, week, now);
        }
    }

    private void claim(MinecraftServer server, class_3222 player, BingoTile tile,
                       Faction faction, int week, long now) {
        // When the store refuses the claim, the method returns before touching the cached tile, so
        // no points, Crests or broadcast are handed out a second time.
        if (!CobblemonEconomy.economy().claimBingoTile(week, tile.slot, faction.id(), now)) {
            return; // the tile was already claimed
        }
        // Marking the cached tile as well makes claimed() true for later events without a reload.
        tile.claimedBy = faction;
        tile.claimedAt = now;

        long points = config.tilePoints(tile.column());
        factions.awardFaction(faction, points, "bingo-tile");

        broadcast(server, class_2561.method_43470(faction.fullName()
                        + " claimed a Faction Board tile — ").method_27692(faction.colour())
                .method_10852(class_2561.method_43470(tile.describe()).method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470("  (+" + String.format("%,d", points) + ")")
                        .method_27692(class_124.field_1080)));
        // Crests go only to the player whose event finished the tile, while the points go to the
        // whole faction.
        payCrests(player, config.tileCrests, "for claiming a board tile");

        long bonus = 0;
        // A column needs every cached tile in it claimed by this faction, and likewise a row. One
        // claim can finish both and earn both bonuses, paid together with a single announcement.
        if (columnComplete(tile.column(), faction)) bonus += config.columnBonus;
        if (rowComplete(tile.row(), faction)) bonus += config.rowBonus;
        if (bonus > 0) {
            factions.awardFaction(faction, bonus, "bingo-line");
            broadcast(server, class_2561.method_43470("★ " + faction.fullName()
                            + " completed a line! +" + String.format("%,d", bonus))
                    .method_27695(class_124.field_1065, class_124.field_1067));
            payCrests(player, config.lineCrests, "for completing a line");
        }
    }

    private void payCrests(class_3222 player, long amount, String why) {
        // A zero or negative amount and a null player both skip the payment and the message.
        if (amount <= 0 || player == null) return;
        CobblemonEconomy.economy().awardCrests(player.method_5667(), player.method_7334().getName(), amount);
        player.method_7353(class_2561.method_43470("+" + amount + " Crests " + why + ".")
                .method_27692(class_124.field_1075), false);
    }

    private boolean columnComplete(int column, Faction faction) {
        for (BingoTile t : board()) {
            if (t.column() == column && t.claimedBy != faction) return false;
        }
        return true;
    }

    private boolean rowComplete(int row, Faction faction) {
        for (BingoTile t : board()) {
            if (t.row() == row && t.claimedBy != faction) return false;
        }
        return true;
    }

    // ── Board GUI ────────────────────────────────────────────────────────────

    public void openBoard(class_3222 player) {
        if (!config.enabled) {
            player.method_7353(class_2561.method_43470("The Faction Board is disabled.")
                    .method_27692(class_124.field_1061), false);
            return;
        }
        // Icons are built once, when the screen opens, so the view is a snapshot that does not
        // update while it stays open.
        BingoScreenHandler.OpenData data = new BingoScreenHandler.OpenData();
        Faction mine = factions.of(player);
        long now = System.currentTimeMillis();

        for (BingoTile tile : board()) {
            // Slots outside the 36-cell inventory are skipped rather than written.
            if (tile.slot < 0 || tile.slot >= BingoScreenHandler.SIZE) continue;
            data.inventory.method_5447(tile.slot, icon(tile, mine, now));
        }

        player.method_17355(new class_3908() {
            // Claimed tiles are counted against SIZE, 36, not against the number of tiles loaded.
            public class_2561 method_5476() {
                int claimed = 0;
                for (BingoTile t : BingoManager.this.board()) if (t.claimed()) claimed++;
                return class_2561.method_43470("Faction Board — " + claimed + "/" + BingoScreenHandler.SIZE + " claimed");
            }

            public class_1703 createMenu(int syncId, class_1661 inv, class_1657 p) {
                return new BingoScreenHandler(syncId, inv, data);
            }
        });
    }

    private class_1799 icon(BingoTile tile, Faction viewer, long now) {
        // Tiles not yet revealed show a locked icon with their column and drop time, and no task.
        if (!tile.revealed(now)) {
            // The slot is known from the start, the task is not.
            class_1799 locked = new class_1799(class_1802.field_8871);
            locked.method_57379(class_9334.field_49631, class_2561.method_43470("Locked")
                    .method_27692(class_124.field_1063)
                    .method_27694(style -> style.method_10978(false)));
            locked.method_57379(class_9334.field_49632, new class_9290(List.of(
                    plain("Column " + (tile.column() + 1) + " of 9", class_124.field_1080),
                    plain("Drops " + WHEN.format(Instant.ofEpochMilli(tile.revealAt)),
                            class_124.field_1054),
                    plain("The slot is known; the task is not.", class_124.field_1063))));
            return locked;
        }

        // Claimed tiles use the claiming faction's item; open tiles use the task's item or the
        // delivery item.
        class_1799 stack = tile.claimed()
                ? claimedItem(tile.claimedBy)
                : new class_1799(tileItem(tile));

        List<class_2561> lore = new ArrayList<>();
        if (tile.claimed()) {
            stack.method_57379(class_9334.field_49631,
                    class_2561.method_43470(tile.describe())
                            .method_27695(class_124.field_1080, class_124.field_1055)
                            .method_27694(style -> style.method_10978(false)));
            lore.add(plain("Claimed by " + tile.claimedBy.fullName(), tile.claimedBy.colour()));
            lore.add(plain("Worth " + String.format("%,d", config.tilePoints(tile.column())) + " points",
                    class_124.field_1063));
            return finish(stack, lore);
        }

        stack.method_57379(class_9334.field_49631, class_2561.method_43470(tile.describe())
                .method_27692(class_124.field_1068)
                .method_27694(style -> style.method_10978(false)));
        lore.add(plain("Contested — first faction to finish takes it", class_124.field_1065));
        lore.add(class_2561.method_43473());

        // Every faction's progress is listed, not just the viewer's own; the viewer's line is
        // coloured differently from the others.
        int week = FactionManager.currentWeek();
        for (Faction f : Faction.values()) {
            long have = CobblemonEconomy.economy().getBingoProgress(week, tile.slot, f.id());
            String bar = progressBar(have, tile.target);
            lore.add(class_2561.method_43470("")
                    .method_10852(class_2561.method_43470(f.displayName() + " ").method_27692(f.colour()))
                    .method_10852(class_2561.method_43470(bar + " " + String.format("%,d", have) + "/"
                                    + String.format("%,d", tile.target))
                            .method_27692(f == viewer ? class_124.field_1068 : class_124.field_1080))
                    .method_27694(style -> style.method_10978(false)));
        }
        lore.add(class_2561.method_43473());
        lore.add(plain(String.format("%,d", config.tilePoints(tile.column())) + " points to the winner",
                class_124.field_1063));
        return finish(stack, lore);
    }

    private class_1799 finish(class_1799 stack, List<class_2561> lore) {
        stack.method_57379(class_9334.field_49632, new class_9290(lore));
        return stack;
    }

    private static class_2561 plain(String text, class_124 colour) {
        return class_2561.method_43470(text).method_27692(colour).method_27694(style -> style.method_10978(false));
    }

    /**
     * Day name and 24-hour time in the server's zone and default locale; an English locale shows,
     * for example, Fri 18:00.
     */
    private static final DateTimeFormatter WHEN =
            DateTimeFormatter.ofPattern("EEE HH:mm")
                    .withZone(ZoneId.systemDefault());

    /** A ten-cell bar: filled cells are this tile's actual progress. */
    private static String progressBar(long have, long target) {
        // For 37 of 50, 370/50 gives 7 bars and 3 dots. Progress past the target still caps at 10
        // bars, and a target of 0 or less shows a full bar.
        int filled = target <= 0 ? 10 : (int) Math.min(10, (have * 10) / target);
        return "|".repeat(Math.max(0, filled)) + "·".repeat(Math.max(0, 10 - filled));
    }

    private class_1799 claimedItem(Faction faction) {
        // The switch expression has no default, so it must list every faction constant.
        return switch (faction) {
            case INFERNO -> new class_1799(class_1802.field_8197);
            case TEMPEST -> new class_1799(class_1802.field_8686);
            case GLACIER -> new class_1799(class_1802.field_8364);
        };
    }

    private class_1792 tileItem(BingoTile tile) {
        // A delivery tile shows the item it asks for.
        if (tile.task == BingoTask.DELIVER && tile.param != null) {
            // A param that does not parse gives null, and an id the registry lacks yields the item
            // compared against below; both cases fall back to the task's icon.
            class_2960 id = class_2960.method_12829(tile.param);
            if (id != null) {
                class_1792 item = class_7923.field_41178.method_10223(id);
                if (item != class_1802.field_8162) return item;
            }
        }
        return taskItem(tile.task);
    }

    private class_1792 taskItem(BingoTask task) {
        // Like claimedItem, this switch must list every task constant because it has no default.
        return switch (task) {
            case CATCH -> class_1802.field_8543;
            case CATCH_SHINY -> class_1802.field_8137;
            case CATCH_TYPE -> class_1802.field_8634;
            case BATTLE_WIN -> class_1802.field_8371;
            case TRAINER_WIN -> class_1802.field_8845;
            case PVP_WIN -> class_1802.field_8802;
            case MOB_KILL -> class_1802.field_8511;
            case EGG_HATCH -> class_1802.field_8803;
            case GYM_WIN -> class_1802.field_8695;
            case RAID_CLEAR -> class_1802.field_8791;
            case SAFARI_TRIP -> class_1802.field_8895;
            case PLAYTIME -> class_1802.field_8557;
            case DELIVER -> class_1802.field_8239;
            case CATCH_SPECIES -> class_1802.field_8448;
        };
    }

    private void announceNewReveals(MinecraftServer server) {
        if (!config.enabled || !config.announceReveals) return;
        // Reveal times are compared against the wall clock, so a column opens at the first tick
        // check after its time, up to one interval late.
        int highest = highestRevealedColumn(System.currentTimeMillis());
        if (highest <= announcedThrough) return;
        // Each newly opened column is announced in turn, so if two columns opened between checks,
        // both get a message.
        for (int c = announcedThrough + 1; c <= highest; c++) {
            final int column = c;
            broadcast(server, class_2561.method_43470("⚔ Faction Board: column "
                            + (column + 1) + " of 9 has dropped — 4 new objectives are live. /bingo")
                    .method_27692(class_124.field_1065));
        }
        // Advancing the mark stops the same columns from being announced again until ensureBoard
        // or regenerate resets it.
        announcedThrough = highest;
    }

    private void broadcast(MinecraftServer server, class_2561 text) {
        if (server == null) return;
        // Sends the message to every player on the server's player list; a null server is skipped
        // above.
        server.method_3760().method_43514(text, false);
    }
}
