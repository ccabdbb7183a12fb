/*
 * Enumerates the kinds of bingo goal and turns each into a readable phrase. describe puts the
 * target, with thousands grouping, into {n} and a tidied parameter into {param}. fromId maps a
 * stored name back to a constant.
 */
package com.dravorix.cobblemoneconomy.faction.bingo;

public enum BingoTask {
    CATCH("caught {n} Pokémon"),
    CATCH_SHINY("caught {n} shiny Pokémon"),
    CATCH_TYPE("caught {n} {param}-type Pokémon"),
    BATTLE_WIN("won {n} wild battles"),
    TRAINER_WIN("beaten {n} trainers"),
    PVP_WIN("won {n} PvP battles"),
    MOB_KILL("cleared {n} mobs"),
    EGG_HATCH("hatched {n} eggs"),
    GYM_WIN("defeated {n} gym leaders"),
    RAID_CLEAR("cleared {n} raid bosses"),
    SAFARI_TRIP("completed {n} Safari trips"),
    PLAYTIME("spent {n} minutes online"),
    CATCH_SPECIES("caught {n} {param}"),
    DELIVER("delivered {n} {param}");

    private final String phrasing;

    BingoTask(String phrasing) {
        this.phrasing = phrasing;
    }

    /**
     * Example: CATCH_TYPE with target 1200 and "minecraft:fire" gives "caught 1,200 Fire-type
     * Pokémon" (the grouping mark follows the default locale). A null param returns the text with
     * {param} still in it.
     */
    public String describe(long target, String param) {
        String out = phrasing.replace("{n}", String.format("%,d", target));
        if (param == null) return out;
        // Strip a namespace prefix such as "minecraft:" before prettifying.
        String pretty = param.contains(":") ? param.substring(param.indexOf(':') + 1) : param;
        pretty = pretty.replace('_', ' ');
        return out.replace("{param}", capitalise(pretty));
    }

    private static String capitalise(String s) {
        if (s == null || s.isEmpty()) return s;
        // Lowercases everything after the first character, so "raw iron" stays "Raw iron" and "RAW
        // IRON" also becomes "Raw iron".
        return Character.toUpperCase(s.charAt(0)) + s.substring(1).toLowerCase();
    }

    public static BingoTask fromId(String id) {
        if (id == null) return null;
        // Matches constant names ignoring case and yields null for null or unknown ids rather than
        // throwing as valueOf would.
        for (BingoTask t : values()) if (t.name().equalsIgnoreCase(id)) return t;
        return null;
    }
}
