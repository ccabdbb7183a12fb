/*
 * Sends each online player's PokeCoins and PokeGems balance to their client, once when they join
 * and then every twentieth server tick. A static tick counter, shared by all players and advanced
 * once per end-of-tick callback, sets the pace.
 */
package com.dravorix.cobblemoneconomy.display;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.economy.Currency;
import com.dravorix.cobblemoneconomy.network.BalanceUpdateS2CPayload;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Periodically pushes every connected player's PokéCoins/PokéGems balance to their
 * client so the HUD stays current. Also sends once on join.
 */
public class BalanceHudSync {

    private static final int INTERVAL_TICKS = 20; // ~1 second
    private static int tickCounter = 0;

    public static void register() {
        // The join callback sends right away, so a new player does not wait up to a second for the
        // next periodic push.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                send(handler.method_32311()));

        ServerTickEvents.END_SERVER_TICK.register(BalanceHudSync::onTick);
    }

    private static void onTick(MinecraftServer server) {
        // The pre-increment makes sends happen on ticks 20, 40, 60 and so on. The other 19 ticks
        // of each 20 return early.
        if (++tickCounter % INTERVAL_TICKS != 0) return;
        for (class_3222 p : server.method_3760().method_14571()) {
            send(p);
        }
    }

    /**
     * Both balances are looked up by UUID and sent in one payload, so the client gets coins and
     * gems together. The method is public so other code can trigger an immediate update.
     */
    public static void send(class_3222 player) {
        long coins = CobblemonEconomy.economy().getBalance(player.method_5667(), Currency.POKECOINS);
        long gems  = CobblemonEconomy.economy().getBalance(player.method_5667(), Currency.POKEGEMS);
        ServerPlayNetworking.send(player, new BalanceUpdateS2CPayload(coins, gems));
    }
}
