/*
 * Records weekly leaderboard stats from Cobblemon captures and battle victories, Fabric mob-kill
 * callbacks and a once-a-minute server tick, and mirrors most of them into quest progress.
 * register() subscribes all handlers; each handler goes through record(), which checks exclusion,
 * queues an async stat delta and forwards mob-kill, playtime and egg-hatch deltas to the Bingo
 * board. The tick handler also snapshots each player's PokeCoin balance as the Richest value and
 * deletes stored stats for excluded players. The static purged set is shared state that keeps
 * those deletions to one per player per server run.
 */
package com.dravorix.cobblemoneconomy.stats;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.config.EconomyConfig;
import com.dravorix.cobblemoneconomy.economy.Currency;
import com.dravorix.cobblemoneconomy.economy.EconomyManager;
import com.dravorix.cobblemoneconomy.integration.LuckPermsRank;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;

import kotlin.Unit;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;

/**
 * Central hook point that records weekly-leaderboard stats from game events. Every record method
 * funnels through {@link #isExcluded(class_3222)} so admins/mods and configured LuckPerms
 * groups never accrue stats (and their already-purged rows are not re-created).
 */
public final class WeeklyStatsListener {

    /**
     * Counts server ticks; only the END_SERVER_TICK handler changes it, and the handler does its
     * work only when the count is a multiple of 1200.
     */
    private static long tickCounter = 0;

    private WeeklyStatsListener() {
    }

    /** Whether the player is excluded from all stat accrual. */
    public static boolean isExcluded(class_3222 player) {
        // A null player counts as excluded, so record() and the tick loop can skip it with the
        // same check.
        if (player == null) {
            return true;
        }
        EconomyConfig cfg = CobblemonEconomy.config();
        // A threshold of zero or less turns this check off; with a threshold of 2, a player for
        // whom method_5687(2) is true is excluded.
        if (cfg.leaderboardExcludeOpLevel > 0 && player.method_5687(cfg.leaderboardExcludeOpLevel)) {
            return true;
        }
        // Group exclusion is consulted only when the LuckPerms mod is loaded, so LuckPermsRank is
        // never called on a server without it.
        if (FabricLoader.getInstance().isModLoaded("luckperms")) {
            return LuckPermsRank.inAnyGroup(player, cfg.leaderboardExcludedGroups);
        }
        return false;
    }

    /** Records a delta of a stat for an eligible player. */
    public static void record(class_3222 player, WeeklyStat stat, long delta) {
        if (player == null || isExcluded(player)) {
            return;
        }
        // Queued asynchronously with the player's UUID, current name and the stat's id string,
        // which is the key stored with the weekly rows.
        CobblemonEconomy.economy().addWeeklyStatAsync(
                player.method_5667(), player.method_5477().getString(), stat.id(), delta);
        // Bingo is fed right after the stat call is queued, not after the async write finishes.
        recordBingo(player, stat, delta);
    }

    /** Mirrors the kill/playtime/hatch events that already drive the leaderboard, for Bingo. */
    private static void recordBingo(class_3222 player, WeeklyStat stat, long delta) {
        com.dravorix.cobblemoneconomy.faction.bingo.BingoManager board = CobblemonEconomy.bingo();
        // With no Bingo board the mirror is skipped; the weekly stat has already been queued
        // above.
        if (board == null) {
            return;
        }
        com.dravorix.cobblemoneconomy.faction.bingo.BingoTask task;
        switch (stat) {
            case MOB_KILLS -> task = com.dravorix.cobblemoneconomy.faction.bingo.BingoTask.MOB_KILL;
            case PLAYTIME_MINUTES -> task = com.dravorix.cobblemoneconomy.faction.bingo.BingoTask.PLAYTIME;
            case EGGS_HATCHED -> task = com.dravorix.cobblemoneconomy.faction.bingo.BingoTask.EGG_HATCH;
            // Only mob kills, playtime and egg hatches map to a Bingo task; every other stat
            // returns here.
            default -> task = null;   // no tile listens for the rest
        }
        if (task == null) {
            return;
        }
        // A Bingo failure is logged and swallowed so it cannot break the event handler that called
        // record().
        try {
            board.record(player, task, delta);
        } catch (Exception e) {
            CobblemonEconomy.LOGGER.warn("[Bingo] could not record {}: {}", task, e.toString());
        }
    }

    /** Records the player's current balance as their "Richest" value. */
    public static void recordRichest(class_3222 player) {
        if (player == null || isExcluded(player)) {
            return;
        }
        EconomyManager economy = CobblemonEconomy.economy();
        // The balance is read first and then set, not added, so each call replaces the stored
        // Richest value with the current PokeCoin balance; exclusion is checked before the read,
        // not when the set runs.
        economy.getBalanceAsync(player.method_5667(), Currency.POKECOINS).thenAccept(balance ->
                economy.setWeeklyStatAsync(player.method_5667(), player.method_5477().getString(),
                        WeeklyStat.RICHEST.id(), balance));
    }

