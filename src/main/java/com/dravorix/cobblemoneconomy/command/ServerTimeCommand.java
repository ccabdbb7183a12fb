/*
 * Shows the current UTC clock and date, plus countdowns to the daily and weekly resets, under two
 * command names that share one handler. The daily countdown comes from EconomyManager and the
 * weekly one is computed here. Both pass through format to become short strings such as "2d 5h".
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.economy.EconomyManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

/**
 * {@code /resets} (and {@code /servertime}): shows the current UTC time and
 * how long until the daily and weekly resets.
 */
public class ServerTimeCommand {

    private static final DateTimeFormatter UTC_CLOCK = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter UTC_DATE = DateTimeFormatter.ofPattern("EEE d MMM");

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
            class_2170.method_9247("servertime")
                .executes(ServerTimeCommand::show)
        );
        // The second name registers the same handler, so both commands print identical output.
        dispatcher.register(
            class_2170.method_9247("resets")
                .executes(ServerTimeCommand::show)
        );
    }

    private static int show(CommandContext<class_2168> ctx) {
        class_2168 source = ctx.getSource();
        // One timestamp feeds both the clock and the date line, so the two cannot straddle
        // midnight between separate reads.
        ZonedDateTime utc = ZonedDateTime.now(ZoneOffset.UTC);

        source.method_9226(() -> class_2561.method_43470("── Server Time ──")
            .method_27692(class_124.field_1065), false);
        source.method_9226(() -> class_2561.method_43470("  Now: ")
            .method_27692(class_124.field_1080)
            .method_10852(class_2561.method_43470(utc.format(UTC_CLOCK) + " UTC").method_27692(class_124.field_1068))
            .method_10852(class_2561.method_43470("  (" + utc.format(UTC_DATE) + ")").method_27692(class_124.field_1063)), false);

        long dailyMs = EconomyManager.millisUntilDailyReset();
        source.method_9226(() -> class_2561.method_43470("  Daily reset in: ")
            .method_27692(class_124.field_1080)
            .method_10852(class_2561.method_43470(format(dailyMs)).method_27692(class_124.field_1075)), false);
        // What resets on the daily clock.
        source.method_9226(() -> class_2561.method_43470("    Quests, EV Dojo, Gauntlet, sell limit")
            .method_27692(class_124.field_1063), false);

        long weeklyMs = millisUntilWeeklyReset();
        source.method_9226(() -> class_2561.method_43470("  Weekly reset in: ")
            .method_27692(class_124.field_1080)
            .method_10852(class_2561.method_43470(format(weeklyMs)).method_27692(class_124.field_1076)), false);
        source.method_9226(() -> class_2561.method_43470("    Leaderboards")
            .method_27692(class_124.field_1063), false);

        return 1;
    }

    /** Milliseconds until the next whole-week boundary counted from the Unix epoch. */
    private static long millisUntilWeeklyReset() {
        long now = System.currentTimeMillis();
        long week = 7L * 24L * 60L * 60L * 1000L;
        // Weeks are counted from the Unix epoch, which fell on a Thursday, so this boundary lands
        // at 00:00 UTC each Thursday. Exactly on the boundary, now % week is 0 and a full week is
        // returned rather than 0.
        return week - now % week;
    }

    /** Renders milliseconds as a countdown (e.g., "7h 32m" or "2d 5h"). */
    public static String format(long millis) {
        // Partial minutes are dropped and negative input clamps to 0. Example: 93,600,000 ms is
        // 1,560 minutes, which gives 1 day and 2 hours, shown as "1d 2h". Minutes are left out
        // once days appear, and anything under a minute reads "0m".
        long totalMinutes = Math.max(0, millis / 60_000L);
        long days = totalMinutes / 1440;
        long hours = (totalMinutes % 1440) / 60;
        long minutes = totalMinutes % 60;
        if (days > 0) {
            return days + "d " + hours + "h";
        }
        if (hours > 0) {
            return hours + "h " + minutes + "m";
        }
        return minutes + "m";
    }
}
