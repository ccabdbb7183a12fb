/*
 * Registers /training, which shows the calling player's daily Training Grounds status, and
 * /training reset <target> for permission level 2. The status combines config switches and caps,
 * the "ev_battles" daily counter from EconomyManager, and Gauntlet progress from static
 * TrainingGroundsManager queries. The reset clears "ev_battles" (the counter the status reads) and
 * "gauntlet_today", then reports to the caller.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.config.EconomyConfig;
import com.dravorix.cobblemoneconomy.economy.EconomyManager;
import com.dravorix.cobblemoneconomy.training.TrainingGroundsManager;
import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * /training shows a player's Training Grounds status. /training reset — op only.
 * Clears a player's EV Dojo battle counter and Gauntlet daily counter so they
 * can start fresh immediately.
 */
public class TrainingCommand {

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("training")
            // /training — show current status for the player
            .executes(ctx -> {
                // A null player means the command came from the console or another non-player
                // source, which has no status to show.
                class_3222 player = ctx.getSource().method_44023();
                if (player == null) {
                    ctx.getSource().method_9213(class_2561.method_43470("Run this in-game."));
                    return 0;
                }
                showStatus(player);
                return 1;
            })

            // /training reset <player> — ops only
            .then(class_2170.method_9247("reset").requires(src -> src.method_9259(2))
                .then(class_2170.method_9244("target", class_2186.method_9305())
                    .executes(ctx -> {
                        class_3222 target = class_2186.method_9315(ctx, "target");
                        // These counter keys are plain strings, so they must stay spelled the same
                        // as wherever the counters are incremented, or the reset would clear
                        // nothing.
                        CobblemonEconomy.economy().clearDailyCounter(
                            target.method_5667(), "ev_battles");
                        CobblemonEconomy.economy().clearDailyCounter(
                            target.method_5667(), "gauntlet_today");
                        ctx.getSource().method_9226(
                            () -> class_2561.method_43470(
                                "Reset today's Training Grounds progress for "
                                + target.method_5477().getString() + "."), true);
                        return 1;
                    })
                )
            )
        );
    }

    /**
     * Prints one header, an EV Dojo line, the Gauntlet lines and a reset timer. Each section reads
     * its own config flag, so a disabled activity shows "closed" instead of numbers.
     */
    private static void showStatus(class_3222 player) {
        EconomyConfig   cfg = CobblemonEconomy.config();
        EconomyManager eco = CobblemonEconomy.economy();

        player.method_7353(class_2561.method_43470("── Training Grounds ──")
            .method_27692(class_124.field_1065), false);

        // EV Dojo
        if (cfg.evDojoEnabled) {
            int used   = eco.getDailyCounter(player.method_5667(), "ev_battles");
            int cap    = cfg.evDojoDailyBattleCap;
            // Clamped at zero so a player past the cap sees 0 left rather than a negative. For
            // example, used 7 with cap 5 shows 0/5, coloured red.
            int remain = Math.max(0, cap - used);
            player.method_7353(class_2561.method_43470("EV Dojo: ")
                .method_27692(class_124.field_1075)
                .method_10852(class_2561.method_43470(remain + "/" + cap + " sessions left today")
                    .method_27692(remain > 0 ? class_124.field_1068 : class_124.field_1061)), false);
        } else {
            player.method_7353(class_2561.method_43470("EV Dojo: closed")
                .method_27692(class_124.field_1080), false);
        }

        // Gauntlet
        if (cfg.gauntletEnabled) {
            int total     = TrainingGroundsManager.tierCount();
            int unlocked  = TrainingGroundsManager.highestCleared(player.method_5667());
            // List every open trial (the cleared ones plus the next one) not yet attempted today.
            List<String> available = new ArrayList<>();
            // Cleared trials plus the next one are open, capped at the tier count. For example,
            // with 5 tiers: 2 cleared opens 1-3, 0 cleared opens only 1, and 5 cleared opens 1-5.
            int highestOpen = Math.min(total, unlocked + 1);
            for (int t = 1; t <= highestOpen; t++) {
                // A trial counts as available only if it has not been attempted today, whether or
                // not it was cleared before.
                if (!TrainingGroundsManager.attemptedToday(player.method_5667(), t)) {
                    available.add(String.valueOf(t));
                }
            }
            player.method_7353(class_2561.method_43470("Gauntlet: ")
                .method_27692(class_124.field_1075)
                .method_10852(class_2561.method_43470(
                        "Trials 1-" + highestOpen + " unlocked of " + total)
                    .method_27692(class_124.field_1068)), false);
            // An empty list means every open trial was attempted today.
            if (available.isEmpty()) {
                player.method_7353(class_2561.method_43470("  All unlocked trials done today.")
                    .method_27692(class_124.field_1080), false);
            } else {
                player.method_7353(class_2561.method_43470("  Available today: ")
                    .method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(String.join(", ", available))
                        .method_27692(class_124.field_1060)), false);
                // The unlock hint only appears while tiers remain uncleared and the frontier trial
                // is still unattempted today. For example, with 2 of 5 cleared and Trial 3
                // untried, it reads "Beat Trial 3 to unlock Trial 4".
                if (unlocked < total && !TrainingGroundsManager.attemptedToday(player.method_5667(), highestOpen)) {
                    player.method_7353(class_2561.method_43470(
                            "  Beat Trial " + highestOpen + " to unlock Trial " + (highestOpen + 1) + " permanently.")
                        .method_27692(class_124.field_1054), false);
                }
            }
        } else {
            player.method_7353(class_2561.method_43470("Gauntlet: closed")
                .method_27692(class_124.field_1080), false);
        }

        // Reset timer
        player.method_7353(class_2561
            .method_43470("Resets in " + TrainingGroundsManager.resetIn() + ".")
            .method_27692(class_124.field_1080), false);
    }
}
