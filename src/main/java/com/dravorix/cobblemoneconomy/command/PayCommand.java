/*
 * Registers the /pay command tree and moves PokeCoins from the command's player to the named
 * target through the economy. It then messages both players and refreshes both balance HUDs.
 * Brigadier parses the amount as a long with a minimum of 1 before pay runs. pay turns away
 * sources without a player and self-payment before any balance is read.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.display.BalanceHudSync;
import com.dravorix.cobblemoneconomy.economy.Currency;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** {@code /pay <player> <amount>}: send PokeCoins to another online player. */
public final class PayCommand {

    private PayCommand() {}

    /**
     * The tree runs pay, then player, then amount, and executes sits only on the amount node, so
     * /pay or /pay <player> alone has nothing to run.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("pay")
            .then(class_2170.method_9244("player", class_2186.method_9305())
                .then(class_2170.method_9244("amount", LongArgumentType.longArg(1))
                    .executes(ctx -> pay(ctx.getSource(), class_2186.method_9315(ctx, "player"),
                        LongArgumentType.getLong(ctx, "amount"))))));
    }

    /**
     * Returns 1 after a completed transfer and 0 on every refusal, reporting each refusal to the
     * sender as an error message.
     */
    private static int pay(class_2168 source, class_3222 target, long amount) {
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("Only players can use /pay."));
            return 0;
        }
        // Players are compared by UUID rather than by object, so the sender is caught however the
        // target argument was resolved.
        if (player.method_5667().equals(target.method_5667())) {
            source.method_9213(class_2561.method_43470("You can't pay yourself."));
            return 0;
        }
        // The amount is formatted once with grouping separators in the default locale, e.g. 12500
        // shows as 12,500 under an English locale, and reused in every message; the argument's
        // minimum of 1 keeps the non-positive case from reaching transfer.
        String shown = String.format("%,d", amount);
        // transfer refuses a non-positive amount and a balance short of it, changing nothing.
        if (!CobblemonEconomy.economy().transfer(player.method_5667(), target.method_5667(), Currency.POKECOINS, amount)) {
            source.method_9213(class_2561.method_43470("You don't have " + shown + " PokeCoins."));
            return 0;
        }
        player.method_7353(class_2561.method_43470("Sent " + shown + " PokeCoins to "
            + target.method_5477().getString() + ".").method_27692(class_124.field_1060), false);
        target.method_7353(class_2561.method_43470(player.method_5477().getString() + " sent you "
            + shown + " PokeCoins.").method_27692(class_124.field_1060), false);
        // Both HUDs are refreshed only on success, since every refusal returns before this point.
        BalanceHudSync.send(player);
        BalanceHudSync.send(target);
        return 1;
    }
}
