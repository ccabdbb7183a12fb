package com.dravorix.cobblemoneconomy.faction;

import net.minecraft.class_124;

/**
 * The three factions.
 *
 * <p>The colour is a Minecraft formatting code, used for example for the faction chat prefix.</p>
 */
public enum Faction {

    /**
     * Ids must stay distinct ignoring case, because fromId returns the first match.
     */
    GLACIER ("glacier",  "Glacier",  class_124.field_1075, "Articuno", "Calm, witty, well thought out."),
    INFERNO ("inferno",  "Inferno",  class_124.field_1061, "Moltres",  "Boisterous, brave, more than a little arrogant."),
    TEMPEST ("tempest",  "Tempest",  class_124.field_1054, "Zapdos",   "Chaotic, instinctive, fast to the point of reckless.");

    private final String id;
    private final String displayName;
    private final class_124 colour;
    private final String bird;
    private final String character;

    Faction(String id, String displayName, class_124 colour, String bird, String character) {
        this.id = id;
        this.displayName = displayName;
        this.colour = colour;
        this.bird = bird;
        this.character = character;
    }

    /** Lowercase id, matched case-insensitively by {@link #fromId}. */
    public String id() { return id; }

    /** "Glacier", the plain word a player is called. */
    public String displayName() { return displayName; }

    /** "Team Glacier" is how a faction is addressed in a sentence. */
    public String fullName() { return "Team " + displayName; }

    /**
     * Used as the bracketed name prefix colour in faction chat lines.
     */
    public class_124 colour() { return colour; }

    /** The legendary bird associated with the faction. */
    public String bird() { return bird; }

    /** One line on who they are. */
    public String character() { return character; }

    /** Looks a faction up by id, case-insensitively, or null if there is no such faction. */
    public static Faction fromId(String id) {
        // A null or unknown id both give null, so callers must handle a missing faction.
        if (id == null) return null;
        for (Faction f : values()) {
            if (f.id.equalsIgnoreCase(id)) return f;
        }
        return null;
    }
}
