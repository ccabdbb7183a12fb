/*
 * Wraps Cobblemon's party and PC stores for the auction: listing a player's Pokemon, finding one
 * by UUID string, taking it out of or putting it into storage, converting it to and from SNBT, and
 * reading the traits that listings and filters use. Listing, lookup, removal and giving try the
 * party before the PC. Storage errors are caught and logged, becoming an empty section of the
 * list, null or false rather than an exception. The trait readers likewise fall back to "", 0,
 * false, "GENDERLESS" or a name-based id.
 */
package com.dravorix.cobblemoneconomy.auction;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.abilities.PotentialAbility;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.abilities.HiddenAbility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_3222;
import net.minecraft.class_5455;

/**
 * Helpers for reading, adding and removing a player's Pokemon in the party and
 * PC. Lookups resolve by UUID rather than slot index.
 */
public final class AuctionPokemonStorage {

    private AuctionPokemonStorage() {
    }

    /** Every Pokemon the player owns, party first. */
    public static List<AuctionPokemonEntry> listAll(class_3222 player) {
        List<AuctionPokemonEntry> entries = new ArrayList<>();

        // Party and PC are read in separate try blocks, so a failing PC read still returns the
        // party entries and the reverse.
        try {
            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
            int index = 0;
            for (Pokemon pokemon : party) {
                if (pokemon != null) {
                    entries.add(describe(pokemon, AuctionPokemonEntry.SOURCE_PARTY, index));
                }
                // The index advances past null slots too, so Pokemon in slots 0 and 2 get indexes
                // 0 and 2.
                index++;
            }
        } catch (Throwable t) {
            CobblemonEconomy.LOGGER.warn("[Auction] Could not read party for {}", player.method_5477().getString(), t);
        }

        try {
            PCStore pc = Cobblemon.INSTANCE.getStorage().getPC(player);
            // PC indexes restart at 0, so an index only identifies a slot together with its
            // source.
            int index = 0;
            for (Pokemon pokemon : pc) {
                if (pokemon != null) {
                    entries.add(describe(pokemon, AuctionPokemonEntry.SOURCE_PC, index));
                }
                index++;
            }
        } catch (Throwable t) {
            CobblemonEconomy.LOGGER.warn("[Auction] Could not read PC for {}", player.method_5477().getString(), t);
        }

        return entries;
    }

