/*
 * Gates, bills and rewards battles between a player and NPC trainers whose class path marks them
 * as EV Dojo or Gauntlet trainers. The PRE and POST handlers both start from participants(), so a
 * battle without both a player and a classed NPC is ignored. PRE may cancel a battle. POST then
 * writes to the same daily counters that PRE read, and VICTORY sets the lifetime clear flags that
 * later PRE checks use to unlock the next tier. All lasting state lives in the economy store's
 * daily counters and flags, and the class has no instance fields.
 */
package com.dravorix.cobblemoneconomy.training;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.config.EconomyConfig;
import com.dravorix.cobblemoneconomy.economy.Currency;
import com.dravorix.cobblemoneconomy.economy.EconomyManager;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.entity.npc.NPCBattleActor;
import com.cobblemon.mod.common.entity.npc.NPCEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.Unit;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * The Conquest Training Grounds - logic half. The trainers are Cobblemon NPC
 * entities identified by the path of their {@code NPCClass} resource id:
 * {@code conquest_ev_*} = EV Dojo, {@code conquest_gauntlet_tN} = Gauntlet
 * trial N. The battle events are read reflectively.
 *
 * <ul>
 *   <li>{@code BATTLE_STARTED_PRE} - cancels the battle if the dojo or gauntlet
 *       is closed, the daily cap is spent, the trial is locked, or it was
 *       already taken today.</li>
 *   <li>{@code BATTLE_STARTED_POST} - counts the EV session or marks the
 *       day's trial attempt.</li>
 *   <li>{@code BATTLE_VICTORY} - pays the EV dojo coin reward, or clears the
 *       trial (flag + tier coins + power-item roll + first-clear message).</li>
 * </ul>
 */
public class TrainingGroundsManager {

    /**
     * Matched against the NPC class id path with startsWith, so any path that begins with one of
     * these counts.
     */
    public static final String EV_PREFIX = "conquest_ev_";
    public static final String GAUNTLET_PREFIX = "conquest_gauntlet_t";
    /** Daily-counter keys. */
    public static final String COUNTER_EV = "ev_battles";
    /**
     * Despite the counter API, this value is a bitmask of trials tried today, not a count; see
     * attemptedToday.
     */
    public static final String COUNTER_GAUNTLET_TODAY = "gauntlet_today";
    /** Lifetime-flag prefix ({@code gauntlet_t1}...). */
    public static final String FLAG_TIER_PREFIX = "gauntlet_t";

    /**
     * The POST bookkeeping assumes PRE has already cancelled blocked battles, so all three
     * subscriptions belong together. Each lambda returns Unit.INSTANCE to satisfy the Kotlin
     * function type.
     */
    public void register() {
        CobblemonEvents.BATTLE_STARTED_PRE.subscribe(
                Priority.NORMAL, event -> {
                    handleBattleStart(event);
                    return Unit.INSTANCE;
                });
        CobblemonEvents.BATTLE_STARTED_POST.subscribe(
                Priority.NORMAL, event -> {
                    handleBattleStarted(event);
                    return Unit.INSTANCE;
                });
        CobblemonEvents.BATTLE_VICTORY.subscribe(
                Priority.NORMAL, event -> {
                    handleVictory(event);
                    return Unit.INSTANCE;
                });
    }

    /**
     * Any event class with a public no-arg getBattle() works here. A missing method throws, and
     * the calling handler catches and logs it.
     */
    private static PokemonBattle battleOf(Object event) throws Exception {
        return (PokemonBattle)
                event.getClass().getMethod("getBattle").invoke(event);
    }

    /** [player, npcClassPath] for a battle between a player and an NPC trainer
     * with a class id, else null. Shared prologue of the PRE and POST handlers. */
    private static Object[] participants(
            PokemonBattle battle) {
        // If several player actors or classed NPCs take part, the last one seen in actor order is
        // kept.
        class_3222 player = null;
        String npcPath = null;
        for (BattleActor actor : battle.getActors()) {
            if ((Object) actor instanceof PlayerBattleActor pa
                    && pa.getEntity() instanceof class_3222 sp) {
                player = sp;
            } else if ((Object) actor instanceof NPCBattleActor na) {
                class_2960 id = classId(na.getNpc());
                if (id != null) npcPath = id.method_12832();
            }
        }
        return player != null && npcPath != null ? new Object[]{player, npcPath} : null;
    }

