/*
 * Connects /mail to the mail manager: players open their mailbox, and ops reload package presets
 * or send one preset to a single player or to everyone. Both send branches go through preset(),
 * whose playerArg decides whether a target player is read. send() then hands a recipient string to
 * the manager and, only if it accepts, tells the recipients in chat.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** {@code /mail} opens the mailbox; op {@code /mail reload} and {@code /mail send <player|*> <preset>}. */
public final class MailCommand {

    private MailCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("mail")
            .executes(ctx -> {
                class_3222 player = ctx.getSource().method_44023();
                if (player == null) {
                    ctx.getSource().method_9213(class_2561.method_43470("Only players can open a mailbox."));
                    return 0;
                }
                CobblemonEconomy.mail().openMailbox(player);
                return 1;
            })
            .then(class_2170.method_9247("reload")
                .requires(src -> src.method_9259(2))
                .executes(ctx -> {
                    // The count is read after the reload, so the confirmation reports the newly
                    // loaded number of presets.
                    CobblemonEconomy.mail().reloadPresets();
                    ctx.getSource().method_9226(() -> class_2561.method_43470("Reloaded mail_packages.json — "
                        + CobblemonEconomy.mail().presets().packages.size() + " preset(s)."), true);
                    return 1;
                }))
            .then(class_2170.method_9247("send")
                .requires(src -> src.method_9259(2))
                // "*" is the broadcast: every player may claim it once.
                .then(class_2170.method_9247("*")
                    .then(preset(null)))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .then(preset("player")))));
    }

    /** The {@code <preset>} argument; {@code playerArg} null means the broadcast. */
    private static RequiredArgumentBuilder<class_2168, String> preset(String playerArg) {
        // One builder serves both send branches; suggestions come from the preset ids loaded at
        // typing time.
        return class_2170.method_9244("preset", StringArgumentType.word())
            .suggests((ctx, builder) -> {
                for (String id : CobblemonEconomy.mail().presets().packages.keySet()) builder.suggest(id);
                return builder.buildFuture();
            })
            .executes(ctx -> send(ctx.getSource(),
                playerArg == null ? null : class_2186.method_9315(ctx, playerArg),
                StringArgumentType.getString(ctx, "preset")));
    }

    private static int send(class_2168 source, class_3222 target, String presetId) {
        // The manager receives "*" for the broadcast and the target's UUID string otherwise.
        String recipient = target == null ? "*" : target.method_5667().toString();
        // A false result covers both an unknown and an empty preset, and nobody is notified in
        // that case.
        if (!CobblemonEconomy.mail().sendPreset(source.method_9211(), recipient, presetId, source.method_9214())) {
            source.method_9213(class_2561.method_43470("Unknown or empty preset: " + presetId));
            return 0;
        }
        // One notice is built once and reused for every recipient.
        class_2561 notice = class_2561.method_43470("\u2709 A package arrived in your mailbox! Use /mail.")
            .method_27692(class_124.field_1065);
        if (target != null) {
            target.method_7353(notice, false);
        } else {
            // The broadcast notice reaches only players in the server's player list at this
            // moment.
            for (class_3222 p : source.method_9211().method_3760().method_14571()) p.method_7353(notice, false);
        }
        source.method_9226(() -> class_2561.method_43470("Sent preset " + presetId + " to "
            + (target == null ? "everyone" : target.method_5477().getString()) + "."), true);
        return 1;
    }
}
