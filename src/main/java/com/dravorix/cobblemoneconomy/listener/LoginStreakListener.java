package com.dravorix.cobblemoneconomy.listener;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.config.EconomyConfig;
import com.dravorix.cobblemoneconomy.economy.ClaimTileManager;
import com.dravorix.cobblemoneconomy.economy.Currency;
import com.dravorix.cobblemoneconomy.integration.LuckPermsRank;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Pays the daily-login streak reward on join, plus optional streak gems, a
 * group stipend and a weekly claim-tile milestone.
 *
 * <p>Also syncs the player's rank-granted claim tiles and reapplies earned
 * tiles on join.</p>
 */
public class LoginStreakListener {

    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                onJoin(handler.method_32311()));
    }

    /**
     * Tile syncing runs before the streak lookup, so tiles are applied even when no streak is
     * returned.
     */
    private static void onJoin(class_3222 player) {
        // Sync rank-granted tiles first, then reapply all earned tiles.
        ClaimTileManager.syncRankTiles(player);
        ClaimTileManager.reapply(player);

        // The callback runs when the streak future completes, which need not be on the server
        // thread. Only the tile grant below is moved back explicitly.
        CobblemonEconomy.economy().recordLoginAndGetStreakAsync(player.method_5667()).thenAccept(streak -> {
            if (streak < 0) return; // no streak available

            EconomyConfig config = CobblemonEconomy.config();
            // Streak bonus grows by `loginStreakPerDayBonus` each consecutive day.
            int bonusDays = Math.max(0, Math.min(streak - 1, config.loginStreakMaxBonusDays - 1));
            long reward = config.loginStreakBaseReward + bonusDays * config.loginStreakPerDayBonus;

            CobblemonEconomy.economy().addBalanceAsync(player.method_5667(), Currency.POKECOINS, reward)
                    .thenRun(() -> player.method_7353(
                            class_2561.method_43470("Day " + streak + " login streak! +" + reward + " PokeCoins"),
                            false));

            // Daily/weekly gems from a configurable streak day — disabled when
            // loginStreakGemStartDay is 0.
            long gemStart = config.loginStreakGemStartDay;
            // Gems start on gemStart and continue every day after it. Negative gem settings count
            // as zero.
            if (gemStart > 0 && streak >= gemStart) {
                long gems = Math.max(0, config.loginStreakDailyGems);
                // Streak days 7, 14, 21 and so on add the weekly gems on top of the daily ones.
                if (streak % 7 == 0) gems += Math.max(0, config.loginStreakWeeklyGems);
                if (gems > 0) {
                    long awarded = gems;
                    CobblemonEconomy.economy().addBalanceAsync(player.method_5667(), Currency.POKEGEMS, awarded)
                            .thenRun(() -> player.method_7353(
                                    class_2561.method_43470("+" + awarded + " PokeGems for logging in!"), false));
                }
            }

            // Optional group stipend — config-driven: if the player is in a
            // listed LuckPerms group, they also receive its coins (+gems).
            payStipend(player, config);

            // Optional weekly claim-tile bonus for a streak milestone.
            int perWeek = config.claimTilePerWeekStreak;
            // Milestone tiles follow the same every-seventh-day rule as the weekly gems, but they
            // do not depend on the gem start day.
            if (perWeek > 0 && streak % 7 == 0) {
                // Tile grants touch the world — hop back to the server thread.
                MinecraftServer server = player.method_5682();
                if (server != null) {
                    server.execute(() ->
                            ClaimTileManager.grantMilestone(
                                    player, perWeek, streak + "-day login streak"));
                }
            }
        });
    }

    /**
     * Gives the player the coin/gem stipend of the single most valuable
     * configured group they belong to (a gem counts as 100 coins). If they
     * belong to several groups only the best one applies.
     */
    private static void payStipend(class_3222 player, EconomyConfig config) {
        if (config.dailyGroupStipend == null || config.dailyGroupStipend.isEmpty()) return;
        String bestGroup = null;
        EconomyConfig.Stipend best = null;
        long bestWorth = 0L;
        for (Map.Entry<String, EconomyConfig.Stipend> e : config.dailyGroupStipend.entrySet()) {
            EconomyConfig.Stipend st = e.getValue();
            if (st == null) continue;
            // Example: 500 coins and 3 gems are worth 800. Groups worth nothing are skipped before
            // the permission lookup.
            long worth = Math.max(0, st.coins) + 100L * Math.max(0, st.gems);
            if (worth <= 0) continue;
            if (!LuckPermsRank.inAnyGroup(player, List.of(e.getKey()))) continue;
            // The comparison is strictly greater, so on a tie the group met first in the map's
            // iteration keeps the stipend.
            if (worth > bestWorth) {
                bestWorth = worth;
                best = st;
                bestGroup = e.getKey();
            }
        }
        if (best == null) return;
        // Only the first letter of the group key is upper-cased for the thank-you line.
        String label = bestGroup.substring(0, 1).toUpperCase(Locale.ROOT) + bestGroup.substring(1);
        StringBuilder paid = new StringBuilder();
        if (best.coins > 0) {
            // These grants are not awaited, so the message goes out without waiting for the
            // balance updates.
            CobblemonEconomy.economy().addBalanceAsync(player.method_5667(), Currency.POKECOINS, best.coins);
            paid.append("+").append(best.coins).append(" PokeCoins");
        }
        if (best.gems > 0) {
            if (paid.length() > 0) paid.append(", ");
            CobblemonEconomy.economy().addBalanceAsync(player.method_5667(), Currency.POKEGEMS, best.gems);
            paid.append("+").append(best.gems).append(" PokeGems");
        }
        if (paid.length() == 0) return;
        String message = paid + " - thanks for helping out, " + label + "!";
        player.method_7353(class_2561.method_43470(message), false);
    }
}
