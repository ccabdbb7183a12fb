/*
 * Registers /vote for players only. It reads config.voteSites entries of the form Name|url, splits
 * each at its first '|', and sends one chat line per site whose name opens the URL on click and
 * shows it on hover. A non-player source gets an error and 0. A missing config or empty site list
 * gives a notice but still returns 1. An optional voteRewardLine is printed first, with '&' turned
 * into the '§' formatting marker.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.config.EconomyConfig;
import com.mojang.brigadier.CommandDispatcher;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

/**
 * {@code /vote} — lists the configured voting sites, each as a clickable link.
 *
 * Read from {@link EconomyConfig#voteSites} as "Name|https://url" entries.
 */
public class VoteCommand {

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("vote").executes(ctx -> {
            class_3222 player = ctx.getSource().method_44023();
            if (player == null) {
                ctx.getSource().method_9213(class_2561.method_43470("Only players can use /vote."));
                return 0;
            }

            EconomyConfig config = CobblemonEconomy.config();
            // A null config is treated the same as an empty site list, so the command still
            // answers instead of failing.
            List<String> sites = config == null ? null : config.voteSites;
            if (sites == null || sites.isEmpty()) {
                player.method_7353(class_2561.method_43470("Voting isn't set up yet — check back soon!")
                    .method_27692(class_124.field_1080), false);
                return 1;
            }

            player.method_7353(class_2561.method_43470("Vote for Cobblemon Conquest")
                .method_27695(class_124.field_1065, class_124.field_1067), false);

            if (config.voteRewardLine != null && !config.voteRewardLine.isBlank()) {
                // Every '&' becomes '§', Minecraft's formatting-code marker, so the config can
                // write colour codes with '&'; a literal '&' cannot be shown.
                player.method_7353(class_2561.method_43470(config.voteRewardLine.replace('&', '§')), false);
            }

            for (String entry : sites) {
                // The split uses the first '|', so the URL part may itself contain '|'. For
                // example, "Alpha|u" gives bar 5, name "Alpha" and url "u".
                int bar = entry.indexOf('|');
                // A bar index of -1 (no separator) or 0 (empty name) skips the entry.
                if (bar <= 0) continue;                 // malformed => skip rather than crash
                String name = entry.substring(0, bar).trim();
                // The URL is only trimmed, not checked; it is handed as-is to the open-URL click
                // event and the hover text.
                String url = entry.substring(bar + 1).trim();

                class_5250 line = class_2561.method_43470(" • ").method_27692(class_124.field_1063)
                    .method_10852(class_2561.method_43470(name)
                        .method_27695(class_124.field_1075, class_124.field_1073)
                        .method_27694(style -> style
                            .method_10958(new class_2558(class_2558.class_2559.field_11749, url))
                            .method_10949(new class_2568(class_2568.class_5247.field_24342,
                                class_2561.method_43470("Click to open " + url)))));
                player.method_7353(line, false);
            }

            // This footer is fixed text and is not derived from any vote cap setting.
            player.method_7353(class_2561.method_43470("You can vote on each site once a day.")
                .method_27692(class_124.field_1063), false);
            return 1;
        }));
    }
}
