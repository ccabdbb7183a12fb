/*
 * Builds one Brigadier literal tree rooted at shinyboost and registers it on the dispatcher passed
 * to register. The bare literal reads ShinyBoostManager state and replies. The start branch hands
 * its checked arguments to ShinyBoostManager.activate. The give branch builds a stack of
 * ModItems.SHINY_CHARM through giveCharms. No state is kept here, so the view always reflects
 * ShinyBoostManager at the moment the command runs.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.economy.ShinyBoostManager;
import com.dravorix.cobblemoneconomy.item.ModItems;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

/**
 * Admin control for server-wide Shiny Boost events.
 * <ul>
 *   <li>{@code /shinyboost} — show what's active (public).</li>
 *   <li>{@code /shinyboost start <multiplier> <minutes>} — run an event (op).</li>
 *   <li>{@code /shinyboost give <player> [amount]} — hand out Shiny Charms (op).</li>
 * </ul>
 */
public final class ShinyBoostCommand {
    private ShinyBoostCommand() {}

    /**
     * Only start and give carry requires(s -> s.method_9259(2)), so a source failing that
     * predicate can neither run nor be suggested those branches. The bare view has no such check.
     */
    public static void register(CommandDispatcher<net.minecraft.class_2168> dispatcher) {
        dispatcher.register(net.minecraft.class_2170.method_9247("shinyboost")
                // View
                .executes(ctx -> {
                    net.minecraft.class_2168 source = ctx.getSource();
                    if (ShinyBoostManager.isActive()) {
                        // The remaining time is split by integer division and remainder, so 125
                        // seconds prints as 2m 5s.
                        long secs = ShinyBoostManager.remainingSeconds();
                        source.method_9226(() -> net.minecraft.class_2561.method_43470(
                                "✦ Shiny Boost active: " + ShinyBoostManager.format(ShinyBoostManager.activeMultiplier())
                                        + "x for " + (secs / 60) + "m " + (secs % 60) + "s more.")
                                .method_27692(net.minecraft.class_124.field_1075), false);
                    } else {
                        source.method_9226(() -> net.minecraft.class_2561.method_43470("No Shiny Boost is active right now.")
                                .method_27692(net.minecraft.class_124.field_1080), false);
                    }
                    return 1;
                })
                // Start an event
                .then(net.minecraft.class_2170.method_9247("start").requires(s -> s.method_9259(2))
                        .then(net.minecraft.class_2170.method_9244("multiplier", DoubleArgumentType.doubleArg(1.0D, 100.0D))
                                .then(net.minecraft.class_2170.method_9244("minutes", IntegerArgumentType.integer(1, 24 * 60))
                                        .executes(ctx -> {
                                            // Brigadier rejects a multiplier outside 1.0–100.0 and
                                            // minutes outside 1–1440 (24 * 60) before this lambda
                                            // runs, so activate never sees a multiplier below 1 or
                                            // a zero-length event.
                                            double mult = DoubleArgumentType.getDouble(ctx, "multiplier");
                                            int minutes = IntegerArgumentType.getInteger(ctx, "minutes");
                                            // The source's method_9214 value is passed to activate
                                            // as its last argument, after the fixed false flag.
                                            String by = ctx.getSource().method_9214();
                                            ShinyBoostManager.activate(ctx.getSource().method_9211(),
                                                    mult, minutes, false, by);
                                            return 1;
                                        }))))
                // Give charms
                .then(net.minecraft.class_2170.method_9247("give").requires(s -> s.method_9259(2))
                        .then(net.minecraft.class_2170.method_9244("player", net.minecraft.class_2186.method_9305())
                                .executes(ctx -> giveCharms(ctx.getSource(),
                                        net.minecraft.class_2186.method_9315(ctx, "player"), 1))
                                .then(net.minecraft.class_2170.method_9244("amount", IntegerArgumentType.integer(1, 64))
                                        .executes(ctx -> giveCharms(ctx.getSource(),
                                                net.minecraft.class_2186.method_9315(ctx, "player"),
                                                IntegerArgumentType.getInteger(ctx, "amount"))))))
        );
    }

    /**
     * Both give branches end here: amount is 1 when the amount argument is omitted, otherwise
     * Brigadier has already limited it to 1–64.
     */
    private static int giveCharms(net.minecraft.class_2168 source,
                                  net.minecraft.class_3222 target, int amount) {
        net.minecraft.class_1799 stack = new net.minecraft.class_1799(
                ModItems.SHINY_CHARM, amount);
        // When method_7394 reports false, the same stack object goes to method_7328 instead of
        // being discarded.
        if (!target.method_31548().method_7394(stack)) {
            target.method_7328(stack, false);
        }
        // The reply is built by a supplier and sent with flag true, whereas the view replies pass
        // false.
        source.method_9226(() -> net.minecraft.class_2561
                .method_43470("Gave " + amount + "x Shiny Charm to "
                        + target.method_7334().getName() + ".")
                .method_27692(net.minecraft.class_124.field_1060), true);
        return 1;
    }
}
