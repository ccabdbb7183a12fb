package com.dravorix.cobblemoneconomy.economy;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.faction.FactionSpoils;
import com.dravorix.cobblemoneconomy.network.ShinyBoostS2CPayload;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.ShinyChanceCalculationEvent;

import kotlin.Unit;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Runs the server-wide shiny boost.
 *
 * <p>While a boost is active it raises the shiny odds for everyone by adding a modifier to the
 * base shiny chance. Expiry is announced in chat and pushed to every client.</p>
 */
public final class ShinyBoostManager {

    /** Current boost multiplier; only applies until the expiry time. */
    private static volatile double multiplier = 1.0;
    /** Epoch millis after which the boost is over. */
    private static volatile long expiryEpochMs = 0L;
    /**
     * Starts true so the tick handler has nothing to announce until activate() arms it.
     */
    private static volatile boolean expiryAnnounced = true;

    private ShinyBoostManager() {}

    public static void register() {
        CobblemonEvents.SHINY_CHANCE_CALCULATION.subscribe(Priority.NORMAL, (ShinyChanceCalculationEvent event) -> {
            // The chance is a divisor, so shrinking it by (1/mult - 1) of the base makes a shiny
            // mult times as likely.
            double mult = activeMultiplier();
            if (mult > 1.0) {
                float base = event.getBaseChance();
                // Worked example: base 8192 and mult 4 gives a modifier of 8192 * (0.25 - 1) =
                // -6144, which leaves 2048, four times as likely.
                event.addModifier((float) (base * ((1.0 / mult) - 1.0)));
            }

            // Faction perk: divide this player's chance by their faction's shiny multiplier.
            event.addModificationFunction((chance, player, pokemon) -> {
                FactionSpoils spoils = CobblemonEconomy.spoils();
                if (spoils == null || player == null) return chance;
                double f = spoils.shinyMultiplier(player);
                // Multipliers of 1 or less leave the chance alone, so this perk can only make
                // shinies more likely.
                return f > 1.0 ? (float) (chance / f) : chance;
            });
            return Unit.INSTANCE;
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (!expiryAnnounced && System.currentTimeMillis() >= expiryEpochMs) {
                // The flag is set first so the end is announced once. The multiplier is then
                // reset, so the next activation starts fresh.
                expiryAnnounced = true;
                multiplier = 1.0;
                server.method_3760().method_43514(
                        class_2561.method_43470("✦ The Shiny Boost has ended.").method_27692(class_124.field_1080), false);
                broadcastState(server);
            }
        });

        // Bring a joining player's HUD up to date.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                sync(handler.method_32311()));
    }

    /** Pushes the current boost state to every connected player. */
    private static void broadcastState(MinecraftServer server) {
        if (server == null) return;
        for (class_3222 p : server.method_3760().method_14571()) sync(p);
    }

    /** Pushes the current boost state to one player. */
    public static void sync(class_3222 player) {
        ServerPlayNetworking.send(player,
                new ShinyBoostS2CPayload((float) activeMultiplier(), (int) remainingSeconds()));
    }

    // --- Active-state accessors ---------------------------------------------------------------
    public static double activeMultiplier() {
        // A lapsed boost reads as 1.0 at once, even before the tick handler resets the multiplier.
        return System.currentTimeMillis() < expiryEpochMs ? multiplier : 1.0;
    }

    public static boolean isActive() {
        return activeMultiplier() > 1.0;
    }

    public static long remainingSeconds() {
        long ms = expiryEpochMs - System.currentTimeMillis();
        // Never negative, and it rounds down: 59,999 ms left reports 59 seconds.
        return ms > 0 ? ms / 1000 : 0;
    }

    /** Starts the global shiny boost, or changes and extends it if one is already running. */
    public static void activate(MinecraftServer server, double value, int minutes, boolean additive, String activatorName) {
        // Negative minutes count as zero, which still re-arms the expiry announcement.
        long addMs = Math.max(0, minutes) * 60_000L;
        double cap = CobblemonEconomy.config() != null ? CobblemonEconomy.config().shinyCharmMaxMultiplier : 8.0;

        if (isActive()) {
            // Additive stacking adds only the part above 1. A running 2x plus a 3x gives 2 + 2 =
            // 4x, capped at the config maximum (8 when there is no config). A non-additive value
            // replaces the multiplier as given, with no cap.
            multiplier = additive ? Math.min(cap, multiplier + (value - 1.0)) : value;
            // Time stacks onto the current expiry rather than restarting from now.
            expiryEpochMs += addMs;
        } else {
            multiplier = additive ? Math.min(cap, value) : value;
            expiryEpochMs = System.currentTimeMillis() + addMs;
        }
        expiryAnnounced = false;

        if (server != null) {
            String who = activatorName != null ? activatorName : "Someone";
            server.method_3760().method_43514(
                    class_2561.method_43470("✦ " + who + " activated a " + format(multiplier) + "x Shiny Boost! "
                            + "Active for " + (remainingSeconds() / 60) + " more minutes.")
                            .method_27692(class_124.field_1075), false);
            broadcastState(server);
        }
    }

    public static String format(double d) {
        // Whole numbers drop the decimal, so 2.0 prints "2" and 2.5 prints "2.5".
        return d == Math.floor(d) ? Long.toString((long) d) : String.valueOf(d);
    }
}
