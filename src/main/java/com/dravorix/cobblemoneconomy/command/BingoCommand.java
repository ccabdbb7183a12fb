/*
 * Registers the /bingo command tree and turns each branch into a call on the shared bingo manager
 * from CobblemonEconomy, formatting what it returns as chat lines. The player branches resolve the
 * caller through player() and check disabled(), then open the menu, print the board, hand over the
 * held stack or list what is still needed. The two op branches, behind a level-2 requires check,
 * redraw the week's board for the running server or reload the bingo config. Each executor returns
 * 1 when something happened and 0 on a refusal, so the command result shows whether it took
 * effect.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.faction.Faction;
import com.dravorix.cobblemoneconomy.faction.bingo.BingoManager;
import com.dravorix.cobblemoneconomy.faction.bingo.BingoTile;
import com.mojang.brigadier.CommandDispatcher;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * {@code /bingo}: the Faction Board menu, {@code list} (the board as text), {@code deliver}
 * (the held stack) and {@code needs}; op {@code redraw} and {@code reload}.
 */
public final class BingoCommand {

    /** Same pattern as the board menu's drop times, in the server's zone. */
    private static final DateTimeFormatter WHEN =
        DateTimeFormatter.ofPattern("EEE HH:mm").withZone(ZoneId.systemDefault());

    /**
     * Only static registration and handlers live here, so the class is never instantiated.
     */
    private BingoCommand() {}

    /**
     * The whole tree is built in one register call; the bare /bingo executor opens the menu
     * without the disabled() check that list, deliver and needs apply first.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("bingo")
            .executes(ctx -> {
                // player() has already told a non-player source why it was refused, so a null here
                // needs only the 0 return.
                class_3222 player = player(ctx.getSource());
                if (player == null) return 0;
                CobblemonEconomy.bingo().openBoard(player);
                return 1;
            })
            .then(class_2170.method_9247("list").executes(ctx -> list(ctx.getSource())))
            .then(class_2170.method_9247("deliver").executes(ctx -> deliver(ctx.getSource())))
            .then(class_2170.method_9247("needs").executes(ctx -> needs(ctx.getSource())))
            .then(class_2170.method_9247("redraw")
                .requires(src -> src.method_9259(2))
                .executes(ctx -> {
                    // regenerate is given the server from the source, so the redraw replaces the
                    // board for everyone, not only for the op who ran it.
                    CobblemonEconomy.bingo().regenerate(ctx.getSource().method_9211());
                    ctx.getSource().method_9226(() -> class_2561.method_43470("Redrew this week's Faction Board."), true);
                    return 1;
                }))
            .then(class_2170.method_9247("reload")
                .requires(src -> src.method_9259(2))
                .executes(ctx -> {
                    CobblemonEconomy.bingo().reload();
                    ctx.getSource().method_9226(() -> class_2561.method_43470("Reloaded bingo.json."), true);
                    return 1;
                })));
    }

    /**
     * Returns the source's player or null; on null it has already sent the refusal, so callers
     * just return 0 without a message of their own.
     */
    private static class_3222 player(class_2168 source) {
        class_3222 player = source.method_44023();
        if (player == null) source.method_9213(class_2561.method_43470("Only players can use this /bingo command."));
        return player;
    }

    /**
     * Returns true when the board is off, after telling the source; list, deliver and needs call
     * it before touching the board.
     */
    private static boolean disabled(class_2168 source) {
        if (CobblemonEconomy.bingo().config().enabled) return false;
        source.method_9213(class_2561.method_43470("The Faction Board is disabled."));
        return true;
    }

