package com.dravorix.cobblemoneconomy.economy;

/**
 * The currencies this mod tracks, each with a lowercase id, a display name and
 * a premium flag.
 */
public enum Currency {
    POKECOINS("pokecoins", "PokeCoins", false),
    POKEGEMS("pokegems", "PokeGems", true),
    CRESTS("crests", "Crests", false);

    private final String id;
    private final String displayName;
    private final boolean premium;

    Currency(String id, String displayName, boolean premium) {
        this.id = id;
        this.displayName = displayName;
        this.premium = premium;
    }

    /** Lowercase identifier. */
    public String id() { return id; }

    public String displayName() { return displayName; }

    /** True for the premium currency (PokeGems). */
    public boolean isPremium() { return premium; }

    public net.minecraft.class_2561 text() {
        return net.minecraft.class_2561.method_43470(displayName);
    }

    /** Look up a currency by id, enum name or display name (case-insensitive). */
    public static Currency fromString(String s) {
        // Checks currencies in declaration order against id, enum name and display name; the first
        // match wins. "pokecoins", "POKECOINS" and "PokeCoins" all give POKECOINS.
        for (Currency c : values()) {
            if (c.id.equalsIgnoreCase(s) || c.name().equalsIgnoreCase(s)
                    || c.displayName.equalsIgnoreCase(s)) {
                return c;
            }
        }
        // Null also ends here, since equalsIgnoreCase(null) is false, so the message reads
        // "Unknown currency: null".
        throw new IllegalArgumentException("Unknown currency: " + s);
    }
}
