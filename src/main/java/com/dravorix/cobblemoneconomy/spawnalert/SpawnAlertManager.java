/*
 * Announces notable wild spawns from Cobblemon's spawn event. Each event goes through handle,
 * which checks the enabled switch, the server and the Pokémon. It then asks reasonToAnnounce for a
 * reason, applies the per-species cooldown and hands off to announce. announce writes the chat
 * lines, plays sounds, posts to Discord and logs the spawn. The config is loaded at construction
 * and swapped out by reload, while the cooldown map lives across reloads. Most lookups sit in
 * their own catch-all block, so one failing getter drops only its own piece of the message.
 */
package com.dravorix.cobblemoneconomy.spawnalert;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.integration.DiscordNotifier;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.entity.SpawnEvent;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

import net.minecraft.class_124;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_6880;
import net.minecraft.server.MinecraftServer;

/**
 * Announces notable wild spawns — shinies, flagged rarities, watched species,
 * high levels.
 *
 * <p>Pure read/notify feature: it never deletes, damages, or changes a
 * Pokémon. It only watches {@code SpawnEvent} and broadcasts.
 */
public final class SpawnAlertManager {

    private final File configFile;
    /**
     * Replaced as a whole by reload; each event reads this field afresh, so new settings apply
     * from the next spawn.
     */
    private SpawnAlertConfig config;

    /** speciesId -> epoch millis of the last announcement. Purely in-memory;
     *  resets on restart. */
    private final Map<String, Long> lastAnnounced = new HashMap<>();

    public SpawnAlertManager(File configFile) {
        this.configFile = configFile;
        this.config = SpawnAlertConfig.load(configFile);
    }

    public void reload() {
        this.config = SpawnAlertConfig.load(configFile);
    }

    public SpawnAlertConfig config() {
        return config;
    }

    public void register() {
        CobblemonEvents.POKEMON_ENTITY_SPAWN.subscribe(Priority.LOWEST, (SpawnEvent<PokemonEntity> event) -> {
            try {
                handle(event.getEntity(), event.getSpawnablePosition().getPosition());
            } catch (Throwable t) {
                // Announcing a spawn must never disturb the actual spawn.
                CobblemonEconomy.LOGGER.warn("[SpawnAlerts] alert failed: {}", t.toString());
            }
            // The listener is a Kotlin function, so it has to hand back Unit even when handling
            // failed.
            return Unit.INSTANCE;
        });
    }

    private void handle(PokemonEntity entity, class_2338 pos) {
        if (!config.enabled || entity == null) return;
        MinecraftServer server = CobblemonEconomy.server();
        if (server == null) return;

        Pokemon pokemon = entity.getPokemon();
        if (pokemon == null) return;

        String reason = reasonToAnnounce(pokemon);
        if (reason == null) return;

        String species = speciesId(pokemon);
        // Only spawns that already have a reason reach the cooldown, so ordinary spawns never
        // start or extend one.
        if (onCooldown(species)) return;

        announce(server, entity, pokemon, pos, reason);
    }

    /** Why this Pokémon should be announced, or null if it shouldn't be. */
    private String reasonToAnnounce(Pokemon pokemon) {
        // The order of these checks decides the reason: shiny, then labels, then watched species,
        // then level. A shiny legendary is reported as "shiny" and gets the shiny headline and
        // colour.
        try {
            if (config.alertShiny && pokemon.getShiny()) return "shiny";
        } catch (Throwable ignored) {}

        try {
            if (config.alertLabels != null && !config.alertLabels.isEmpty()) {
                for (String label : pokemon.getSpecies().getLabels()) {
                    String l = label.toLowerCase(Locale.ROOT);
                    for (String want : config.alertLabels) {
                        // This is a substring match on lowercase text, so a configured "legendary"
                        // matches any label containing it. The configured word, lowercased,
                        // becomes the reason.
                        if (l.contains(want.toLowerCase(Locale.ROOT))) return want.toLowerCase(Locale.ROOT);
                    }
                }
            }
        } catch (Throwable ignored) {}

        try {
            if (config.alertSpecies != null && !config.alertSpecies.isEmpty()) {
                String id = speciesId(pokemon);
                for (String want : config.alertSpecies) {
                    // Compared without regard to case against the Showdown id.
                    if (id.equalsIgnoreCase(want)) return "watched";
                }
            }
        } catch (Throwable ignored) {}

        try {
            // A minimum of zero or less turns this rule off.
            if (config.alertMinimumLevel > 0 && pokemon.getLevel() >= config.alertMinimumLevel) {
                return "high-level";
            }
        } catch (Throwable ignored) {}

        return null;
    }

    private boolean onCooldown(String species) {
        if (config.cooldownSeconds <= 0) return false;
        long now = System.currentTimeMillis();
        Long last = lastAnnounced.get(species);
        // Example with cooldownSeconds 120, giving a 120000 ms window: an announcement at t=0
        // blocks one at t=90s. That blocked call does not move the timestamp, so t=120s is allowed
        // again. The 1000L keeps the product in long arithmetic. Entries are never removed while
        // the server runs.
        if (last != null && now - last < config.cooldownSeconds * 1000L) return true;
        lastAnnounced.put(species, now);
        return false;
    }

