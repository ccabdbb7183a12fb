/*
 * Gives ops /eco set, give and take to change one player's balance in one currency. All three
 * share one argument chain built by target(), which carries the operation as an enum into run().
 * run() parses the currency name, applies the change through the economy, refreshes the target's
 * balance display and reports the resulting balance to the caller.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.display.BalanceHudSync;
import com.dravorix.cobblemoneconomy.economy.Currency;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** {@code /eco set|give|take <player> <currency> <amount>}: op balance editing. */
public final class EconomyAdminCommand {

    private EconomyAdminCommand() {}

    /**
     * Picks both the balance change and the wording of the confirmation; both switches in run()
     * cover every constant.
     */
    private enum Op { SET, GIVE, TAKE }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("eco")
            .requires(src -> src.method_9259(2))
            .then(class_2170.method_9247("set").then(target(Op.SET)))
            .then(class_2170.method_9247("give").then(target(Op.GIVE)))
            .then(class_2170.method_9247("take").then(target(Op.TAKE))));
    }

    /** The shared {@code <player> <currency> <amount>} tail of each operation. */
    private static RequiredArgumentBuilder<class_2168, ?> target(Op op) {
        // Each call builds a fresh chain, so each literal gets its own argument nodes bound to its
        // own Op.
        return class_2170.method_9244("player", class_2186.method_9305())
            .then(class_2170.method_9244("currency", StringArgumentType.word())
                .suggests((ctx, builder) -> {
                    // Suggestions list every currency id but do not limit input; an unknown name
                    // still reaches run() and is refused there.
                    for (Currency c : Currency.values()) builder.suggest(c.id());
                    return builder.buildFuture();
                })
                // The parser refuses a negative amount.
                .then(class_2170.method_9244("amount", LongArgumentType.longArg(0))
                    .executes(ctx -> run(ctx.getSource(), op, class_2186.method_9315(ctx, "player"),
                        StringArgumentType.getString(ctx, "currency"), LongArgumentType.getLong(ctx, "amount")))));
    }

    private static int run(class_2168 source, Op op, class_3222 target, String currencyName, long amount) {
        Currency currency;
        try {
            // fromString throws IllegalArgumentException for an unknown name, and its message is
            // reused ahead of a hint list.
            currency = Currency.fromString(currencyName);
        } catch (IllegalArgumentException e) {
            source.method_9213(class_2561.method_43470(e.getMessage() + ". Try: pokecoins, pokegems, crests."));
            return 0;
        }
        var economy = CobblemonEconomy.economy();
        // give and take are not earnings; take stops at 0 because addBalance floors the balance.
        long now = switch (op) {
            case SET -> {
                economy.setBalance(target.method_5667(), currency, amount);
                yield amount;
            }
            case GIVE -> economy.addBalance(target.method_5667(), currency, amount, false);
            case TAKE -> economy.addBalance(target.method_5667(), currency, -amount, false);
        };
        // The target's balance display is resent after every operation, including a set to the
        // value it already had.
        BalanceHudSync.send(target);
        String name = target.method_5477().getString();
        // SET leaves the amount out of its prefix because the "now" figure at the end already
        // equals it.
        source.method_9226(() -> class_2561.method_43470(switch (op) {
            case SET -> "Set " + name + "'s ";
            case GIVE -> "Gave " + String.format("%,d", amount) + " to " + name + "'s ";
            case TAKE -> "Took " + String.format("%,d", amount) + " from " + name + "'s ";
        } + currency.displayName() + " — now " + String.format("%,d", now) + "."), true);
        return 1;
    }
}