    private void handleBattleStart(Object event) {
        try {
            Object[] parts = participants(battleOf(event));
            if (parts == null) return;
            class_3222 player = (class_3222) parts[0];
            String npcPath = (String) parts[1];
            EconomyConfig cfg = CobblemonEconomy.config();

            if (npcPath.startsWith(EV_PREFIX)) {
                if (!cfg.evDojoEnabled) {
                    cancel(event, player, "The EV Dojo is closed right now.");
                    return;
                }
                // This only reads today's count. The count is raised in the POST handler, so a
                // battle cancelled here is never billed.
                int used = CobblemonEconomy.economy().getDailyCounter(player.method_5667(), COUNTER_EV);
                // Uses >=, so with a cap of 5 and 5 sessions already counted, the sixth battle is
                // cancelled.
                if (used >= cfg.evDojoDailyBattleCap) {
                    cancel(event, player, "You've used all " + cfg.evDojoDailyBattleCap
                            + " of today's training sessions. Resets in " + resetIn() + ".");
                }
                // EV trainers return here whether or not they were cancelled, so they never reach
                // the gauntlet checks.
                return;
            }

            int tier = gauntletTier(npcPath);
            if (tier <= 0) return; // some other trainer - not ours to gate
            if (!cfg.gauntletEnabled) {
                cancel(event, player, "The Gauntlet is closed right now.");
                return;
            }
            // Trial N needs only the lifetime flag for N-1, and trial 1 is always open. With 4
            // configured tiers, tier 4's message reads "before the final trial".
            if (tier > 1 && !hasCleared(player.method_5667(), tier - 1)) {
                cancel(event, player, "You need to beat Trial " + (tier - 1)
                        + " before " + (tier == tierCount() ? "the final trial" : "Trial " + tier) + ".");
                return;
            }
            // Runs after the unlock check, so a locked trial reports the lock and not the daily
            // attempt.
            if (attemptedToday(player.method_5667(), tier)) {
                cancel(event, player, "You've already taken on Trial " + tier
                        + " today. Resets in " + resetIn() + ".");
            }
        } catch (Exception e) {
            // An exception thrown before cancel() is only logged, so the battle goes ahead.
            CobblemonEconomy.LOGGER.error("[TrainingGrounds] battle gate failed", e);
        }
    }

    /**
     * Invokes a public no-arg cancel() on the event by reflection, then tells the player the
     * reason.
     */
    private static void cancel(Object event, class_3222 player, String reason)
            throws Exception {
        event.getClass().getMethod("cancel").invoke(event);
        player.method_7353(class_2561.method_43470(reason)
                .method_27692(class_124.field_1061), false);
    }

    /** Past the gate: bill the daily counter (EV) or mark the day's trial (gauntlet). */
    private void handleBattleStarted(Object event) {
        // Works out the participants again instead of sharing state with the PRE handler. It also
        // re-checks the enabled flags, so nothing is recorded while a feature is off.
        try {
            Object[] parts = participants(battleOf(event));
            if (parts == null) return;
            class_3222 player = (class_3222) parts[0];
            String npcPath = (String) parts[1];
            EconomyConfig cfg = CobblemonEconomy.config();
            if (npcPath.startsWith(EV_PREFIX)) {
                if (!cfg.evDojoEnabled) return;
                // The returned value is taken as the new count. With a cap of 5 and a return of 3,
                // the message shows 2 left. Math.max keeps it at 0 if the count passes the cap.
                int used = CobblemonEconomy.economy().incrementDailyCounter(player.method_5667(), COUNTER_EV, 1);
                int left = Math.max(0, cfg.evDojoDailyBattleCap - used);
                player.method_7353(class_2561.method_43470(
                        "Training session started \u2014 " + left + " left today.")
                        .method_27692(class_124.field_1075), false);
                return;
            }
            int tier = gauntletTier(npcPath);
            // The attempt is marked at battle start, so a lost or abandoned battle still uses up
            // that trial for the day.
            if (tier > 0 && cfg.gauntletEnabled) {
                markAttemptedToday(player.method_5667(), tier);
            }
        } catch (Exception e) {
            CobblemonEconomy.LOGGER.error("[TrainingGrounds] battle start bookkeeping failed", e);
        }
    }