    private void announce(MinecraftServer server, PokemonEntity entity, Pokemon pokemon,
                          class_2338 pos, String reason) {
        String name = displayName(pokemon);
        boolean shiny = "shiny".equals(reason);

        String headline = shiny
                ? "✨ SHINY " + name.toUpperCase(Locale.ROOT) + " ✨"
                : "★ " + name + " has appeared!";

        // Shiny, watched and all other reasons each get their own colour; the label reasons share
        // one.
        class_124 colour = shiny ? class_124.field_1054
                : "watched".equals(reason) ? class_124.field_1075
                : class_124.field_1076;

        String where = whereText(entity, pos);
        String level = "";
        try { if (config.showLevel) level = "Lv. " + pokemon.getLevel(); } catch (Throwable ignored) {}

        // In-game chat
        if (config.broadcastInChat) {
            class_2561 line = class_2561.method_43470(headline)
                    .method_27695(new class_124[]{colour, class_124.field_1067});
            server.method_3760().method_43514(line, false);
            // Level and location are joined only when non-blank, and the grey detail line is
            // skipped entirely when both are empty.
            String detail = String.join("  ", stripEmpty(level, where));
            if (!detail.isBlank()) {
                server.method_3760().method_43514(
                        class_2561.method_43470("   " + detail).method_27692(class_124.field_1080), false);
            }

            // Nested inside the chat branch, so sounds play only when chat broadcasting is on.
            // Every online player hears it at volume 0.6; shinies use a different sound at pitch
            // 1.4.
            if (config.playSound) {
                for (class_3222 p : server.method_3760().method_14571()) {
                    try {
                        p.method_17356(
                                shiny ? class_3417.field_14709 : class_3417.field_14725.comp_349(),
                                class_3419.field_15250, 0.6f, shiny ? 1.4f : 1.0f);
                    } catch (Throwable ignored) {}
                }
            }
        }

        // Discord
        if (config.sendToDiscord) {
            try {
                // Discord gets the same headline, with bullet separators in the detail. A failed
                // post is logged and does not stop the log line below.
                DiscordNotifier.serverAlert(headline,
                        String.join("  •  ", stripEmpty(level, where)));
            } catch (Throwable t) {
                CobblemonEconomy.LOGGER.warn("[SpawnAlerts] Discord post failed: {}", t.toString());
            }
        }

        CobblemonEconomy.LOGGER.info("[SpawnAlerts] {} ({}) at {}", name, reason, pos.method_23854());
    }

    private String whereText(PokemonEntity entity, class_2338 pos) {
        StringBuilder sb = new StringBuilder();
        try {
            if (config.showBiome) {
                class_6880<class_1959> biome = entity.method_37908().method_23753(pos);
                biome.method_40230().ifPresent(k -> sb.append(pretty(k.method_29177().method_12832())));
            }
        } catch (Throwable ignored) {}

        try {
            if (config.showDimension) {
                String dim = entity.method_37908().method_27983().method_29177().method_12832();
                // Only the dimension's path is compared, so every non-overworld dimension is named
                // after the biome.
                if (!"overworld".equals(dim)) {
                    if (sb.length() > 0) sb.append(", ");
                    sb.append(pretty(dim));
                }
            }
        } catch (Throwable ignored) {}

        if (config.showCoordinates) {
            // Clamped to at least 1, so a zero or negative setting cannot divide by zero.
            int r = Math.max(1, config.coordinateRounding);
            // Example with r=100: x=1234 gives 12.34, which rounds to 12, so 1200. x=-1250 gives
            // -12.5, which Math.round takes to -12, so -1200.
            int x = Math.round((float) pos.method_10263() / r) * r;
            int z = Math.round((float) pos.method_10260() / r) * r;
            if (sb.length() > 0) sb.append("  ");
            // With r=1 the raw coordinates are shown in brackets. This part has no try block,
            // unlike biome and dimension.
            if (r == 1) sb.append("(").append(pos.method_10263()).append(", ").append(pos.method_10260()).append(")");
            else sb.append("near ").append(x).append(", ").append(z);
        }
        return sb.toString();
    }

    private static String speciesId(Pokemon pokemon) {
        try { return pokemon.getSpecies().showdownId(); } catch (Throwable t) { return "unknown"; }
    }

    private static String displayName(Pokemon pokemon) {
        try { return pokemon.getSpecies().getName(); } catch (Throwable t) { return "A Pokémon"; }
    }

    private static String pretty(String raw) {
        // Replaces underscores and uppercases only the first character, so "snowy_taiga" becomes
        // "Snowy taiga".
        String s = raw.replace('_', ' ').trim();
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static List<String> stripEmpty(String... parts) {
        List<String> out = new ArrayList<>();
        // Dropping null and blank parts keeps String.join from leaving stray separators.
        for (String p : parts) if (p != null && !p.isBlank()) out.add(p);
        return out;
    }
}
