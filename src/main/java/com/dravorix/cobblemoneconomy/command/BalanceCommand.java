/*
 * Registers commands that show PokeCoins and PokeGems balances and a PokeCoins leaderboard,
 * reading every value through the shared economy service. /balance, /coins and /gems with no
 * argument all run the same own-balance handler, so each shows both currencies. Naming another
 * player under /balance requires permission level 2. /baltop defaults to 10 entries and accepts a
 * limit from 1 to 50. Leaderboard UUIDs are turned into names by resolveName, which falls back to
 * the raw UUID string.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.economy.Currency;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Registers the balance-related commands on {@code /balance}, {@code /coins},
 * {@code /gems}, {@code /baltop}.
 */
public class BalanceCommand {

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // /balance - view your own or (OP-only) anyone's balances
        dispatcher.register(class_2170.method_9247("balance")
            .executes(ctx -> showOwnBalance(ctx.getSource()))
            .then(class_2170.method_9244("player", class_2186.method_9305())
                .requires(src -> src.method_9259(2))
                .executes(ctx -> showOtherBalance(ctx.getSource(), class_2186.method_9315(ctx, "player")))));

        // /baltop [limit]
        dispatcher.register(class_2170.method_9247("baltop")
            .executes(ctx -> showTop(ctx.getSource(), 10))
            .then(class_2170.method_9244("limit", IntegerArgumentType.integer(1, 50))
                .executes(ctx -> showTop(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "limit")))));

        // Friendly aliases for each currency
        dispatcher.register(class_2170.method_9247("coins")
            .executes(ctx -> showOwnBalance(ctx.getSource())));
        dispatcher.register(class_2170.method_9247("gems")
            .executes(ctx -> showOwnBalance(ctx.getSource())));
    }

    private static int showOwnBalance(class_2168 source) {
        class_3222 player = source.method_44023();
        // A console or command-block source has no player, so the command fails with 0 instead of
        // reading balances for a missing UUID.
        if (player == null) {
            source.method_9213(class_2561.method_43470("This command must be run by a player."));
            return 0;
        }
        long coins = CobblemonEconomy.economy().getBalance(player.method_5667(), Currency.POKECOINS);
        long gems  = CobblemonEconomy.economy().getBalance(player.method_5667(), Currency.POKEGEMS);
        source.method_9226(
            () -> class_2561.method_43470("PokeCoins: " + coins + "  |  PokeGems: " + gems),
            false
        );
        // Brigadier treats a positive return as success; the handlers here return 0 only on
        // failure paths.
        return 1;
    }

    private static int showOtherBalance(class_2168 source, class_3222 target) {
        UUID uuid = target.method_5667();
        long coins = CobblemonEconomy.economy().getBalance(uuid, Currency.POKECOINS);
        long gems  = CobblemonEconomy.economy().getBalance(uuid, Currency.POKEGEMS);
        source.method_9226(
            () -> class_2561.method_43470(target.method_5477().getString() + " -> PokeCoins: " + coins + "  |  PokeGems: " + gems),
            false
        );
        return 1;
    }

    private static int showTop(class_2168 source, int limit) {
        // Ranks follow the entry order of the returned map, so getTop must supply entries already
        // sorted; with three entries the lines read 1., 2., 3.
        Map<UUID, Long> top = CobblemonEconomy.economy().getTop(Currency.POKECOINS, limit);
        StringBuilder sb = new StringBuilder("Top PokeCoins balances:\n");
        int rank = 1;
        for (Map.Entry<UUID, Long> entry : top.entrySet()) {
            String name = resolveName(source, entry.getKey());
            sb.append(rank++).append(". ").append(name).append(" - ").append(entry.getValue()).append("\n");
        }
        // trim removes the newline left after the last entry; an empty map prints only the header.
        source.method_9226(() -> class_2561.method_43470(sb.toString().trim()), false);
        return 1;
    }

    /** Resolves a UUID to a player name, checking the online server first, then the profile cache. */
    private static String resolveName(class_2168 source, UUID uuid) {
        class_1657 online =
            source.method_9211().method_3760().method_14602(uuid);
        // An online player is checked first, so the name they are currently using is shown rather
        // than a cached one.
        if (online != null) return online.method_5477().getString();

        // With no profile cache available, or no cached entry for this UUID, the UUID string
        // itself is shown.
        if (source.method_9211().method_3793() == null) return uuid.toString();
        return source.method_9211().method_3793().method_14512(uuid)
            .map(GameProfile::getName)
            .orElse(uuid.toString());
    }
}
