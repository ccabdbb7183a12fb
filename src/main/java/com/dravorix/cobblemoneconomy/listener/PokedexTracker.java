package com.dravorix.cobblemoneconomy.listener;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.config.EconomyConfig;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.PokedexDataChangedEvent;
import com.cobblemon.mod.common.api.pokedex.AbstractPokedexManager;
import com.cobblemon.mod.common.api.pokedex.CaughtCount;
import com.cobblemon.mod.common.api.pokedex.SeenCount;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Announces Pokedex progress.
 * <p>We react to Cobblemon's own Pokédex-changed Post event rather than reimplementing
 * "has this player seen/caught this species" ourselves, and we only announce when the
 * CAUGHT count rises, so we stay quiet on mere sightings.
 */
public final class PokedexTracker {

    /** Last seen CAUGHT count per player, so we only react to a real increase. */
    private static final Map<UUID, Integer> LAST_CAUGHT = new ConcurrentHashMap<>();

    /** Cached species total for display, resolved lazily once. */
    private static int cachedTotal = -1;

    private PokedexTracker() {}

    public static void register() {
        // Any failure is logged and swallowed so a tracker error never propagates into the event
        // dispatch; the callback must still return Unit.INSTANCE.
        CobblemonEvents.POKEDEX_DATA_CHANGED_POST.subscribe(Priority.LOWEST, (PokedexDataChangedEvent.Post evt) -> {
            try {
                handle(evt.getPlayerUUID(), evt.getPokedexManager());
            } catch (Throwable t) {
                CobblemonEconomy.LOGGER.warn("[Pokedex] tracker failed: {}", t.toString());
            }
            return Unit.INSTANCE;
        });
    }

    /** Drop a player's baseline, e.g. on wipe. */
    public static void forget(UUID player) {
        LAST_CAUGHT.remove(player);
    }

    private static void handle(UUID uuid, AbstractPokedexManager dex) {
        EconomyConfig config = CobblemonEconomy.config();
        if (config == null || !config.pokedexTrackerEnabled) return;
        // Returning here happens before the baseline is written, so events for players not online
        // leave LAST_CAUGHT unchanged.
        if (uuid == null || dex == null) return;

        MinecraftServer server = CobblemonEconomy.server();
        if (server == null) return;
        class_3222 player = server.method_3760().method_14602(uuid);
        if (player == null) return;

        int caught = CaughtCount.INSTANCE.calculate(dex);
        // The new count is stored before the comparison, so a drop also lowers the baseline. For
        // example, with a baseline of 10 and a new count of 8, 8 is stored and nothing is shown; a
        // later 9 is announced.
        Integer prev = LAST_CAUGHT.put(uuid, caught);
        // First reading of a session seeds the baseline (don't spam a count the
        // player already had); we only announce genuine increases after that.
        if (prev == null || caught <= prev) return;

        // A total of 0 means no denominator: "/total" is left off and completion is never
        // declared.
        int total = total(config);
        int seen = SeenCount.INSTANCE.calculate(dex);

        // Results-box (game) line for this player only: gray "Pokedex", aqua bold
        // caught count, gray "caught", dark gray "seen".
        player.method_7353(class_2561.method_43470("Pokedex ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(caught + (total > 0 ? "/" + total : ""))
                        .method_27695(new class_124[]{class_124.field_1075, class_124.field_1067}))
                .method_10852(class_2561.method_43470(" caught").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470("   " + seen + " seen").method_27692(class_124.field_1063)), true);

        announceMilestone(player, caught, total, config.pokedexMilestoneEvery);
    }

    /** Broadcast progress on each {@code every} catches, and loudly on completion. */
    private static void announceMilestone(class_3222 player, int caught, int total, int every) {
        // Zero or a negative value turns milestones off and keeps the modulo below from dividing
        // by zero.
        if (every <= 0) return;
        boolean complete = total > 0 && caught >= total;
        // Only exact multiples announce. With every=10, 10, 20 and 30 announce, but a jump from 9
        // to 11 skips 10. Completion announces whatever the count.
        if (!complete && (caught % every) != 0) return;

        String name = player.method_7334().getName();
        MinecraftServer server = player.method_5682();

        if (complete) {
            Highlight.chat(server, "&6&l[DEX] &f" + name + " &ehas COMPLETED the Pokedex! &7(" + caught + "/" + total + ")");
        } else {
            Highlight.chat(server, "&b[DEX] &f" + name + " &7has now caught &b" + caught
                    + (total > 0 ? "&7/&b" + total : "") + " &7Pokemon!");
        }
    }

    /** Denominator for the progress display: config override, else the species count. */
    private static int total(EconomyConfig config) {
        // An override of 0 or less falls through to the species count.
        if (config.pokedexTotalOverride > 0) return config.pokedexTotalOverride;
        // -1 means not yet resolved. A cached 0 is a failed lookup and is returned without
        // retrying.
        if (cachedTotal >= 0) return cachedTotal;
        try {
            cachedTotal = PokemonSpecies.INSTANCE.getImplemented().size();
        } catch (Throwable t) {
            // Cache 0 (no total) so we do not retry every catch; the Pokedex line
            // just shows the caught count with no "/total".
            CobblemonEconomy.LOGGER.warn(
                    "[Pokedex] could not read the species list, showing the caught count without a total: {}",
                    t.toString());
            cachedTotal = 0;
        }
        return cachedTotal;
    }
}
