/*
 * Defines the fixed set of weekly leaderboard stats, each pairing a stored id with a display
 * label, and resolves a stat back from text.
 */
package com.dravorix.cobblemoneconomy.stats;

/**
 * Weekly leaderboard stat categories. The {@link #id()} is the stable string stored with the
 * weekly stat rows.
 */
public enum WeeklyStat {
    CAUGHT("caught", "Pokémon Caught"),
    SHINY_CAUGHT("shiny", "Shinies Caught"),
    BATTLES_WON("battles", "Battles Won"),
    PVP_WINS("pvp", "PvP Wins"),
    MOB_KILLS("mobkills", "Mob Kills"),
    EGGS_HATCHED("eggs", "Eggs Hatched"),
    CRESTS_EARNED("crestsearned", "Crests Earned"),
    PLAYTIME_MINUTES("playtime", "Playtime (minutes)"),
    RICHEST("richest", "Richest (PokeCoins)");

    private final String id;
    private final String displayName;

    WeeklyStat(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public static WeeklyStat fromId(String id) {
        for (WeeklyStat s : values()) {
            // Matches either the stored id or the constant name, ignoring case, so "pvp", "PVP"
            // and "pvp_wins" all resolve to PVP_WINS.
            if (s.id.equalsIgnoreCase(id) || s.name().equalsIgnoreCase(id)) {
                return s;
            }
        }
        // Unknown or null text falls through to null, so callers must check the result before
        // using it.
        return null;
    }
}