    /** Feeds the quest system player actions that fill a quest objective. */
    private static void quests(class_3222 player, com.dravorix.cobblemoneconomy.quest.Quest.Type type,
                               int amount) {
        // Quest progress is dropped while the quest system is null.
        if (CobblemonEconomy.quests() != null) {
            CobblemonEconomy.quests().progress(player, type, amount);
        }
    }

    /** Subscribes the Cobblemon/combat events that drive weekly stats. */
    public static void register() {
        CobblemonEvents.POKEMON_CAPTURED.subscribe(Priority.NORMAL, event -> {
            net.minecraft.class_3222 player = event.getPlayer();
            record(player, WeeklyStat.CAUGHT, 1);
            quests(player, com.dravorix.cobblemoneconomy.quest.Quest.Type.CATCH, 1);
            // Every capture counts once toward Caught and the catch quest; a shiny capture also
            // counts toward Shiny Caught and the shiny quest.
            if (event.getPokemon().getShiny()) {
                record(player, WeeklyStat.SHINY_CAUGHT, 1);
                quests(player, com.dravorix.cobblemoneconomy.quest.Quest.Type.CATCH_SHINY, 1);
            }
            // Cobblemon subscribers are Kotlin functions, so the lambda has to return Unit.
            return Unit.INSTANCE;
        });

        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.NORMAL, event -> {
            // Computed once per battle: it is PvP when more than one actor is a player actor, e.g.
            // two players gives 2 > 1, a player against a wild Pokémon gives 1.
            boolean isPvp = java.util.stream.StreamSupport.stream(event.getBattle().getActors().spliterator(), false)
                    .filter(a -> a instanceof com.cobblemon.mod.common.battles.actor.PlayerBattleActor)
                    .count() > 1;
            for (BattleActor winner : event.getWinners()) {
                // Only winning player actors whose entity is a class_3222 are credited; other
                // winners are skipped.
                if (winner instanceof PlayerBattleActor playerActor
                        && playerActor.getEntity() instanceof net.minecraft.class_3222 player) {
                    record(player, WeeklyStat.BATTLES_WON, 1);
                    quests(player, com.dravorix.cobblemoneconomy.quest.Quest.Type.BATTLE_WIN, 1);
                    // A PvP win counts toward both Battles Won and PvP Wins, but only Battles Won
                    // feeds a quest.
                    if (isPvp) {
                        record(player, WeeklyStat.PVP_WINS, 1);
                    }
                }
            }
            return Unit.INSTANCE;
        });

        net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY
                .register((world, entity, killed) -> {
                    // Counts a player killing a class_1308 entity, but leaves out PokemonEntity so
                    // those kills are not counted as mob kills.
                    if (entity instanceof net.minecraft.class_3222 player
                            && killed instanceof net.minecraft.class_1308
                            && !(killed instanceof com.cobblemon.mod.common.entity.pokemon.PokemonEntity)) {
                        record(player, WeeklyStat.MOB_KILLS, 1);
                        quests(player, com.dravorix.cobblemoneconomy.quest.Quest.Type.MOB_KILL, 1);
                    }
                });

        // Periodic tick: playtime weekly stat + "Richest" value for every online player (1 tick = 1/20s).
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_SERVER_TICK.register(server -> {
            tickCounter++;
            // At 20 ticks per second, 1200 ticks is one minute, so each pass adds exactly 1
            // playtime minute per eligible online player.
            if (tickCounter % 1200 != 0) {   // ~60s
                return;
            }
            for (net.minecraft.class_3222 player : server.method_3760().method_14571()) {
                if (isExcluded(player)) {
                    // Remove an excluded player's stat history, once per server run.
                    if (purged.add(player.method_5667())) {
                        // purged.add is true only the first time a UUID is added, so the delete is
                        // issued once per excluded player until restart, including players who
                        // become excluded mid-run.
                        CobblemonEconomy.economy().deleteWeeklyStatsAsync(player.method_5667());
                    }
                    continue;
                }
                // Going through record() means playtime also reaches the Bingo playtime task.
                record(player, WeeklyStat.PLAYTIME_MINUTES, 1);
                quests(player, com.dravorix.cobblemoneconomy.quest.Quest.Type.PLAYTIME, 1);
                // Refreshes the Richest snapshot once a minute from the player's current balance.
                recordRichest(player);
                // Live quests are refreshed after the playtime progress above has been applied.
                if (CobblemonEconomy.quests() != null) {
                    CobblemonEconomy.quests().refreshLiveQuests(player);
                }
            }
        });
    }

    /** Excluded players already purged since the server started (so the delete runs only once). */
    private static final java.util.Set<java.util.UUID> purged =
            java.util.concurrent.ConcurrentHashMap.newKeySet();
}
