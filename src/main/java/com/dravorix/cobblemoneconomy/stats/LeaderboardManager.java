package com.dravorix.cobblemoneconomy.stats;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.economy.EconomyManager;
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
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1299;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_4590;
import net.minecraft.class_5250;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3f;

/**
 * Manages physical leaderboard holograms.
 *
 * Each board is a text display entity floating at the position where it was
 * placed. The text is a multi-line rank table that gets refreshed every
 * 5 minutes. No ArmorStand, no name tags -- just the leaderboard text
 * floating in the world.
 *
 * Persisted to a JSON file so boards survive restarts.
 */
public class LeaderboardManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Every hologram carries this tag plus a per-board tag, which is this prefix + "_" + the board
     * id.
     */
    private static final String ENTITY_TAG = "conquest_leaderboard";
    /**
     * Must match the length of rankColors in buildText and the "Top 5" headings.
     */
    private static final int TOP_N = 5;

    private final File file;
    private Store store;

    /**
     * Gson persists these fields as they are. dimension holds the full id string that worldOf
     * matches.
     */
    public static class Board {
        public String id;          // stat id plus a counter, see nextId
        public String dimension;
        public double x, y, z;
        public float yaw;
        public float scale = 1.0f; // visual scaling factor
        public String stat;        // WeeklyStat id
        public boolean allTime = false;
        public String entityUuid;  // UUID of the living hologram entity
    }

    public static class Store {
        public List<Board> boards = new ArrayList<>();
        public int lastSeenWeek = 0;
    }

    private long tickCounter = 0;

    public LeaderboardManager(File file) {
        this.file = file;
        this.store = load();
    }

    public void register() {
        // Holograms are redrawn on start-up, but rollover is checked only on the timer.
        ServerLifecycleEvents.SERVER_STARTED.register(this::refreshAll);

        // A hologram whose board is no longer in the store (removed while its chunk was
        // unloaded) is discarded as soon as it loads.
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            var tags = entity.method_5752();
            if (!tags.contains(ENTITY_TAG)) return;
            boolean known = store.boards.stream()
                    .anyMatch(b -> tags.contains(ENTITY_TAG + "_" + b.id));
            if (!known) world.method_8503().execute(entity::method_31472);
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // 20 ticks per second × 60 × 5 gives 6000 ticks. The interval is counted in ticks, so
            // a lagging server stretches it. The first run is at tick 6000.
            if (++tickCounter % (20 * 60 * 5) != 0) return; // every 5 minutes

            // Check for weekly rollover -- play fanfare before refreshing
            checkRollover(server);
            refreshAll(server);
        });
    }

    public List<Board> boards() { return store.boards; }

    /** Create a weekly board at the player's look direction. */
    public Board addBoard(class_3222 placer, WeeklyStat stat, float scale) {
        return addBoard(placer, stat, scale, false);
    }

    /** Create a board at the player's look direction, stuck to whatever block
     *  they're pointing at. {@code allTime} switches it between the current
     *  week and the all-time tally. */
    public Board addBoard(class_3222 placer, WeeklyStat stat, float scale, boolean allTime) {
        Board board = new Board();
        // Each board gets its own id, so any number of the same kind can be placed.
        board.id = nextId(stat, allTime);
        board.dimension = placer.method_51469().method_27983().method_29177().toString();
        board.stat = stat.id();
        board.scale = scale;
        board.allTime = allTime;

        // Tracing from the eye (not the feet) is what makes this land on the
        // block actually in front of the player instead of the one they're
        // standing on.
        class_239 hit = placer.method_5745(8.0, 1.0f, false);
        class_2350 face = null;
        if (hit instanceof class_3965 blockHit
                && hit.method_17783() == class_239.class_240.field_1332) {
            face = blockHit.method_17780();
            // Not floor, not ceiling: anywhere else falls through to the
            // fixed in-air placement.
            if (!face.method_10166().method_10179()) {
                face = null;
            } else {
                class_2338 target = blockHit.method_17777();
                // A whisper off the surface, so the text doesn't z-fight the
                // block it hangs off.
                double nudge = 0.56;
                // The centre of the target block is pushed 0.56 along the face. Block x=10 with a
                // face step of +1 gives 11.06, just past the face at 11.
                board.x = target.method_10263() + 0.5 + face.method_10148() * nudge;
                board.y = target.method_10264() + 0.5;
                board.z = target.method_10260() + 0.5 + face.method_10165() * nudge;
                // Text faces out from the block face it hangs on.
                board.yaw = face.method_10144();
            }
        }
        if (face == null) {
            // Pointing at a floor, a ceiling, or into the sky: float it in
            // front of the player at eye height, facing them.
            board.x = placer.method_23317();
            board.y = placer.method_23320();
            board.z = placer.method_23321();
            board.yaw = class_3532.method_15393(placer.method_36454() + 180f);
        }

        store.boards.add(board);
        save();
        refreshAll(placer.method_5682());
        return board;
    }

    /** Flip a board to face the other way. */
    public boolean rotateBoard(MinecraftServer server, String id) {
        Board board = store.boards.stream()
                .filter(b -> id.equalsIgnoreCase(b.id))
                .findFirst().orElse(null);
        if (board == null) return false;
        board.yaw = class_3532.method_15393(board.yaw + 180f);
        save();
        refreshAll(server);
        return true;
    }

    /** Remove a board and its hologram entity. */
    public boolean removeBoard(MinecraftServer server, String id) {
        Board board = store.boards.stream()
                .filter(b -> id.equalsIgnoreCase(b.id))
                .findFirst().orElse(null);
        if (board == null) return false;

        class_3218 world = worldOf(server, board.dimension);
        // Entities are searched only when the chunk is loaded. The board record is dropped from
        // the store either way.
        if (world != null && world.method_37116(class_1923.method_8331(class_3532.method_15357(board.x) >> 4,
                class_3532.method_15357(board.z) >> 4))) {
            // Find and remove the hologram by tag
            String boardTag = ENTITY_TAG + "_" + board.id;
            class_238 box = new class_238(class_2338.method_49637(board.x, board.y, board.z)).method_1014(3.0);
            for (var e : world.method_18023(class_1299.field_42457, box,
                    en -> en.method_5752().contains(boardTag))) {
                e.method_31472();
            }
        }

        store.boards.remove(board);
        save();
        return true;
    }

    /** Stat id (with "-all" for all-time boards) plus the lowest free counter. */
    private String nextId(WeeklyStat stat, boolean allTime) {
        int n = 1;
        while (true) {
            // Weekly ids are the stat id plus n, and all-time ids are the stat id plus "-all" plus
            // n. The lowest free n is taken, so a removed board's id can be reused. The compare is
            // case-insensitive, like the lookups in rotateBoard and removeBoard.
            String candidate = (allTime ? stat.id() + "-all" : stat.id()) + n;
            if (store.boards.stream().noneMatch(b -> candidate.equalsIgnoreCase(b.id))) {
                return candidate;
            }
            n++;
        }
    }

    /* -------------------- Live refresh -------------------- */

    public void refreshAll(MinecraftServer server) {
        int week = EconomyManager.currentEpochWeek();
        for (Board board : store.boards) {
            // A board whose stat id no longer resolves is skipped but kept in the store.
            WeeklyStat stat = WeeklyStat.fromId(board.stat);
            if (stat == null) continue;

            CompletableFuture<List<String[]>> future = board.allTime
                    ? CobblemonEconomy.economy().getTopAllTimeAsync(stat.id(), TOP_N)
                    : CobblemonEconomy.economy().getTopWeeklyAsync(stat.id(), week, TOP_N);

            // The query runs off-thread, and its result is handed back to the server thread before
            // the world is touched. If the future fails, nothing runs and the hologram keeps its
            // old text.
            future.thenAccept(top -> server.execute(() -> updateHologram(server, board, stat, top)));
        }
    }

    /**
     * Detect when the week rolls over. On the first check after a new week we
     * broadcast champions of the PREVIOUS week, then save the new week number.
     */
    private void checkRollover(MinecraftServer server) {
        int week = EconomyManager.currentEpochWeek();
        // Zero means no week has been recorded yet. A file without this field also loads as zero.
        if (store.lastSeenWeek == 0) {
            // First ever run -- don't fanfare, just set the marker.
            store.lastSeenWeek = week;
            save();
            return;
        }
        if (week == store.lastSeenWeek) return;

        // Week rolled over -- announce last week's winners.
        int lastWeek = store.lastSeenWeek;
        // The new week is saved before announcing, so an error while building the message can't
        // make the fanfare repeat.
        store.lastSeenWeek = week;
        save();

        List<class_2561> lines = new ArrayList<>();
        for (WeeklyStat stat : WeeklyStat.values()) {
            // Only the single top entry of the previous week is taken per stat. Stats with no
            // entries are left out, and nothing is broadcast if all are empty.
            var top = CobblemonEconomy.economy().getTopWeekly(stat.id(), lastWeek, 1);
            if (top.isEmpty()) continue;
            lines.add(class_2561.method_43470("  " + stat.displayName() + ": ")
                    .method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(top.get(0)[0])
                            .method_27692(class_124.field_1065))
                    .method_10852(class_2561.method_43470(" (" + formatValue(stat, Long.parseLong(top.get(0)[1])) + ")")
                            .method_27692(class_124.field_1063)));
        }
        if (lines.isEmpty()) return;

        broadcast(server, class_2561.method_43470("🏆 Weekly Champions! 🏆")
                .method_27695(new class_124[]{class_124.field_1065, class_124.field_1067}));
        for (class_2561 line : lines) broadcast(server, line);
        broadcast(server, class_2561.method_43470("A new week begins — the boards are reset. Good luck!")
                .method_27692(class_124.field_1054));
    }

    private void updateHologram(MinecraftServer server, Board board, WeeklyStat stat,
                                List<String[]> top) {
        class_3218 world = worldOf(server, board.dimension);
        if (world == null) return;

        // Chunk coordinates come from the floored position: x=33.2 gives 33>>4 = 2, and x=-0.5
        // gives -1>>4 = -1.
        int chunkX = class_3532.method_15357(board.x) >> 4;
        int chunkZ = class_3532.method_15357(board.z) >> 4;
        if (!world.method_37116(class_1923.method_8331(chunkX, chunkZ))) return; // try again on a later refresh

        String boardTag = ENTITY_TAG + "_" + board.id;
        // Holograms are found by their per-board tag within the 3.0 margin around the stored
        // position. One outside that margin isn't found, and a new one is spawned.
        class_238 box = new class_238(class_2338.method_49637(board.x, board.y, board.z)).method_1014(3.0);
        List<class_8113.class_8123> found = world.method_18023(class_1299.field_42457, box,
                e -> e.method_5752().contains(boardTag));

        // Find or create the hologram entity for this board
        class_8113.class_8123 display = null;
        // The first match is kept and any extras are removed, so each board ends up with at most
        // one hologram.
        for (int i = 0; i < found.size(); i++) {
            if (i == 0) {
                display = found.get(0);
            } else {
                found.get(i).method_31472(); // remove duplicates
            }
        }

        if (display == null) {
            display = new class_8113.class_8123(class_1299.field_42457, world);
            display.method_5780(ENTITY_TAG);
            display.method_5780(boardTag);
            display.method_5808(board.x, board.y, board.z, board.yaw, 0f);
            // If the world refuses the entity, this returns before saving, so no UUID is recorded.
            if (!world.method_8649(display)) return;
            // The UUID is only recorded here. Lookups above go by tag, not by this UUID.
            board.entityUuid = display.method_5845();
            save();
        }

        // Update position, rotation, and scale
        display.method_5808(board.x, board.y, board.z, board.yaw, 0f);
        display.method_36456(board.yaw);
        display.method_48847(class_8113.class_8114.field_42406);
        display.method_48908(220);
        // Scale display (0.5 = half size, 1.0 = default, 1.5 = 1.5x)
        float scale = board.scale <= 0 ? 1f : board.scale;
        display.method_48849(new class_4590(
                null, null, new Vector3f(scale, scale, scale), null));
        display.method_48911(buildText(stat, top, board.allTime));
    }

    private class_2561 buildText(WeeklyStat stat, List<String[]> top, boolean allTime) {
        class_5250 text = class_2561.method_43470("✦ " + stat.displayName() + " ✦")
                .method_27695(new class_124[]{class_124.field_1065, class_124.field_1067});
        text.method_10852(class_2561.method_43470(allTime ? "\nAll-Time Top 5" : "\nThis Week's Top 5")
                .method_27692(class_124.field_1080));

        // With no rows the loop below adds nothing, leaving just this message between the header
        // and the footer.
        if (top.isEmpty()) {
            text.method_10852(class_2561.method_43470("\n\nNo entries yet — be the first!")
                    .method_27692(class_124.field_1063));
        }

        class_124[] rankColors = {class_124.field_1054, class_124.field_1068, class_124.field_1065,
                class_124.field_1080, class_124.field_1080};

        // rankColors has one entry per rank, so top must hold at most TOP_N (5) rows.
        for (int i = 0; i < top.size(); i++) {
            String[] row = top.get(i);
            text.method_10852(class_2561.method_43470("\n" + (i + 1) + ". ").method_27692(rankColors[i]));
            text.method_10852(class_2561.method_43470(row[0]).method_27692(class_124.field_1075));
            // row[0] is shown as the name, and row[1] must parse as a long.
            text.method_10852(class_2561.method_43470("  " + formatValue(stat, Long.parseLong(row[1]))).method_27692(class_124.field_1060));
        }

        text.method_10852(class_2561.method_43470(allTime ? "\n\nSince the server opened" : "\n\nResets weekly").method_27692(class_124.field_1063));
        return text;
    }

    public static String formatValue(WeeklyStat stat, long value) {
        if (stat == WeeklyStat.PLAYTIME_MINUTES) {
            // Values are minutes: 135 gives "2h 15m", and 45 gives "45m".
            long h = value / 60, m = value % 60;
            return h > 0 ? h + "h " + m + "m" : m + "m";
        }
        // Digits are grouped with the default locale's separator, e.g. 1234567 as "1,234,567"
        // under an English locale.
        if (stat == WeeklyStat.RICHEST) return String.format("%,d", value);
        return String.valueOf(value);
    }

    private class_3218 worldOf(MinecraftServer server, String dimensionId) {
        for (class_3218 world : server.method_3738()) {
            // This is an exact match against the full dimension id stored at placement. An unknown
            // id returns null, and that board's updates are skipped.
            if (world.method_27983().method_29177().toString().equals(dimensionId)) return world;
        }
        return null;
    }

    private void broadcast(MinecraftServer server, class_2561 text) {
        server.method_3760().method_43514(text, false);
    }

    /* -------------------- Persistence -------------------- */

    private Store load() {
        try {
            // A missing file yields an empty store without writing one. The file appears on the
            // first save.
            if (!file.exists()) return new Store();
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                Store loaded = GSON.fromJson(reader, Store.class);
                if (loaded == null) return new Store();
                // Guards against a file with no boards key, so callers can add boards without a
                // null check.
                if (loaded.boards == null) loaded.boards = new ArrayList<>();
                return loaded;
            }
        } catch (IOException e) {
            // I/O failure is rethrown unchecked, so the constructor fails. Gson's parse errors are
            // also unchecked and pass through as well.
            throw new RuntimeException("Failed to load leaderboards", e);
        }
    }

    /**
     * Write failures propagate unchecked. In addBoard, that stops the refresh that follows the
     * save.
     */
    private synchronized void save() {
        try {
            file.getParentFile().mkdirs();
            try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(store, writer);
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to save leaderboards", e);
        }
    }
}
