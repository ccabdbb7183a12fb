package com.dravorix.cobblemoneconomy.listener;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.config.EconomyConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2668;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Shows the overworld's rain + thunder to players in every other dimension.
 * <p>
 * The overworld is the master. Every {@code INTERVAL_TICKS} ticks we read the
 * overworld's raining flag and rain/thunder levels, and push whatever changed to
 * every player in a <i>different</i> dimension as a {@link class_2668} game event.
 * Players in the overworld already get its weather from vanilla.
 */
public final class WeatherSyncManager {

    /** How often we re-broadcast weather state (10 ticks = half a second at 20 TPS). */
    private static final int INTERVAL_TICKS = 10;

    /** Per-player cache of the last raining flag and rain/thunder levels we sent, so
     *  we only re-transmit when a value actually changes. -1 means nothing sent yet. */
    private static final class Sent {
        boolean raining;
        float rain = -1.0f;
        float thunder = -1.0f;
    }

    /**
     * Only onTick reads or writes this map, and it runs from the end-of-tick callback.
     */
    private static final Map<UUID, Sent> lastSent = new HashMap<>();

    private static int tickAcc;

    private WeatherSyncManager() {}

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(WeatherSyncManager::onTick);
    }

    private static void onTick(MinecraftServer server) {
        // Without a loaded config the sync stays on; only an explicit "off" stops it.
        EconomyConfig cfg = CobblemonEconomy.config();
        if (cfg != null && !cfg.weatherSyncEnabled) return;

        // The counter advances only while sync is enabled, so a sync happens on every tenth
        // enabled tick.
        if (++tickAcc < INTERVAL_TICKS) return;
        tickAcc = 0;

        class_3218 overworld = server.method_3847(class_1937.field_25179);
        if (overworld == null) return;

        // Master weather read.
        boolean raining = overworld.method_8419();
        float rain = overworld.method_8430(1.0f);
        float thunder = overworld.method_8478(1.0f);

        for (class_3222 player : server.method_3760().method_14571()) {
            // Players in the overworld get its weather from vanilla. Clear their cache
            // entry so they get a fresh sync as soon as they move to another dimension.
            if (player.method_37908() == overworld) {
                lastSent.remove(player.method_5667());
                continue;
            }

            Sent sent = lastSent.computeIfAbsent(player.method_5667(), k -> new Sent());

            // Rain on/off edge first, then the levels.
            if (sent.rain < 0.0f || sent.raining != raining) {
                player.field_13987.method_14364(new class_2668(
                        raining ? class_2668.field_25646 : class_2668.field_25647, 0.0f));
                sent.raining = raining;
            }

            // Level updates: send each only when it moved by a perceptible amount.
            // -1.0 is the "no state sent yet" sentinel: the first value always goes.
            if (sent.rain < 0.0f || Math.abs(sent.rain - rain) > EPSILON) {
                player.field_13987.method_14364(new class_2668(class_2668.field_25652, rain));
                sent.rain = rain;
            }
            if (sent.thunder < 0.0f || Math.abs(sent.thunder - thunder) > EPSILON) {
                player.field_13987.method_14364(new class_2668(class_2668.field_25653, thunder));
                sent.thunder = thunder;
            }
        }

        // Trim entries for players who have disconnected.
        // Without this the map grows unboundedly.
        if (lastSent.size() > server.method_3760().method_14571().size()) {
            lastSent.keySet().removeIf(id -> server.method_3760().method_14602(id) == null);
        }
    }

    private static final float EPSILON = 0.01f;
}
