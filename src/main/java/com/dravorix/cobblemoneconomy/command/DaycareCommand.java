/*
 * Wires /daycare to the daycare manager: any player opens the daycare, and ops stand at the spot
 * and run setlocation to record it as the daycare's location. Both branches need a player source
 * and return 0 with a message otherwise; all further work and feedback happens in the daycare
 * manager.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** {@code /daycare} opens the daycare; op {@code /daycare setlocation} moves it to where you stand. */
public final class DaycareCommand {

    private DaycareCommand() {}

    /**
     * Only setlocation carries the level-2 requires check, so the bare command stays open to every
     * player.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("daycare")
            .executes(ctx -> {
                class_3222 player = ctx.getSource().method_44023();
                if (player == null) {
                    ctx.getSource().method_9213(class_2561.method_43470("Only players can use the daycare."));
                    return 0;
                }
                CobblemonEconomy.daycare().openDaycare(player);
                return 1;
            })
            .then(class_2170.method_9247("setlocation")
                .requires(src -> src.method_9259(2))
                .executes(ctx -> {
                    // The location comes from the player's own position, so a console source has
                    // nothing to record and is refused.
                    class_3222 player = ctx.getSource().method_44023();
                    if (player == null) {
                        ctx.getSource().method_9213(class_2561.method_43470("Run this in-game, standing at the daycare."));
                        return 0;
                    }
                    // setLocationHere saves the config and confirms in chat.
                    CobblemonEconomy.daycare().setLocationHere(player);
                    return 1;
                })));
    }
}
