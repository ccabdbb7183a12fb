/*
 * Registers /gemshop, which opens the gem shop from CobblemonEconomy.gemShop() for the calling
 * player, and a reload subcommand, gated by the level-2 check on its source, that reloads the same
 * shop's catalog.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * /gemshop — opens the gem shop for the calling player;
 * /gemshop reload reloads its catalog.
 */
public class GemShopCommand {

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        var root = class_2170.method_9247("gemshop")
                .executes(ctx -> {
                    class_3222 player = ctx.getSource().method_44023();
                    // Non-player sources get an error and result 0 instead of a shop.
                    if (player == null) {
                        ctx.getSource().method_9213(class_2561.method_43470("Only players can open the gem shop."));
                        return 0;
                    }
                    CobblemonEconomy.gemShop().openShop(player);
                    return 1;
                })
                .then(class_2170.method_9247("reload")
                        .requires(src -> src.method_9259(2))
                        .executes(ctx -> {
                            // The reload branch never looks up a player, so it also runs from a
                            // non-player source that passes the level check.
                            CobblemonEconomy.gemShop().reload();
                            ctx.getSource().method_9226(() -> class_2561.method_43470("Gem shop catalog reloaded."), true);
                            return 1;
                        }));
        dispatcher.register(root);
    }
}
