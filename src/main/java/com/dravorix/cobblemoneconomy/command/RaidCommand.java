/*
 * Registers the /raid tree and forwards each subcommand to the raid manager from
 * CobblemonEconomy.raids(). status, join, leave, heal and the op-only setden all pass through
 * asPlayer, which refuses sources without a player and lets the manager reply in chat itself.
 * Because setden goes through asPlayer, it needs a player even though it is op-gated. The op-only
 * start, stop and reload need no player and answer the sender directly.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;

import java.util.function.Consumer;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * {@code /raid [status]}, {@code join}, {@code leave}, {@code heal}; op {@code setden},
 * {@code start}, {@code stop}, {@code reload}.
 */
public final class RaidCommand {

    private RaidCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // One Command instance backs both the bare /raid and /raid status, so the two routes
        // cannot drift apart.
        Command<class_2168> status = ctx -> asPlayer(ctx.getSource(), p -> CobblemonEconomy.raids().status(p));
        dispatcher.register(class_2170.method_9247("raid")
            .executes(status)
            .then(class_2170.method_9247("status").executes(status))
            .then(class_2170.method_9247("join")
                .executes(ctx -> asPlayer(ctx.getSource(), p -> CobblemonEconomy.raids().join(p))))
            .then(class_2170.method_9247("leave")
                .executes(ctx -> asPlayer(ctx.getSource(), p -> CobblemonEconomy.raids().leave(p))))
            .then(class_2170.method_9247("heal")
                .executes(ctx -> asPlayer(ctx.getSource(), p -> CobblemonEconomy.raids().heal(p))))
            .then(class_2170.method_9247("setden")
                .requires(src -> src.method_9259(2))
                .executes(ctx -> asPlayer(ctx.getSource(), p -> CobblemonEconomy.raids().setDen(p))))
            .then(class_2170.method_9247("start")
                .requires(src -> src.method_9259(2))
                .executes(ctx -> {
                    // A false from forceStart is reported as an already-running raid and yields 0;
                    // only a true result is announced as a start.
                    if (!CobblemonEconomy.raids().forceStart()) {
                        ctx.getSource().method_9213(class_2561.method_43470("A raid is already running."));
                        return 0;
                    }
                    ctx.getSource().method_9226(() -> class_2561.method_43470("Raid started."), true);
                    return 1;
                }))
            .then(class_2170.method_9247("stop")
                .requires(src -> src.method_9259(2))
                .executes(ctx -> {
                    // stop is called unconditionally and the command always reports success,
                    // whatever state the manager was in.
                    CobblemonEconomy.raids().stop();
                    ctx.getSource().method_9226(() -> class_2561.method_43470("Raid stopped."), true);
                    return 1;
                }))
            .then(class_2170.method_9247("reload")
                .requires(src -> src.method_9259(2))
                .executes(ctx -> {
                    CobblemonEconomy.raids().reload();
                    ctx.getSource().method_9226(() -> class_2561.method_43470("Reloaded raids.json."), true);
                    return 1;
                })));
    }

    /** Runs a raid action for the player behind the source; the manager answers in chat. */
    private static int asPlayer(class_2168 source, Consumer<class_3222> action) {
        // The 1 returned after the action only says a player was present, not that the raid action
        // succeeded; the manager's chat reply carries the outcome.
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("Only players can use this raid command."));
            return 0;
        }
        action.accept(player);
        return 1;
    }
}
