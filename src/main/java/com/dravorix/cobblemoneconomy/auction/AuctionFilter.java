/*
 * Parses a semicolon-separated key=value string into a record of optional Pokemon constraints,
 * tests auction listings against it, and writes it back out. parse folds each recognised pair into
 * local variables and builds one record at the end. matches returns true for an empty filter,
 * rejects item listings, then checks each set constraint against the listing's public Pokemon
 * fields. encode emits only the set constraints, using the same keys parse reads.
 */
package com.dravorix.cobblemoneconomy.auction;

import java.util.Locale;

/**
 * A parsed Pokemon filter. The encoded form is a compact {@code key=value;}
 * string.
 *
 * <p>Every constraint is optional — an unset one matches everything. An empty
 * filter therefore matches every listing.</p>
 */
public record AuctionFilter(
        boolean shinyOnly,
        boolean legendaryOnly,
        boolean hiddenAbilityOnly,
        int minLevel,
        int maxLevel,
        int minIvPercent,
        /** Lowercased element name, or blank for any. */
        String type
) {

    /**
     * All flags are false, the bounds are 0 and the type is blank, so isEmpty is true; parse
     * returns this shared instance for null or blank input.
     */
    public static final AuctionFilter NONE = new AuctionFilter(false, false, false, 0, 0, 0, "");

    public static AuctionFilter parse(String encoded) {
        if (encoded == null || encoded.isBlank()) {
            return NONE;
        }
        boolean shiny = false;
        boolean legendary = false;
        boolean hiddenAbility = false;
        int minLevel = 0;
        int maxLevel = 0;
        int minIv = 0;
        String type = "";
        // Each segment is read on its own, so a repeated key overwrites the earlier one:
        // "minlvl=10;minlvl=20" gives 20.
        for (String part : encoded.split(";")) {
            int eq = part.indexOf('=');
            // Skips segments with no '=' or with '=' first (an empty key), including the empty
            // piece after a trailing semicolon.
            if (eq <= 0) {
                continue;
            }
            String key = part.substring(0, eq).trim().toLowerCase(Locale.ROOT);
            String value = part.substring(eq + 1).trim();
            try {
                switch (key) {
                    // Only "1" or "true" in any case sets a flag; any other value, such as "yes",
                    // leaves it false.
                    case "shiny" -> shiny = "1".equals(value) || "true".equalsIgnoreCase(value);
                    case "legendary" -> legendary = "1".equals(value) || "true".equalsIgnoreCase(value);
                    case "ha" -> hiddenAbility = "1".equals(value) || "true".equalsIgnoreCase(value);
                    // Negative numbers parse but act as unset, because matches and encode only use
                    // bounds above 0; a non-numeric value keeps whatever an earlier segment set.
                    case "minlvl" -> minLevel = Integer.parseInt(value);
                    case "maxlvl" -> maxLevel = Integer.parseInt(value);
                    case "iv" -> minIv = Integer.parseInt(value);
                    // Lowercased here because matches compares it with equals against lowercased
                    // listing types.
                    case "type" -> type = value.toLowerCase(Locale.ROOT);
                    // Unknown keys are ignored rather than rejected.
                    default -> {
                    }
                }
            } catch (NumberFormatException ignored) {
                // An unparsable number leaves that constraint unset.
            }
        }
        return new AuctionFilter(shiny, legendary, hiddenAbility, minLevel, maxLevel, minIv, type);
    }

    /**
     * A bound counts as unset at 0 or below and the type at null or blank, the same tests matches
     * and encode apply.
     */
    public boolean isEmpty() {
        return !shinyOnly && !legendaryOnly && !hiddenAbilityOnly
                && minLevel <= 0 && maxLevel <= 0 && minIvPercent <= 0
                && (type == null || type.isBlank());
    }

    public boolean matches(AuctionListing listing) {
        // Checked before the Pokemon test so that an empty filter also accepts item listings.
        if (isEmpty()) {
            return true;
        }
        if (!listing.isPokemon()) {
            // Every Pokemon constraint is meaningless against an item listing.
            return false;
        }
        if (shinyOnly && !listing.pokemonShiny) {
            return false;
        }
        if (legendaryOnly && !listing.pokemonLegendary) {
            return false;
        }
        if (hiddenAbilityOnly && !listing.pokemonHiddenAbility) {
            return false;
        }
        if (minLevel > 0 && listing.pokemonLevel < minLevel) {
            return false;
        }
        // The bounds are checked separately: with min 30 and max 20, level 25 fails the max check
        // and no level can pass.
        if (maxLevel > 0 && listing.pokemonLevel > maxLevel) {
            return false;
        }
        if (minIvPercent > 0 && listing.pokemonIvPercent < minIvPercent) {
            return false;
        }
        // The filter type is compared as stored, so it must already be lowercase, as parse makes
        // it; filter "fire" accepts a listing typed "Water" and "Fire".
        if (type != null && !type.isBlank()) {
            String primary = listing.pokemonPrimaryType == null ? "" : listing.pokemonPrimaryType.toLowerCase(Locale.ROOT);
            String secondary = listing.pokemonSecondaryType == null ? "" : listing.pokemonSecondaryType.toLowerCase(Locale.ROOT);
            if (!type.equals(primary) && !type.equals(secondary)) {
                return false;
            }
        }
        return true;
    }

    /** Encodes the filter in the form read by {@link #parse(String)}. */
    public String encode() {
        // Writes keys in a fixed order; NONE encodes to an empty string, which parse maps back to
        // NONE.
        StringBuilder sb = new StringBuilder();
        if (shinyOnly) {
            sb.append("shiny=1;");
        }
        if (legendaryOnly) {
            sb.append("legendary=1;");
        }
        if (hiddenAbilityOnly) {
            sb.append("ha=1;");
        }
        if (minLevel > 0) {
            sb.append("minlvl=").append(minLevel).append(';');
        }
        if (maxLevel > 0) {
            sb.append("maxlvl=").append(maxLevel).append(';');
        }
        if (minIvPercent > 0) {
            sb.append("iv=").append(minIvPercent).append(';');
        }
        if (type != null && !type.isBlank()) {
            sb.append("type=").append(type).append(';');
        }
        return sb.toString();
    }
}
