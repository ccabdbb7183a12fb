package com.dravorix.cobblemoneconomy.listener;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.config.EconomyConfig;
import com.dravorix.cobblemoneconomy.economy.ClaimTileManager;
import com.dravorix.cobblemoneconomy.economy.Currency;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Pays a PokeCoin reward to every online player each
 * {@code playtimeIntervalMinutes} of server ticks, and optionally grants a
 * claim tile on its own interval.
 *
 * <p>Both intervals count global server ticks, shared by all players.</p>
 */
public class PlaytimeTracker {

    private static long tickCounter = 0;

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(PlaytimeTracker::onTick);
    }

    private static void onTick(MinecraftServer server) {
        EconomyConfig config = CobblemonEconomy.config();
        // The counter advances even while rewards are off, so turning them on pays at the next
        // multiple of the interval, not a full interval later.
        tickCounter++;

        if (config.playtimeRewardsEnabled) {
            // There are 1200 ticks per minute, and Math.max guards against a zero interval.
            // Example: 30 minutes is 36000 ticks.
            long ticksPerInterval = 20L * 60L * Math.max(1, config.playtimeIntervalMinutes);
            if (tickCounter % ticksPerInterval == 0) {
                for (class_3222 player : server.method_3760().method_14571()) {
                    // Only players online on the boundary tick are paid. Time played between
                    // boundaries is not tracked per player.
                    CobblemonEconomy.economy().addBalanceAsync(player.method_5667(), Currency.POKECOINS, config.playtimeReward)
                            .thenRun(() -> player.method_7353(
                                    class_2561.method_43470("+" + config.playtimeReward + " PokeCoins for playtime!"), true));
                }
            }
        }

        // Optional claim-tile reward for online time.
        if (config.claimTilePlaytimeEnabled) {
            // Both rewards count from the same counter, so when one interval is a multiple of the
            // other, they land on the same ticks.
            long ticksPerTile = 20L * 60L * Math.max(1, config.claimTilePlaytimeIntervalMinutes);
            if (tickCounter % ticksPerTile == 0) {
                for (class_3222 player : server.method_3760().method_14571()) {
                    ClaimTileManager.grantPlaytimeTile(player);
                }
            }
        }
    }
}
