/*
 * Builds a fixed type-effectiveness table once, in the static initializer, mapping a lowercased
 * attacking type to a row of lowercased defending types and their multipliers. Only non-neutral
 * pairs are stored, so `against` treats any missing attacker, missing defender or null name as
 * 1.0. The three-argument overload multiplies two single-type lookups for a dual-type defender.
 * `format` turns a result into a short label. The table is filled only during class initialisation
 * and is read-only after that.
 */
package com.dravorix.cobblemoneconomy.client.battle;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Standard type effectiveness: multiplier an ATTACKING type applies to a DEFENDING
 * type (0, 0.5, 1 or 2). Read-only and self-contained — it does not query Cobblemon's
 * runtime chart.
 *
 * <p>Type names are matched case-insensitively (e.g. "fire", "steel").
 */
public final class TypeChart {

    /**
     * Keys at both levels are lowercased by `put`, so lookups must lowercase too; an absent pair
     * means neutral (1.0).
     */
    private static final Map<String, Map<String, Double>> CHART = new HashMap<>();

    static {
        // attacker -> { defender -> multiplier } (only non-1.0 entries are stored)
        put("normal", "rock", 0.5, "ghost", 0, "steel", 0.5);
        put("fire", "fire", 0.5, "water", 0.5, "grass", 2, "ice", 2, "bug", 2, "rock", 0.5, "dragon", 0.5, "steel", 2);
        put("water", "fire", 2, "water", 0.5, "grass", 0.5, "ground", 2, "rock", 2, "dragon", 0.5);
        put("electric", "water", 2, "electric", 0.5, "grass", 0.5, "ground", 0, "flying", 2, "dragon", 0.5);
        put("grass", "fire", 0.5, "water", 2, "grass", 0.5, "poison", 0.5, "ground", 2,
                "flying", 0.5, "bug", 0.5, "rock", 2, "dragon", 0.5, "steel", 0.5);
        put("ice", "fire", 0.5, "water", 0.5, "grass", 2, "ice", 0.5,
                "ground", 2, "flying", 2, "dragon", 2, "steel", 0.5);
        put("fighting", "normal", 2, "ice", 2, "poison", 0.5, "flying", 0.5, "psychic", 0.5,
                "bug", 0.5, "rock", 2, "ghost", 0, "dark", 2, "steel", 2, "fairy", 0.5);
        put("poison", "grass", 2, "poison", 0.5, "ground", 0.5, "rock", 0.5, "ghost", 0.5, "steel", 0, "fairy", 2);
        put("ground", "fire", 2, "electric", 2, "grass", 0.5, "poison", 2, "flying", 0,
                "bug", 0.5, "rock", 2, "steel", 2);
        put("flying", "electric", 0.5, "grass", 2, "fighting", 2, "bug", 2, "rock", 0.5, "steel", 0.5);
        put("psychic", "fighting", 2, "poison", 2, "psychic", 0.5, "dark", 0, "steel", 0.5);
        put("bug", "fire", 0.5, "grass", 2, "fighting", 0.5, "poison", 0.5, "flying", 0.5,
                "psychic", 2, "ghost", 0.5, "dark", 2, "steel", 0.5, "fairy", 0.5);
        put("rock", "fire", 2, "ice", 2, "fighting", 0.5, "ground", 0.5, "flying", 2, "bug", 2, "steel", 0.5);
        put("ghost", "normal", 0, "psychic", 2, "ghost", 2, "dark", 0.5);
        put("dragon", "dragon", 2, "steel", 0.5, "fairy", 0);
        put("dark", "fighting", 0.5, "psychic", 2, "ghost", 2, "dark", 0.5, "fairy", 0.5);
        put("steel", "fire", 0.5, "water", 0.5, "electric", 0.5, "ice", 2, "rock", 2, "steel", 0.5, "fairy", 2);
        put("fairy", "fire", 0.5, "fighting", 2, "poison", 0.5, "dragon", 2, "dark", 2, "steel", 0.5);
    }

    private TypeChart() { }

    /**
     * The varargs must alternate a String defender name and a Number multiplier. Plain ints such
     * as 2 box to Integer, which is why values are read through Number. A wrong type or an odd
     * length would throw during class initialisation.
     */
    private static void put(String attacker, Object... defenderEffectivenessPairs) {
        Map<String, Double> row = new HashMap<>();
        for (int i = 0; i < defenderEffectivenessPairs.length; i += 2) {
            row.put(((String) defenderEffectivenessPairs[i]).toLowerCase(Locale.ROOT),
                    ((Number) defenderEffectivenessPairs[i + 1]).doubleValue());
        }
        // A second call for the same attacker replaces its whole row; it does not merge with the
        // earlier one.
        CHART.put(attacker.toLowerCase(Locale.ROOT), row);
    }

    /** Multiplier an {@code attacking} type applies to one {@code defending} type. */
    public static double against(String attacking, String defending) {
        if (attacking == null || defending == null) return 1.0;
        Map<String, Double> row = CHART.get(attacking.toLowerCase(Locale.ROOT));
        if (row == null) return 1.0;
        Double v = row.get(defending.toLowerCase(Locale.ROOT));
        return v == null ? 1.0 : v;
    }

    /** Combined multiplier for a dual-type defender (secondary may be null/none). */
    public static double against(String attacking, String primary, String secondary) {
        double m = against(attacking, primary);
        // A blank or repeated second type is skipped, so fire against grass/grass gives 2, not 4.
        // Electric against ground/flying gives 0 * 2 = 0, and ice against grass/ground gives 2 * 2
        // = 4.
        if (secondary != null && !secondary.isBlank() && !secondary.equalsIgnoreCase(primary)) {
            m *= against(attacking, secondary);
        }
        return m;
    }

    /** Pretty multiplier label, e.g. 2.0 -> "x2", 0.5 -> "x0.5", 1.0 -> "x1", 0 -> "x0". */
    public static String format(double multiplier) {
        // Zero returns early. Other values are rounded to two decimals, then trailing zeros and
        // the dot are trimmed: 0.5 becomes "0.50", then "0.5"; 2.0 becomes "2.00", then "2.", then
        // "2".
        if (multiplier == 0) return "x0";
        String s = String.format(Locale.ROOT, "%.2f", multiplier);
        // The contains(".") test stops trimming once the dot is gone, so 10.0 ends as "10", not
        // "1".
        while (s.contains(".") && (s.endsWith("0") || s.endsWith("."))) {
            s = s.substring(0, s.length() - 1);
        }
        return "x" + s;
    }
}
