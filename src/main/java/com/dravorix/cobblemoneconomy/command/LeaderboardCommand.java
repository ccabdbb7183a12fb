/*
 * Registers /leaderboard, which prints top-ten tables for a WeeklyStat, either for the current
 * week or for all time, plus an admin board branch that places, rotates, removes and lists
 * hologram boards through LeaderboardManager. Stat arguments are free words checked by
 * WeeklyStat.fromId, with suggestions built from every WeeklyStat id and an error listing those
 * ids when the lookup returns null. The table paths query the economy asynchronously and print
 * rows once the future completes, on the executor returned by the source. Board placement needs an
 * in-game player, whom the manager receives to place the board.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.economy.EconomyManager;
import com.dravorix.cobblemoneconomy.stats.LeaderboardManager;
import com.dravorix.cobblemoneconomy.stats.WeeklyStat;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** /leaderboard — top tables and hologram boards. */
public class LeaderboardCommand {

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("leaderboard")
                .executes(ctx -> showTop(ctx.getSource(), WeeklyStat.CAUGHT))
                .then(class_2170.method_9244("stat", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            // Suggestions are only hints and the word parser accepts anything, so
                            // every executes block must still handle an unknown id returned as
                            // null.
                            for (WeeklyStat s : WeeklyStat.values()) builder.suggest(s.id());
                            return builder.buildFuture();
                        })
                        .executes(ctx -> {
                            WeeklyStat stat = WeeklyStat.fromId(StringArgumentType.getString(ctx, "stat"));
                            if (stat == null) {
                                ctx.getSource().method_9213(class_2561.method_43470("Unknown stat. Try: " + statList()));
                                return 0;
                            }
                            return showTop(ctx.getSource(), stat);
                        }))
                .then(class_2170.method_9247("alltime")
                        .executes(ctx -> showAllTime(ctx.getSource(), WeeklyStat.PLAYTIME_MINUTES))
                        .then(class_2170.method_9244("stat", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    for (WeeklyStat s : WeeklyStat.values()) builder.suggest(s.id());
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> {
                                    WeeklyStat stat = WeeklyStat.fromId(StringArgumentType.getString(ctx, "stat"));
                                    if (stat == null) {
                                        ctx.getSource().method_9213(class_2561.method_43470("Unknown stat. Try: " + statList()));
                                        return 0;
                                    }
                                    return showAllTime(ctx.getSource(), stat);
                                })))
                .then(class_2170.method_9247("refresh")
                        .requires(src -> src.method_9259(2))
                        .executes(ctx -> {
                            CobblemonEconomy.leaderboards().refreshAll(ctx.getSource().method_9211());
                            ctx.getSource().method_9226(() -> class_2561.method_43470("Leaderboard holograms refreshed."), true);
                            return 1;
                        }))
                .then(class_2170.method_9247("board")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9247("add")
                                .then(class_2170.method_9244("stat", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            for (WeeklyStat s : WeeklyStat.values()) builder.suggest(s.id());
                                            return builder.buildFuture();
                                        })
                                        // defaults: scale 1.0, weekly
                                        .executes(ctx -> addBoard(ctx.getSource(), StringArgumentType.getString(ctx, "stat"), 1f, false))
                                        .then(class_2170.method_9247("alltime")
                                                .executes(ctx -> addBoard(ctx.getSource(), StringArgumentType.getString(ctx, "stat"), 1f, true)))
                                        .then(class_2170.method_9244("scale", FloatArgumentType.floatArg(0.25f, 10f))
                                                .executes(ctx -> addBoard(ctx.getSource(), StringArgumentType.getString(ctx, "stat"),
                                                        FloatArgumentType.getFloat(ctx, "scale"), false))
                                                .then(class_2170.method_9247("alltime")
                                                        .executes(ctx -> addBoard(ctx.getSource(), StringArgumentType.getString(ctx, "stat"),
                                                                FloatArgumentType.getFloat(ctx, "scale"), true))))))
                        .then(class_2170.method_9247("rotate")
                                .then(class_2170.method_9244("id", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // Id suggestions are read from the manager's current
                                            // boards on each request, so they follow boards added
                                            // or removed since registration.
                                            for (LeaderboardManager.Board b : CobblemonEconomy.leaderboards().boards()) builder.suggest(b.id);
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> {
                                            String id = StringArgumentType.getString(ctx, "id");
                                            // A false result from rotateBoard means no board has
                                            // that id and becomes an error with result 0;
                                            // removeBoard below is handled the same way.
                                            if (CobblemonEconomy.leaderboards().rotateBoard(ctx.getSource().method_9211(), id)) {
                                                ctx.getSource().method_9226(() -> class_2561.method_43470("Rotated leaderboard '" + id + "' 180°."), true);
                                                return 1;
                                            }
                                            ctx.getSource().method_9213(class_2561.method_43470("No leaderboard with id '" + id + "'."));
                                            return 0;
                                        })))
                        .then(class_2170.method_9247("remove")
                                .then(class_2170.method_9244("id", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            for (LeaderboardManager.Board b : CobblemonEconomy.leaderboards().boards()) builder.suggest(b.id);
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> {
                                            String id = StringArgumentType.getString(ctx, "id");
                                            boolean removed = CobblemonEconomy.leaderboards().removeBoard(ctx.getSource().method_9211(), id);
                                            if (removed) {
                                                ctx.getSource().method_9226(() -> class_2561.method_43470("Removed leaderboard '" + id + "'."), true);
                                                return 1;
                                            }
                                            ctx.getSource().method_9213(class_2561.method_43470("No leaderboard with id '" + id + "'."));
                                            return 0;
                                        })))
                        .then(class_2170.method_9247("list").executes(ctx -> {
                            List<LeaderboardManager.Board> boards = CobblemonEconomy.leaderboards().boards();
                            // An empty list is not treated as a failure: it prints a notice and
                            // still returns 1.
                            if (boards.isEmpty()) {
                                ctx.getSource().method_9226(() -> class_2561.method_43470("No leaderboard boards placed yet."), false);
                                return 1;
                            }
                            for (LeaderboardManager.Board b : boards) {
                                // Coordinates are cast to int, which truncates toward zero, so x =
                                // -12.7 prints as -12, not -13.
                                ctx.getSource().method_9226(() -> class_2561.method_43470(" • " + b.id + " — " + b.stat + " @ "
                                        + (int) b.x + "," + (int) b.y + "," + (int) b.z + " in " + b.dimension), false);
                            }
                            return 1;
                        }))));
    }

    /**
     * Shared by all four add forms, it checks the player first and the stat second, so a console
     * run with a bad stat reports the player error. Only then does it ask the manager to create
     * the board for the player, and it echoes the generated id so it can be passed to rotate.
     */
    private static int addBoard(class_2168 source, String statId, float scale, boolean allTime) {
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("Run this in-game, looking at the wall the board should mount on."));
            return 0;
        }
        WeeklyStat stat = WeeklyStat.fromId(statId);
        if (stat == null) {
            source.method_9213(class_2561.method_43470("Unknown stat. Try: " + statList()));
            return 0;
        }
        // The manager builds the board and assigns its id. The message reads board.id and picks
        // the ALL-TIME or weekly label from allTime.
        LeaderboardManager.Board board = CobblemonEconomy.leaderboards().addBoard(player, stat, scale, allTime);
        source.method_9226(() -> class_2561.method_43470("Placed " + (allTime ? "ALL-TIME" : "weekly") + " leaderboard '" + board.id
                + "' (" + stat.displayName() + ", scale " + scale + "). If it faces the wrong way: "
                + "/leaderboard board rotate " + board.id), true);
        return 1;
    }

    /**
     * The week number is read when the command runs, and the query asks for at most 10 rows of
     * that week for stat.id().
     */
    private static int showTop(class_2168 source, WeeklyStat stat) {
        int week = EconomyManager.currentEpochWeek();
        // The method returns 1 as soon as the query starts, so the command result says nothing
        // about how many rows arrive. The rows are printed later from thenAccept, handed to the
        // executor from source.method_9211() instead of running on whichever thread completes the
        // future.
        CobblemonEconomy.economy().getTopWeeklyAsync(stat.id(), week, 10)
                .thenAccept(top -> source.method_9211().execute(() -> {
                    source.method_9226(() -> class_2561.method_43470("— This Week: " + stat.displayName() + " —")
                            .method_27692(class_124.field_1065), false);
                    if (top.isEmpty()) {
                        source.method_9226(() -> class_2561.method_43470("No entries yet — be the first!")
                                .method_27692(class_124.field_1080), false);
                        return;
                    }
                    // Each row carries the name in row[0] and the value as a decimal string in
                    // row[1], which Long.parseLong converts for LeaderboardManager.formatValue.
                    // The rank is index + 1, so the first row prints as "1. name — value".
                    for (int i = 0; i < top.size(); i++) {
                        String[] row = top.get(i);
                        String line = (i + 1) + ". " + row[0] + " — "
                                + LeaderboardManager.formatValue(stat, Long.parseLong(row[1]));
                        // The text is built into line first because the lambda cannot capture the
                        // loop counter i, which is not effectively final.
                        source.method_9226(() -> class_2561.method_43470(line).method_27692(class_124.field_1054), false);
                    }
                }));
        return 1;
    }

    /**
     * Mirrors showTop, but calls getTopAllTimeAsync without a week and uses plain hyphens in the
     * header and rows. It likewise returns 1 before any results arrive.
     */
    private static int showAllTime(class_2168 source, WeeklyStat stat) {
        CobblemonEconomy.economy().getTopAllTimeAsync(stat.id(), 10)
                .thenAccept(top -> source.method_9211().execute(() -> {
                    source.method_9226(() -> class_2561.method_43470("- All Time: " + stat.displayName() + " -")
                            .method_27692(class_124.field_1065), false);
                    // An empty result prints "Nothing recorded yet." and stops before the row
                    // loop.
                    if (top.isEmpty()) {
                        source.method_9226(() -> class_2561.method_43470("Nothing recorded yet.")
                                .method_27692(class_124.field_1080), false);
                        return;
                    }
                    for (int i = 0; i < top.size(); i++) {
                        String[] row = top.get(i);
                        String line = (i + 1) + ". " + row[0] + " - "
                                + LeaderboardManager.formatValue(stat, Long.parseLong(row[1]));
                        source.method_9226(() -> class_2561.method_43470(line).method_27692(class_124.field_1054), false);
                    }
                }));
        return 1;
    }

    /**
     * Builds the hint shown after "Unknown stat": ids in WeeklyStat.values() declaration order
     * joined by ", ", so two stats with ids x and y give "x, y".
     */
    private static String statList() {
        List<String> ids = new java.util.ArrayList<>();
        for (WeeklyStat s : WeeklyStat.values()) ids.add(s.id());
        return String.join(", ", ids);
    }
}