    /**
     * Only winning player actors count, so a battle the NPC wins returns early. Each winning
     * player is rewarded for every EV or gauntlet NPC actor in the battle.
     */
    private void handleVictory(BattleVictoryEvent event) {
        List<class_3222> winners = new ArrayList<>();
        for (BattleActor actor : event.getWinners()) {
            if ((Object) actor instanceof PlayerBattleActor pa
                    && pa.getEntity() instanceof class_3222 sp) {
                winners.add(sp);
            }
        }
        if (winners.isEmpty()) return;

        for (BattleActor actor : event.getBattle().getActors()) {
            if (!((Object) actor instanceof NPCBattleActor na)) continue;
            class_2960 id = classId(na.getNpc());
            if (id == null) continue;
            String path = id.method_12832();

            if (path.startsWith(EV_PREFIX)) {
                // A reward of 0 or less only turns off the payout, not the dojo.
                if (CobblemonEconomy.config().evDojoCoinReward <= 0) continue;
                for (class_3222 player : winners) {
                    // The payout is queued with the async call and is not waited on.
                    CobblemonEconomy.economy().addBalanceAsync(player.method_5667(),
                            Currency.POKECOINS,
                            CobblemonEconomy.config().evDojoCoinReward);
                }
                continue;
            }

            int tier = gauntletTier(path);
            if (tier <= 0) continue;
            for (class_3222 player : winners) {
                recordGauntletWin(player, tier);
            }
        }
    }

    private void recordGauntletWin(class_3222 player, int tier) {
        UUID uuid = player.method_5667();
        // The boolean from setFlag is taken as first-clear. Repeat clears still pay coins and roll
        // an item but skip the unlock and conquest messages.
        boolean firstClear = CobblemonEconomy.economy().setFlag(uuid, FLAG_TIER_PREFIX + tier);

        long reward = tierReward(tier);
        if (reward > 0) {
            CobblemonEconomy.economy().addBalanceAsync(uuid,
                    Currency.POKECOINS, reward);
        }
        int total = tierCount();
        // The message always shows the amount, so a tier with no reward entry reads "+0
        // PokeCoins".
        player.method_7353(class_2561.method_43470("Trial " + tier + " cleared! ")
                .method_27692(class_124.field_1060)
                .method_10852(class_2561.method_43470("+" + reward + " PokeCoins")
                        .method_27692(class_124.field_1065)), false);
        rollPowerItem(player, tier, total);

        if (firstClear) {
            // A first clear of the last configured tier, or of any tier above it, takes the
            // conquest branch. Lower tiers tell only this player that the next trial is open.
            if (tier >= total) {
                player.method_5682().method_3760().method_43514(
                        class_2561.method_43470(player.method_5477().getString()
                                + " conquered the entire Training Gauntlet!")
                                .method_27692(class_124.field_1065), false);
            } else {
                player.method_7353(class_2561.method_43470(
                        "Trial " + (tier + 1) + " is now unlocked \u2014 for good.")
                        .method_27692(class_124.field_1054), false);
            }
        }
    }

    // ── Progression queries ─────────────────────────────────────────────────

    public static boolean hasCleared(UUID uuid, int tier) {
        return CobblemonEconomy.economy().hasFlag(uuid, FLAG_TIER_PREFIX + tier);
    }

    /** Highest cleared tier. */
    public static int highestCleared(UUID uuid) {
        // Returns the highest set flag even when there are gaps: flags for tiers 1 and 3 give 3.
        // Tiers beyond tierCount() are not checked.
        int highest = 0;
        for (int t = 1; t <= tierCount(); t++) {
            if (hasCleared(uuid, t)) highest = t;
        }
        return highest;
    }

    /** The day's attempts are a bitmask: bit (tier - 1) set = tier attempted. */
    public static boolean attemptedToday(UUID uuid, int tier) {
        int mask = CobblemonEconomy.economy().getDailyCounter(uuid, COUNTER_GAUNTLET_TODAY);
        // Tier 3 tests bit 2, value 4. A mask of 5 means tiers 1 and 3 were tried today.
        return (mask & (1 << (tier - 1))) != 0;
    }

    public static void markAttemptedToday(UUID uuid, int tier) {
        int mask = CobblemonEconomy.economy().getDailyCounter(uuid, COUNTER_GAUNTLET_TODAY);
        int bit = 1 << (tier - 1);
        // Writes only when the bit is new, so marking the same tier again leaves the counter
        // unchanged.
        if ((mask & bit) == 0) {
            CobblemonEconomy.economy().setDailyCounter(uuid, COUNTER_GAUNTLET_TODAY, mask | bit);
        }
    }

    // ── Reward roll ─────────────────────────────────────────────────────────

