/*
 * Turns Cobblemon battle-victory and capture events into PokeCoin payouts, and adds faction
 * points, bingo progress, typed-catch quest progress and a shiny-catch highlight alongside them.
 * register subscribes two handlers. handleBattleVictory sorts a battle into PvP, wild or trainer
 * and skips training-ground battles, while handleCapture pays the catch reward. Each payout goes
 * through addBalanceAsync, and its chat text is sent only in thenRun, after the balance future
 * completes. Faction, bingo and type recording each catch and log their own exceptions, after the
 * coin payout has already started.
 */
package com.dravorix.cobblemoneconomy.listener;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.config.EconomyConfig;
import com.dravorix.cobblemoneconomy.economy.Currency;
import com.dravorix.cobblemoneconomy.faction.FactionManager;
import com.dravorix.cobblemoneconomy.faction.bingo.BingoManager;
import com.dravorix.cobblemoneconomy.faction.bingo.BingoTask;
import com.dravorix.cobblemoneconomy.quest.Quest;
import com.dravorix.cobblemoneconomy.quest.QuestManager;
import com.dravorix.cobblemoneconomy.training.TrainingGroundsManager;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.entity.npc.NPCBattleActor;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.UUID;
import java.util.stream.StreamSupport;

import kotlin.Unit;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Rewards players with PokeCoins for battle wins, catches and gacha crates.
 * The confirmation message is sent once the balance update has completed.
 *
 * <p>Also drives the Faction point awards (wild catch / battle win), bingo
 * progress and the shiny catch highlight, all wrapped defensively so they can
 * never disturb the core PokeCoin reward.
 */
public class CobblemonRewardListener {

    /**
     * The Cobblemon subscribe callback is a Kotlin function, so each lambda ends by returning
     * Unit.INSTANCE.
     */
    public static void register() {
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.NORMAL, event -> {
            handleBattleVictory(event);
            return Unit.INSTANCE;
        });

