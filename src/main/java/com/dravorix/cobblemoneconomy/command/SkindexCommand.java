/*
 * Registers the skindex command. The bare literal opens the skindex view for the calling player,
 * and list sends that player a summary; both go through the CobblemonEconomy.skindex() instance
 * and return 0 with an error when method_44023 yields null. reload, behind requires(s ->
 * s.method_9259(2)), re-runs the static SkinRegistry.load and reports SkinRegistry.size().
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.mojang.brigadier.CommandDispatcher;

public class SkindexCommand {
    public static void register(CommandDispatcher<net.minecraft.class_2168> dispatcher) {
        dispatcher.register(net.minecraft.class_2170.method_9247("skindex")
                .executes(ctx -> {
                    net.minecraft.class_3222 player = ctx.getSource().method_44023();
                    if (player == null) {
                        ctx.getSource().method_9213(net.minecraft.class_2561.method_43470("Only players can use /skindex."));
                        return 0;
                    }
                    CobblemonEconomy.skindex().open(player);
                    return 1;
                })
                .then(net.minecraft.class_2170.method_9247("list")
                        .executes(ctx -> {
                            net.minecraft.class_3222 player = ctx.getSource().method_44023();
                            if (player == null) {
                                ctx.getSource().method_9213(net.minecraft.class_2561.method_43470("Only players can use /skindex list."));
                                return 0;
                            }
                            CobblemonEconomy.skindex().sendSummary(player);
                            return 1;
                        }))
                .then(net.minecraft.class_2170.method_9247("reload")
                        .requires(s -> s.method_9259(2))
                        .executes(ctx -> {
                            // The supplier calls size after load has returned, so the count
                            // reported is the reloaded one, not the earlier one.
                            com.dravorix.cobblemoneconomy.skindex.SkinRegistry.load();
                            ctx.getSource().method_9226(
                                    () -> net.minecraft.class_2561
                                            .method_43470("Skindex reloaded — "
                                                    + com.dravorix.cobblemoneconomy.skindex.SkinRegistry.size()
                                                    + " skin(s) registered.")
                                            .method_27692(net.minecraft.class_124.field_1060),
                                    true);
                            return 1;
                        })));
    }
}
