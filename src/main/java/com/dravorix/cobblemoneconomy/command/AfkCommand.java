/*
 * Registers a no-argument /afk command with no permission requirement. Each run rejects non-player
 * sources, then reads the live config, so flipping `afkEnabled` takes effect without
 * re-registering. It then hands the player to `AfkManager.toggle`, returning 1 on success and 0 on
 * any refusal.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.config.EconomyConfig;
import com.dravorix.cobblemoneconomy.listener.AfkManager;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * /afk : toggles AFK on and off.
 *
 * <p>Gated by admin config {@code afkEnabled}; when switched off the command stays
 * in the command tree but refuses with a chat notice.
 */
public final class AfkCommand {

    private AfkCommand() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("afk")
                .executes(ctx -> {
                    // This is null when the source is not a player, such as the server console.
                    class_3222 player = ctx.getSource().method_44023();
                    if (player == null) {
                        ctx.getSource().method_9213(class_2561.method_43470("Only players can go AFK."));
                        return 0;
                    }
                    EconomyConfig cfg = CobblemonEconomy.config();
                    // A missing config is treated the same as AFK being switched off.
                    if (cfg == null || !cfg.afkEnabled) {
                        player.method_7353(
                                class_2561.method_43470("AFK is turned off on this server.")
                                        .method_27692(class_124.field_1080), false);
                        return 0;
                    }
                    AfkManager.toggle(player);
                    return 1;
                }));
    }
}