        CobblemonEvents.POKEMON_CAPTURED.subscribe(Priority.NORMAL, event -> {
            handleCapture(event);
            return Unit.INSTANCE;
        });
    }

    private static void handleBattleVictory(BattleVictoryEvent event) {
        EconomyConfig config = CobblemonEconomy.config();

        // PvP means more than one PlayerBattleActor among all actors: two players give true, and
        // one player against an NPC gives false.
        boolean isPvp = StreamSupport.stream(event.getBattle().getActors().spliterator(), false)
                .filter(actor -> actor instanceof PlayerBattleActor)
                .count() > 1;
        // A battle against a wild Pokémon is no trainer win.
        boolean isWild = !isPvp && StreamSupport.stream(event.getBattle().getActors().spliterator(), false)
                .anyMatch(actor -> actor instanceof PokemonBattleActor);

        // Battles against training-ground NPCs pay no rewards.
        if (isTrainingBattle(event)) {
            // Returning before the winner loop means these battles record no coins, faction points
            // or bingo progress.
            return;
        }
        // Each winning PlayerBattleActor whose entity is a class_3222 is paid separately, and any
        // other winner is skipped.
        for (BattleActor winner : event.getWinners()) {
            if (!(winner instanceof PlayerBattleActor playerActor)) continue;
            class_3222 player = playerActor.getEntity() instanceof class_3222 sp ? sp : null;
            if (player == null) continue;
            // A wild win pays no coins and no faction points; it only advances BATTLE_WIN.
            if (isWild) {
                bingo(player, BingoTask.BATTLE_WIN, 1);
                continue;
            }

            // For example, a player who beats a non-training NPC gets trainerBattleWinReward.
            long reward = isPvp ? config.pvpBattleWinReward : config.trainerBattleWinReward;
            UUID uuid = player.method_5667();
            // The message waits for the balance future, so a failed update shows nothing.
            // rewardMessagesInChat is read again when the future completes, and its negation is
            // passed as the second argument.
            CobblemonEconomy.economy().addBalanceAsync(uuid, Currency.POKECOINS, reward)
                    .thenRun(() -> player.method_7353(
                            rewardText(reward, "for winning the battle!"),
                            !CobblemonEconomy.config().rewardMessagesInChat));

            // Faction points ride along on the same victory (never affect the reward).
            awardFactionPoints(event, player, isPvp);
        }
    }

    /**
     * PvP wins go to awardPvpWin with an opponent from findOpponent and advance PVP_WIN. Trainer
     * wins award pointsPerTrainerWin tagged "trainer-win" and advance both TRAINER_WIN and
     * BATTLE_WIN. With no FactionManager, this bingo progress is skipped too.
     */
    private static void awardFactionPoints(BattleVictoryEvent event, class_3222 player, boolean isPvp) {
        FactionManager factions = CobblemonEconomy.factions();
        if (factions == null) return;
        try {
            if (isPvp) {
                // May be null when no other class_3222 player is found, and it is passed on as is.
                UUID opponent = findOpponent(event, player.method_5667());
                factions.awardPvpWin(player, opponent);
                bingo(player, BingoTask.PVP_WIN, 1);
            } else {
                factions.award(player, factions.config().pointsPerTrainerWin, "trainer-win");
                bingo(player, BingoTask.TRAINER_WIN, 1);
                bingo(player, BingoTask.BATTLE_WIN, 1);
            }
        } catch (Exception e) {
            CobblemonEconomy.LOGGER.warn("[Factions] could not award battle points: {}", e.toString());
        }
    }

    /** Bingo progress, swallow-on-failure so it can never disturb a reward. */
    private static void bingo(class_3222 player, BingoTask task, long delta) {
        // With no BingoManager this returns quietly, so callers need not check.
        BingoManager board = CobblemonEconomy.bingo();
        if (board == null) return;
        try {
            board.record(player, task, delta);
        } catch (Exception e) {
            CobblemonEconomy.LOGGER.warn("[Bingo] could not record {}: {}", task, e.toString());
        }
    }

    /** Themed bingo extras (type/species) and typed-catch quest progress; failures are only logged. */
    private static void recordCaughtTypes(class_3222 player, PokemonCapturedEvent event) {
        // A dual-type species records 1 for each of its two types plus 1 for its name, and a
        // single-type species skips the secondary step. A null board stops the method here, so
        // quest typed-catch progress is lost as well.
        BingoManager board = CobblemonEconomy.bingo();
        if (board == null || event.getPokemon() == null) return;
        try {
            Species species = event.getPokemon().getSpecies();
            if (species == null) return;
            // Bingo themed extras + quest typed-catch progress for each of the species' types.
            QuestManager quests = CobblemonEconomy.quests();
            if (species.getPrimaryType() != null) {
                String t = species.getPrimaryType().getName();
                board.recordTyped(player, t, 1);
                if (quests != null) quests.progressTyped(player, Quest.Type.CATCH_TYPE, t, 1);
            }
            if (species.getSecondaryType() != null) {
                String t = species.getSecondaryType().getName();
                board.recordTyped(player, t, 1);
                if (quests != null) quests.progressTyped(player, Quest.Type.CATCH_TYPE, t, 1);
            }
            // This runs after the type steps, so an exception there also skips the species count.
            board.recordSpecies(player, species.getName(), 1);
        } catch (Exception e) {
            CobblemonEconomy.LOGGER.warn("[Bingo] could not read caught types: {}", e.toString());
        }
    }

    /**
     * Returns the first other player in actor order; with more than two players, only that first
     * one counts.
     */
    private static UUID findOpponent(BattleVictoryEvent event, UUID winner) {
        for (BattleActor actor : event.getBattle().getActors()) {
            if (actor instanceof PlayerBattleActor pa && pa.getEntity() instanceof class_3222 sp
                    && !sp.method_5667().equals(winner)) {
                return sp.method_5667();
            }
        }
        return null;
    }

    /** True when this battle was against one of the addon's training-rank NPCs. */
    private static boolean isTrainingBattle(BattleVictoryEvent event) {
        // One matching NPCBattleActor anywhere in the battle is enough, whichever side it fought
        // on.
        for (BattleActor actor : event.getBattle().getActors()) {
            if (actor instanceof NPCBattleActor npcActor
                    && TrainingGroundsManager.isTrainingNpc(npcActor.getNpc())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds text such as "+50 PokeCoins for the catch!" from two separately styled parts.
     */
    private static class_2561 rewardText(long reward, String suffix) {
        return class_2561.method_43470("+" + reward + " PokeCoins ")
                .method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43470(suffix).method_27692(class_124.field_1060));
    }

    private static void handleCapture(PokemonCapturedEvent event) {
        class_3222 player = event.getPlayer();
        if (player == null) return;

        // Server-wide highlight for a shiny catch.
        EconomyConfig cfg = CobblemonEconomy.config();
        // The title, subtitle and chat templates each get the player's name and the species name
        // through Highlight.fill.
        if (cfg != null && cfg.highlightsEnabled && cfg.highlightShinyCatch
                && event.getPokemon() != null && event.getPokemon().getShiny()) {
            String species = event.getPokemon().getSpecies().getName();
            String name = player.method_7334().getName();
            Highlight.big(player.method_5682(),
                    Highlight.fill(cfg.highlightShinyCatchTitle, name, species),
                    Highlight.fill(cfg.highlightShinyCatchSubtitle, name, species),
                    Highlight.fill(cfg.highlightShinyCatchChat, name, species),
                    Highlight.sound(cfg.highlightShinyCatchSound));
        }

        // Every capture with a player pays this amount, shiny or not; shininess changes only the
        // faction points.
        long reward = CobblemonEconomy.config().wildCatchReward;
        UUID uuid = player.method_5667();
        CobblemonEconomy.economy().addBalanceAsync(uuid, Currency.POKECOINS, reward)
                .thenRun(() -> player.method_7353(
                        rewardText(reward, "for the catch!"),
                        !CobblemonEconomy.config().rewardMessagesInChat));

        // Faction points for the catch.
        FactionManager factions = CobblemonEconomy.factions();
        // Bingo and type recording sit inside this block, so with no FactionManager a catch
        // records no bingo or quest progress.
        if (factions != null) {
            try {
                // A shiny catch gets pointsPerShinyCatch instead of pointsPerCatch, not on top of
                // it, while bingo adds CATCH_SHINY on top of CATCH.
                boolean shiny = event.getPokemon() != null && event.getPokemon().getShiny();
                factions.award(player,
                        shiny ? factions.config().pointsPerShinyCatch : factions.config().pointsPerCatch,
                        shiny ? "shiny-catch" : "catch");
                bingo(player, BingoTask.CATCH, 1);
                if (shiny) bingo(player, BingoTask.CATCH_SHINY, 1);
                // Themed extras never block a catch.
                recordCaughtTypes(player, event);
            } catch (Exception e) {
                CobblemonEconomy.LOGGER.warn("[Factions] could not award catch points: {}", e.toString());
            }
        }
    }

    /** Pays the configured reward for opening a gacha crate. */
    public static void rewardGachaCrate(class_3222 player) {
        // Uses the same pay-then-message pattern as the battle and catch rewards, with no faction
        // or bingo side effects.
        long reward = CobblemonEconomy.config().gachaCrateReward;
        CobblemonEconomy.economy().addBalanceAsync(player.method_5667(), Currency.POKECOINS, reward)
                .thenRun(() -> player.method_7353(
                        rewardText(reward, "from your crate!"),
                        !CobblemonEconomy.config().rewardMessagesInChat));
    }
}