    /** Chance = configured max × tier/totalTiers (at least 1%); one uniform pick
     * over the configured item pool. Inventory full → drop at feet. */
    private void rollPowerItem(class_3222 player, int tier, int totalTiers) {
        EconomyConfig cfg = CobblemonEconomy.config();
        if (cfg.gauntletPowerItemDropPercent <= 0
                || cfg.gauntletPowerItems == null || cfg.gauntletPowerItems.isEmpty()) return;
        // Uses integer maths. With a maximum of 30, tier 2 of 4 gives 30*2/4 = 15. Tier 1 of 8
        // with a maximum of 3 gives 0, which is raised to 1. Math.max on totalTiers avoids
        // dividing by zero when no rewards are configured.
        int chance = Math.max(1, cfg.gauntletPowerItemDropPercent * tier / Math.max(1, totalTiers));
        // nextInt(100) yields 0 to 99, so a chance of 15 passes on 15 of those 100 values.
        if (ThreadLocalRandom.current().nextInt(100) >= chance) return;

        String itemId = cfg.gauntletPowerItems.get(
                ThreadLocalRandom.current().nextInt(cfg.gauntletPowerItems.size()));
        class_2960 id = class_2960.method_12829(itemId);
        // A null id ends the roll with only a warning logged, so the player gets nothing.
        if (id == null) {
            CobblemonEconomy.LOGGER.warn("[TrainingGrounds] bad power item id in config: {}", itemId);
            return;
        }
        class_1792 item = class_7923.field_41178.method_10223(id);
        // A lookup result equal to class_1802.field_8162 is treated as an item not present on this
        // server.
        if (item == class_1802.field_8162) {
            CobblemonEconomy.LOGGER.warn("[TrainingGrounds] power item not present on this server: {}", itemId);
            return;
        }
        class_1799 stack = new class_1799(item, 1);
        class_2561 name = stack.method_7964();
        // If the insert returns false, the stack goes through method_7328 instead. The message
        // below is sent either way.
        if (!player.method_31548().method_7394(stack)) {
            player.method_7328(stack, false);
        }
        player.method_7353(class_2561.method_43470("The trainer hands you a ")
                .method_27692(class_124.field_1076)
                .method_10852(name.method_27661().method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470("!")
                        .method_27692(class_124.field_1076)), false);
    }

    // ── Identity helpers ────────────────────────────────────────────────────

    public static boolean isEvDojoNpc(NPCEntity npc) {
        class_2960 id = classId(npc);
        return id != null && id.method_12832().startsWith(EV_PREFIX);
    }

    /**
     * Accepts any EV-prefixed path, but a gauntlet path only when its suffix is a positive number,
     * so conquest_gauntlet_tx does not count.
     */
    public static boolean isTrainingNpc(NPCEntity npc) {
        class_2960 id = classId(npc);
        if (id == null) return false;
        String path = id.method_12832();
        return path.startsWith(EV_PREFIX) || gauntletTier(path) > 0;
    }

    /** Tier number for {@code conquest_gauntlet_tN}, else 0. */
    public static int gauntletTier(String path) {
        // For example, conquest_gauntlet_t3 gives 3, while conquest_gauntlet_t0,
        // conquest_gauntlet_t-2, conquest_gauntlet_tx and the bare prefix all give 0.
        if (!path.startsWith(GAUNTLET_PREFIX)) return 0;
        String suffix = path.substring(GAUNTLET_PREFIX.length());
        if (suffix.isEmpty()) return 0;
        try {
            int tier = Integer.parseInt(suffix);
            return tier > 0 ? tier : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Number of gauntlet trials = length of the config reward list. */
    public static int tierCount() {
        // The length of the reward list alone sets how many trials exist, so adding a trial means
        // adding a reward entry.
        List<Long> rewards = CobblemonEconomy.config().gauntletTierRewards;
        return rewards == null ? 0 : rewards.size();
    }

    public static long tierReward(int tier) {
        List<Long> rewards = CobblemonEconomy.config().gauntletTierRewards;
        if (rewards == null || tier < 1 || tier > rewards.size()) return 0L;
        // A null entry still counts as a tier, one that pays 0.
        Long v = rewards.get(tier - 1);
        return v == null ? 0L : v;
    }

    /** Friendly "Xh Ym" until the shared daily reset. */
    public static String resetIn() {
        // Rounds down to whole minutes: 5,430,000 ms is 90 minutes and shows as "1h 30m". Anything
        // under a minute shows "0m".
        long ms = EconomyManager.millisUntilDailyReset();
        long m = ms / 60000L;
        long h = m / 60;
        m %= 60;
        return h > 0 ? h + "h " + m + "m" : m + "m";
    }

    private static class_2960 classId(NPCEntity npc) {
        // A null NPC, class or id all give null, and each caller treats that as "not a training
        // NPC".
        NPCClass cls = npc == null ? null : npc.getNpc();
        return cls == null ? null : cls.getResourceIdentifier();
    }
}
