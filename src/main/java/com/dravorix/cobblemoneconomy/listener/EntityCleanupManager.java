/*
 * Periodically removes dropped items and clearable wild Pokémon from every world, driven by one
 * static tick counter that moves on at the end of each server tick. onTick derives the interval
 * from config, broadcasts up to two countdown warnings before the next sweep, and calls sweep when
 * the counter reaches a multiple of the interval. sweep collects its targets per world, discards
 * them afterwards, then broadcasts and logs the totals.
 */
package com.dravorix.cobblemoneconomy.listener;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.config.EconomyConfig;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side entity cleanup.
 *
 * <p>Every {@code cleanupIntervalMinutes}, in every world:</p>
 * <ul>
 *   <li>Removes dropped items (unless custom-named).</li>
 *   <li>Removes wild (un-owned) {@link PokemonEntity} that
 *       {@link #isClearableWildPokemon} accepts.</li>
 * </ul>
 *
 * <p>Up to two configurable warnings are broadcast before each sweep.</p>
 */
public final class EntityCleanupManager {

    private EntityCleanupManager() {}

    /**
     * Only advances while cleanupEnabled is true, since onTick returns before the increment
     * otherwise. It is never reset, so changing the interval shifts when the next sweep falls.
     */
    private static long tickCounter = 0;

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(EntityCleanupManager::onTick);
    }

    private static void onTick(MinecraftServer server) {
        EconomyConfig cfg = CobblemonEconomy.config();
        if (!cfg.cleanupEnabled) return;
        // 1200 ticks per minute; values below 1 become 1, so 0 gives 1200 ticks.
        long intervalTicks = 1200L * Math.max(1, cfg.cleanupIntervalMinutes);
        tickCounter++;

        // Pre-cleanup warnings, measured in remaining ticks before the next sweep.
        long remaining = intervalTicks - (tickCounter % intervalTicks);
        // With a 6000-tick interval and a 30s warning, the warning fires when remaining is 600, at
        // counter 5400, 11400 and so on. remaining never exceeds intervalTicks, so a longer
        // warning never fires.
        if (cfg.cleanupWarnSeconds1 > 0 && remaining == (long) cfg.cleanupWarnSeconds1 * 20L) {
            warn(server, cfg.cleanupWarnSeconds1);
        }
        // The second warning is skipped when it equals the first, so one countdown is not
        // broadcast twice.
        if (cfg.cleanupWarnSeconds2 > 0 && remaining == (long) cfg.cleanupWarnSeconds2 * 20L
                && cfg.cleanupWarnSeconds2 != cfg.cleanupWarnSeconds1) {
            warn(server, cfg.cleanupWarnSeconds2);
        }

        // The first sweep comes a full interval after counting starts.
        if (tickCounter % intervalTicks != 0) return;
        sweep(server);
    }

    private static void warn(MinecraftServer server, int seconds) {
        broadcast(server, class_2561.method_43470("Dropped items and wild Pokémon will be cleared in " + seconds + "s!")
                .method_27692(class_124.field_1054));
    }

    private static void sweep(MinecraftServer server) {
        EconomyConfig cfg = CobblemonEconomy.config();
        int items = 0, pokemon = 0;

        for (class_3218 world : server.method_3738()) {
            // Targets are collected first and discarded in a second loop, so no entity is removed
            // while the world's entities are being iterated.
            List<class_1297> doomed = new ArrayList<>();
            for (class_1297 e : world.method_27909()) {
                if (cfg.cleanupDroppedItems && e instanceof class_1542 item) {
                    if (!item.method_16914()) doomed.add(item);
                } else if (cfg.cleanupWildPokemon && e instanceof PokemonEntity mon) {
                    if (!isClearableWildPokemon(mon)) continue;
                    doomed.add(mon);
                }
            }
            for (class_1297 e : doomed) {
                if (e instanceof class_1542) items++;
                else {
                    pokemon++;
                    if (e instanceof PokemonEntity pm)
                        CobblemonEconomy.LOGGER.info("[Cleanup] despawned wild {} at {} {} {}",
                                pm.getPokemon().getSpecies().getName(),
                                (int) pm.method_23317(), (int) pm.method_23318(), (int) pm.method_23321());
                }
                // discard (not kill) — no loot roll, no death sound.
                e.method_31472();
            }
        }

        // Players see a message only when something was removed, while the log line is written on
        // every sweep.
        if (items > 0 || pokemon > 0) {
            broadcast(server, class_2561.method_43470("Cleared " + items + " dropped items and refreshed "
                    + pokemon + " wild Pokémon.").method_27692(class_124.field_1080));
        }
        CobblemonEconomy.LOGGER.info("[Cleanup] Swept {} dropped items and {} wild Pokemon.", items, pokemon);
    }

    /**
     * A wild (un-owned) Cobblemon mon we're allowed to clear. Respects ownership
     * and anything currently in a battle, busy, tethered, custom-named or persistent.
     */
    private static boolean isClearableWildPokemon(PokemonEntity mon) {
        // Any check that hits keeps the entity, and an exception from any of these calls keeps it
        // too.
        try {
            if (mon.getPokemon().getOwnerUUID() != null) return false; // player-owned
            if (!mon.getPokemon().isWild()) return false;
            if (mon.isBattling() || mon.isBusy()) return false;
            if (mon.getTethering() != null) return false;
            if (mon.method_16914() || mon.method_5947()) return false;
            return true;
        } catch (Exception e) {
            return false; // never clear an entity we can't positively classify
        }
    }

    private static void broadcast(MinecraftServer server, class_2561 text) {
        server.method_3760().method_43514(text, false);
    }
}
