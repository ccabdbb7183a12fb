package com.dravorix.cobblemoneconomy.economy;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.config.EconomyConfig;
import com.dravorix.cobblemoneconomy.integration.LuckPermsRank;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Bi-weekly rank reward — mails the configured reward preset to every player who
 * holds a configured LuckPerms rank, once per {@code biweeklyRewardIntervalDays}.
 *
 * <p>The time of the last payout is persisted per rank in the economy store
 * ({@code getLastRewardAt}/{@code setLastRewardAt}), so it survives restarts.
 */
public class BiweeklyRewardManager {

    /** Highest → lowest. The first one the player holds earns the reward. */
    public static final List<String> RANKS_HIGH_TO_LOW = List.of(
            "emerald", "ruby", "sapphire", "heartgold", "soulsilver");

    /** Periodic re-check of all online players, in addition to the join check. */
    private static final int SWEEP_INTERVAL_TICKS = 20 * 60 * 20; // ~20 min
    private static int tickCounter = 0;

    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            net.minecraft.class_3222 p = handler.method_32311();
            server.execute(() -> checkPlayer(p)); // run on the server thread
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs a sweep once every 24,000 ticks (20 × 60 × 20, about 20 minutes at 20 ticks per
            // second), then starts counting again from 0.
            if (++tickCounter < SWEEP_INTERVAL_TICKS) return;
            tickCounter = 0;
            for (net.minecraft.class_3222 p : server.method_3760().method_14571()) checkPlayer(p);
        });
    }

    private static void checkPlayer(net.minecraft.class_3222 player) {
        try {
            EconomyConfig cfg = CobblemonEconomy.config();
            if (cfg == null || !cfg.biweeklyRankRewardsEnabled) return;
            if (CobblemonEconomy.economy() == null || cfg.biweeklyRankRewardPresets == null) return;
            if (!FabricLoader.getInstance().isModLoaded("luckperms")) return;   // ranks come from LuckPerms

            String rank = LuckPermsRank.highestRankGroup(player, RANKS_HIGH_TO_LOW);
            if (rank == null) return;                             // rank-less players get nothing

            String presetName = cfg.biweeklyRankRewardPresets.get(rank);
            if (presetName == null || presetName.isEmpty()) return;

            // A separate timer per rank means a player promoted to a different rank starts with a
            // fresh timer. That player can be paid on the next check even if the old rank paid
            // recently.
            String timerKey = "biweekly_" + rank;                 // one timer per rank
            long now = System.currentTimeMillis();
            // Values below 1 are clamped to 1 day. Example: 14 days is 14 × 86,400,000 =
            // 1,209,600,000 ms.
            long intervalMs = Math.max(1, cfg.biweeklyRewardIntervalDays) * 86_400_000L;
            long lastAt = CobblemonEconomy.economy().getLastRewardAt(player.method_5667(), timerKey);
            // A lastAt of 0 means never paid, so the first check pays at once.
            if (lastAt != 0L && (now - lastAt) < intervalMs) return;   // already paid this period

            // The timer is written before the mail is sent. A null server or a failed send still
            // counts as paid for this period.
            CobblemonEconomy.economy().setLastRewardAt(player.method_5667(), timerKey, now);

            // Diagnostic: if the timer doesn't read back the value we just wrote, the
            // store isn't persisting it. Log the evidence.
            long readBack = CobblemonEconomy.economy().getLastRewardAt(player.method_5667(), timerKey);
            CobblemonEconomy.LOGGER.info(
                    "[Biweekly] Paying {} (rank={}) prevLastAt={} wrote={} readBack={}",
                    player.method_7334().getName(), rank, lastAt, now, readBack);
            if (readBack != now) {
                CobblemonEconomy.LOGGER.error(
                        "[Biweekly] Timer did NOT persist for {} — economy.db is being reset or is not writable. "
                                + "This is why it repeats.", player.method_7334().getName());
            }

            net.minecraft.server.MinecraftServer server = player.method_5682();
            if (server == null) return;
            boolean ok = CobblemonEconomy.mail().sendPreset(server,
                    player.method_5667().toString(), presetName, "Rank Reward");
            if (ok) {
                player.method_7353(net.minecraft.class_2561.method_43470(
                        "✉ Your bi-weekly " + capitalize(rank) + " rank reward arrived in your mailbox!"
                                + " Use /mail.").method_27692(net.minecraft.class_124.field_1065), false);
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so one player's failure doesn't stop a sweep
            // over the remaining players.
            CobblemonEconomy.LOGGER.error("[Biweekly] check failed for {}", player.method_7334().getName(), e);
        }
    }

    private static String capitalize(String s) {
        // Only the first character changes: "heartgold" becomes "Heartgold".
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