    /** Locates a Pokemon by UUID, searching the party and then the PC. */
    public static Pokemon find(class_3222 player, String uuid) {
        // Returns null for blank input, when nothing matches, or when the lookup throws.
        if (uuid == null || uuid.isBlank()) {
            return null;
        }
        try {
            for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
                // Compares the UUID's string form exactly, the same form describe stores in each
                // entry.
                if (pokemon != null && pokemon.getUuid().toString().equals(uuid)) {
                    return pokemon;
                }
            }
            for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getPC(player)) {
                if (pokemon != null && pokemon.getUuid().toString().equals(uuid)) {
                    return pokemon;
                }
            }
        } catch (Throwable t) {
            CobblemonEconomy.LOGGER.warn("[Auction] Lookup failed for {}", player.method_5477().getString(), t);
        }
        return null;
    }

    /**
     * Removes the Pokemon from the party, or otherwise from the PC.
     * Returns false if it was in neither.
     */
    public static boolean remove(class_3222 player, Pokemon pokemon) {
        try {
            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
            if (party.remove(pokemon)) {
                return true;
            }
            PCStore pc = Cobblemon.INSTANCE.getStorage().getPC(player);
            return pc.remove(pokemon);
        } catch (Throwable t) {
            // Exceptions turn into false, so callers cannot tell a failure from a Pokemon that was
            // not found.
            CobblemonEconomy.LOGGER.error("[Auction] Failed to remove a Pokemon from storage for {}", player.method_5477().getString(), t);
            return false;
        }
    }

    /**
     * Hands a Pokemon to the player, party first and PC otherwise. Returns false
     * when neither accepted it.
     */
    public static boolean give(class_3222 player, Pokemon pokemon) {
        try {
            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
            // Only when the party add returns false is the PC tried.
            if (party.add(pokemon)) {
                return true;
            }
            PCStore pc = Cobblemon.INSTANCE.getStorage().getPC(player);
            return pc.add(pokemon);
        } catch (Throwable t) {
            CobblemonEconomy.LOGGER.error("[Auction] Failed to return a Pokemon to {}", player.method_5477().getString(), t);
            return false;
        }
    }

    /**
     * Saves the Pokemon into a new empty compound with saveToNBT, passing ra through, and returns
     * its text form, which deserialize parses; returns null if saving throws.
     */
    public static String serialize(Pokemon pokemon, class_5455 ra) {
        try {
            return pokemon.saveToNBT(ra, new class_2487()).toString();
        } catch (Exception e) {
            CobblemonEconomy.LOGGER.warn("[Auction] Failed to serialize a Pokemon", e);
            return null;
        }
    }

    /** Rebuilds a Pokemon from its SNBT. */
    public static Pokemon deserialize(String snbt, class_5455 ra) {
        // Null or empty text returns null without parsing, and malformed text is caught and also
        // gives null, so callers must treat null as a failed restore.
        if (snbt == null || snbt.isEmpty()) {
            return null;
        }
        try {
            class_2487 nbt = class_2522.method_10718(snbt);
            return Pokemon.Companion.loadFromNBT(ra, nbt);
        } catch (Exception e) {
            CobblemonEconomy.LOGGER.warn("[Auction] Failed to restore a Pokemon from a listing", e);
            return null;
        }
    }

    /**
     * Combines the guarded species and gender helpers with unguarded UUID, level and shiny reads;
     * source and index come from the caller.
     */
    public static AuctionPokemonEntry describe(Pokemon pokemon, String source, int index) {
        return new AuctionPokemonEntry(
                pokemon.getUuid().toString(),
                source,
                index,
                speciesId(pokemon),
                speciesName(pokemon),
                pokemon.getLevel(),
                pokemon.getShiny(),
                genderOf(pokemon)
        );
    }

    public static String speciesName(Pokemon pokemon) {
        try {
            return pokemon.getSpecies().getName();
        } catch (Throwable t) {
            return "Pokemon";
        }
    }

    /** Full {@code namespace:path} species id. */
    public static String speciesId(Pokemon pokemon) {
        try {
            return pokemon.getSpecies().getResourceIdentifier().toString();
        } catch (Throwable t) {
            // Builds an id from the display name, so "Mr Mime" becomes "cobblemon:mr_mime"; if
            // getSpecies itself fails, speciesName also falls back and this gives
            // "cobblemon:pokemon".
            return "cobblemon:" + speciesName(pokemon).toLowerCase().replace(' ', '_');
        }
    }

    public static String genderOf(Pokemon pokemon) {
        try {
            return pokemon.getGender().name();
        } catch (Throwable t) {
            return "GENDERLESS";
        }
    }

    public static boolean isLegendary(Pokemon pokemon) {
        try {
            // Substring tests on the lowercased label, so a label such as "sublegendary" also
            // counts.
            for (String label : pokemon.getSpecies().getLabels()) {
                String l = label.toLowerCase(Locale.ROOT);
                if (l.contains("legendary") || l.contains("mythical") || l.contains("ultra_beast")) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
            // A species without readable labels is treated as non-legendary.
        }
        return false;
    }

    /** Average IV as a 0-100 percentage. */
    public static int ivPercent(Pokemon pokemon) {
        try {
            int total = 0;
            int counted = 0;
            // Null values are skipped rather than counted as 0. Example: IVs 31, 31, 31, 0, 0, 0
            // give total 93 over 6 stats, and 9300 / 186 rounds to 50.
            for (Map.Entry<? extends Stat, ? extends Integer> entry : pokemon.getIvs()) {
                if (entry.getValue() == null) {
                    continue;
                }
                total += entry.getValue();
                counted++;
            }
            // With no readable stats this returns 0 instead of dividing by zero.
            if (counted == 0) {
                return 0;
            }
            // Relative to the maximum IV of 31 per counted stat.
            return Math.round(total * 100f / (counted * 31f));
        } catch (Throwable t) {
            return 0;
        }
    }

    public static boolean hasHiddenAbility(Pokemon pokemon) {
        try {
            String current = pokemon.getAbility().getName();
            for (PotentialAbility potential : pokemon.getForm().getAbilities()) {
                // The current ability counts as hidden when any HiddenAbility in the form's list
                // has the same name.
                if (potential instanceof HiddenAbility && potential.getTemplate().getName().equals(current)) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
            // An ability that cannot be resolved is treated as a normal one.
        }
        return false;
    }

    public static String primaryType(Pokemon pokemon) {
        try {
            // Lowercased with Locale.ROOT, as AuctionFilter.parse lowercases the filter type, so
            // the equals checks in matches line up.
            return pokemon.getSpecies().getPrimaryType().getName().toLowerCase(Locale.ROOT);
        } catch (Throwable t) {
            return "";
        }
    }

    public static String secondaryType(Pokemon pokemon) {
        try {
            ElementalType secondary = pokemon.getSpecies().getSecondaryType();
            // A species with no secondary type gives "", which never equals a non-blank filter
            // type.
            return secondary == null ? "" : secondary.getName().toLowerCase(Locale.ROOT);
        } catch (Throwable t) {
            return "";
        }
    }
}
