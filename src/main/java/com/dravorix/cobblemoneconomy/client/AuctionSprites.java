/*
 * Turns listing ids into item stacks for drawing. Pokemon stacks go through an unbounded map keyed
 * by species plus a shiny marker, while item and icon stacks are built fresh on each call. Only
 * clear() removes map entries.
 */
package com.dravorix.cobblemoneconomy.client;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.item.PokemonItem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Builds the ItemStacks the Auction UI draws for listings, caching the Pokemon
 * stacks so they are not rebuilt every frame. Pokemon sprites are built on the
 * client via Cobblemon's {@link PokemonItem}, wrapped in try/catch so any failure
 * degrades to a generic icon rather than crashing the client.
 */
public final class AuctionSprites {
    private AuctionSprites() {}

    private static final Map<String, class_1799> CACHE = new HashMap<>();
    private static boolean warned;

    public static void clear() {
        CACHE.clear();
    }

    public static class_1799 pokemon(String speciesId, boolean shiny) {
        // Shiny and normal forms get separate keys, for example "id" and "id#s".
        String key = speciesId + (shiny ? "#s" : "");
        class_1799 cached = CACHE.get(key);
        if (cached != null) {
            // The same stack object is handed out on every hit, so a change a caller makes to it
            // shows up for later callers.
            return cached;
        }
        class_1799 stack = buildPokemon(speciesId, shiny);
        // The fallback stack from a failed build is stored too, so a failing species is not
        // retried until clear() runs.
        CACHE.put(key, stack);
        return stack;
    }

    private static class_1799 buildPokemon(String speciesId, boolean shiny) {
        try {
            PokemonProperties props = PokemonProperties.Companion.parse(speciesId + (shiny ? " shiny=true" : ""));
            return PokemonItem.Companion.from(props.create(), 1, null);
        } catch (Throwable t) {
            // Logs only the first failure for the life of the process, because clear() does not
            // reset this flag.
            if (!warned) {
                warned = true;
                CobblemonEconomy.LOGGER.warn("[Auction] Could not build Pokemon sprites; falling back to an icon", t);
            }
            return new class_1799(class_1802.field_8543);
        }
    }

    public static class_1799 item(String itemId, int count) {
        class_2960 id = class_2960.method_12829(itemId);
        if (id == null) {
            return new class_1799(class_1802.field_8077);
        }
        class_1792 item = class_7923.field_41178.method_10223(id);
        class_1799 stack = new class_1799(item == class_1802.field_8162 ? class_1802.field_8077 : item);
        // Counts below 1 become 1, so a count of 0 or -5 still draws a single item.
        stack.method_7939(Math.max(1, count));
        return stack;
    }

    public static class_1799 icon(String itemId, class_1792 fallback) {
        class_2960 id = class_2960.method_12829(itemId);
        class_1792 item = id == null ? class_1802.field_8162 : class_7923.field_41178.method_10223(id);
        // Unparseable or unregistered ids give the caller's fallback, and the count is left at its
        // default.
        return new class_1799(item == class_1802.field_8162 ? fallback : item);
    }
}
