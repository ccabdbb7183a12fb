/*
 * Gives ops /discord reload, which re-reads the Discord config through DiscordNotifier and checks
 * the freshly loaded config for a parse error. The requires check sits on the root literal, so the
 * whole command is op-only.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.integration.DiscordConfig;
import com.dravorix.cobblemoneconomy.integration.DiscordNotifier;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

/** Op {@code /discord reload}: re-read discord.json and say whether it parsed. */
public final class DiscordCommand {

    private DiscordCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("discord")
            .requires(src -> src.method_9259(2))
            .then(class_2170.method_9247("reload")
                .executes(ctx -> {
                    // The reload must come before config() so the check below sees the newly
                    // parsed result, not the previous one.
                    DiscordNotifier.reload();
                    DiscordConfig cfg = DiscordNotifier.config();
                    // A file that did not parse is left as it is and Discord stays off until fixed.
                    if (cfg != null && cfg.loadError != null) {
                        ctx.getSource().method_9213(class_2561.method_43470("discord.json is not valid JSON ("
                            + cfg.loadError + "). Discord is off until it is fixed."));
                        return 0;
                    }
                    ctx.getSource().method_9226(() -> class_2561.method_43470("Reloaded discord.json."), true);
                    return 1;
                })));
    }
}