    /** The board column by column: claimed tiles, open tiles with each faction's progress, locked columns. */
    private static int list(class_2168 source) {
        if (disabled(source)) return 0;
        BingoManager bingo = CobblemonEconomy.bingo();
        // The board is copied into a new list so the sort below does not reorder the manager's own
        // collection.
        List<BingoTile> tiles = new ArrayList<>(bingo.board());
        if (tiles.isEmpty()) {
            source.method_9213(class_2561.method_43470("No Faction Board has been drawn this week."));
            return 0;
        }
        // Sorting by column, then row, keeps each column's tiles together, which the header logic
        // relies on: a header prints whenever the column changes.
        tiles.sort(Comparator.comparingInt(BingoTile::column).thenComparingInt(BingoTile::row));
        // The claimed count covers every tile, including those in locked columns, and is shown
        // against the fixed BingoTile.SLOTS total.
        long claimed = tiles.stream().filter(BingoTile::claimed).count();
        send(source, "Faction Board — " + claimed + "/" + BingoTile.SLOTS + " claimed", class_124.field_1065);
        // One timestamp serves the whole listing, so every tile is judged locked or revealed
        // against the same instant.
        long now = System.currentTimeMillis();
        // -1 never matches a real column index, so the first tile always prints a header.
        int column = -1;
        for (BingoTile tile : tiles) {
            if (tile.column() != column) {
                column = tile.column();
                // Columns are shown one-based: index 0 prints as "Column 1", followed by that
                // column's per-tile points from config, e.g. 1500 shown as 1,500.
                String head = "Column " + (column + 1) + " — "
                    + String.format("%,d", bingo.config().tilePoints(column)) + " points a tile";
                // A column drops as a whole, so its first tile tells whether it is still locked.
                if (!tile.revealed(now)) head += " — drops " + WHEN.format(Instant.ofEpochMilli(tile.revealAt));
                send(source, head, class_124.field_1054);
            }
            // A locked tile prints nothing beyond its column header, so what it asks for stays
            // hidden until it drops.
            if (!tile.revealed(now)) continue;
            if (tile.claimed()) {
                send(source, "  ✔ " + tile.describe() + " — " + tile.claimedBy.fullName(), class_124.field_1080);
                continue;
            }
            // One entry per faction in Faction.values() order, each showing that faction's
            // progress against the tile's single shared target, e.g. "40/100".
            List<String> progress = new ArrayList<>();
            for (Faction f : Faction.values()) {
                progress.add(f.displayName() + " " + String.format("%,d", bingo.progress(tile, f))
                    + "/" + String.format("%,d", tile.target));
            }
            send(source, "  • " + tile.describe() + " — " + String.join(", ", progress), class_124.field_1068);
        }
        return 1;
    }

    /**
     * Sends one coloured line to the source; all listing output passes false, while the op actions
     * above pass true.
     */
    private static void send(class_2168 source, String text, class_124 colour) {
        source.method_9226(() -> class_2561.method_43470(text).method_27692(colour), false);
    }

    /** Hands the held stack to the board; only what open deliver tiles still need is taken. */
    private static int deliver(class_2168 source) {
        // Checks run in order (player, enabled, faction membership, non-empty hand) and each
        // refusal returns 0 before anything reaches the board.
        class_3222 player = player(source);
        if (player == null || disabled(source)) return 0;
        if (CobblemonEconomy.factions().of(player) == null) {
            source.method_9213(class_2561.method_43470("Pledge to a faction first — /faction join."));
            return 0;
        }
        class_1799 held = player.method_6047();
        if (held.method_7960()) {
            source.method_9213(class_2561.method_43470("Hold the items you want to deliver."));
            return 0;
        }
        // The held item's registry id is turned into a string and passed to the manager with the
        // full stack count.
        String itemId = class_7923.field_41178.method_10221(held.method_7909()).toString();
        String name = held.method_7964().getString();
        // deliver returns how many items were actually taken, which can be fewer than the stack
        // holds; holding 64 when open tiles need 20 takes 20, and 44 stay in hand.
        long taken = CobblemonEconomy.bingo().deliver(player, itemId, held.method_7947());
        if (taken <= 0) {
            source.method_9213(class_2561.method_43470("No open board tile needs " + name + " right now."));
            return 0;
        }
        // The stack shrinks only after the manager has accepted items, and only by the taken
        // amount.
        held.method_7934((int) taken);
        player.method_7353(class_2561.method_43470("Delivered " + taken + "x " + name + " to the Faction Board.")
            .method_27692(class_124.field_1060), false);
        return 1;
    }

    /** What the player's faction's open deliver tiles still ask for. */
    private static int needs(class_2168 source) {
        class_3222 player = player(source);
        if (player == null || disabled(source)) return 0;
        Faction faction = CobblemonEconomy.factions().of(player);
        if (faction == null) {
            source.method_9213(class_2561.method_43470("Pledge to a faction first — /faction join."));
            return 0;
        }
        // Maps each still-needed item to its remaining count for this faction; an empty map still
        // counts as a successful answer.
        Map<String, Long> open = CobblemonEconomy.bingo().openDeliveries(faction);
        if (open.isEmpty()) {
            send(source, "No open delivery tiles for " + faction.fullName() + " right now.", class_124.field_1080);
            return 1;
        }
        send(source, faction.fullName() + " still needs:", class_124.field_1065);
        // Each entry prints as e.g. "  1,250x " followed by the item key, in the map's own
        // iteration order.
        for (Map.Entry<String, Long> e : open.entrySet()) {
            send(source, "  " + String.format("%,d", e.getValue()) + "x " + e.getKey(), class_124.field_1068);
        }
        send(source, "Hold them and run /bingo deliver.", class_124.field_1080);
        return 1;
    }
}
