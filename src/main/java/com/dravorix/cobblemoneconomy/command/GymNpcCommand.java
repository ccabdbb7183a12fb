/*
 * Registers the /gymnpc admin command, gated once by the level-2 check on its source, with three
 * subcommands that all delegate to the manager from CobblemonEconomy.gymNpcs(). Face and relock
 * need an in-game player, and each reports success or failure from the boolean the manager
 * returns. Refresh works from any source and passes along the server object taken from that
 * source. The manager decides which NPC is affected; this class only turns its results into
 * messages and command results.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** /gymnpc — manage the placed gym leaders. */
public class GymNpcCommand {

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("gymnpc")
                .requires(src -> src.method_9259(2))
                // Point the nearest gym leader the way you're facing, and lock
                // that orientation.
                .then(class_2170.method_9247("face")
                        .executes(ctx -> {
                            class_3222 player = ctx.getSource().method_44023();
                            // Both player-based subcommands reject non-player sources before the
                            // manager is touched.
                            if (player == null) {
                                ctx.getSource().method_9213(class_2561.method_43470("Run this in-game, next to the gym NPC."));
                                return 0;
                            }
                            // A false result is reported as no NPC within 6 blocks, but that
                            // distance appears only in the message text here, and the search
                            // itself belongs to the manager.
                            if (CobblemonEconomy.gymNpcs().setFacing(player)) {
                                ctx.getSource().method_9226(() -> class_2561.method_43470(
                                        "Gym NPC now faces the way you're looking. It'll hold that direction."), true);
                                return 1;
                            }
                            ctx.getSource().method_9213(class_2561.method_43470("No gym NPC within 6 blocks. Stand next to one."));
                            return 0;
                        }))
                // Move the nearest leader's home spot to the player's position.
                .then(class_2170.method_9247("relock")
                        .executes(ctx -> {
                            class_3222 player = ctx.getSource().method_44023();
                            if (player == null) {
                                ctx.getSource().method_9213(class_2561.method_43470("Run this in-game, next to the gym NPC."));
                                return 0;
                            }
                            if (CobblemonEconomy.gymNpcs().relock(player)) {
                                ctx.getSource().method_9226(() -> class_2561.method_43470(
                                        "Gym NPC's home spot updated to here."), true);
                                return 1;
                            }
                            ctx.getSource().method_9213(class_2561.method_43470("No gym NPC within 6 blocks."));
                            return 0;
                        }))
                // Reload already-placed leaders' parties from the datapack.
                .then(class_2170.method_9247("refresh")
                        .executes(ctx -> {
                            // The number of refreshed NPCs becomes the command result, so
                            // refreshing none also yields result 0.
                            int n = CobblemonEconomy.gymNpcs().refreshParties(ctx.getSource().method_9211());
                            // Pluralises by count: 1 gives "gym NPC", while 0 or 3 give "gym
                            // NPCs".
                            ctx.getSource().method_9226(() -> class_2561.method_43470("Refreshed " + n + " gym NPC" + (n == 1 ? "" : "s") + " from the datapack (levels/teams updated)."), true);
                            return n;
                        })));
    }
}
