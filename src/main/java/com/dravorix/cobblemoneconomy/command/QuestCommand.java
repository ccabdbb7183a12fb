/*
 * Registers /quests with three routes that all hand off to the quest manager from
 * CobblemonEconomy.quests(). The bare command opens the quest log and list sends a chat summary;
 * both refuse a source that has no player and return 0. reload is gated by method_9259(2), needs
 * no player, and so also runs from a console source.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** {@code /quests} opens the quest log, {@code /quests list} sums it up in chat; op {@code /quests reload}. */
public final class QuestCommand {

    private QuestCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("quests")
            .executes(ctx -> {
                // method_44023 gives null for a source with no player behind it, and this guard
                // keeps open from ever receiving null; the list route repeats the same check.
                class_3222 player = ctx.getSource().method_44023();
                if (player == null) {
                    ctx.getSource().method_9213(class_2561.method_43470("Only players can use /quests."));
                    return 0;
                }
                CobblemonEconomy.quests().open(player);
                return 1;
            })
            .then(class_2170.method_9247("list")
                .executes(ctx -> {
                    class_3222 player = ctx.getSource().method_44023();
                    if (player == null) {
                        ctx.getSource().method_9213(class_2561.method_43470("Only players can use /quests list."));
                        return 0;
                    }
                    CobblemonEconomy.quests().sendSummary(player);
                    return 1;
                }))
            .then(class_2170.method_9247("reload")
                .requires(src -> src.method_9259(2))
                .executes(ctx -> {
                    CobblemonEconomy.quests().reload();
                    ctx.getSource().method_9226(() -> class_2561.method_43470("Reloaded quests.json."), true);
                    return 1;
                })));
    }
}
