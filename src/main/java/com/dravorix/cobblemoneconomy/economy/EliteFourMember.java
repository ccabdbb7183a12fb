/*
 * Fixed table of four opponents, each with a lowercase id and a coin and gem reward. Declaration
 * order is the gauntlet order that previous() walks, and fromId maps an id string back to its
 * constant.
 */
package com.dravorix.cobblemoneconomy.economy;

public enum EliteFourMember {
    LORELEI("lorelei", 2000L, 40L),
    BRUNO("bruno", 2500L, 45L),
    AGATHA("agatha", 3000L, 50L),
    LANCE("lance", 5000L, 75L);

    private final String id;
    private final long pokeCoinsReward;
    private final long pokeGemsReward;

    EliteFourMember(String id, long pokeCoinsReward, long pokeGemsReward) {
        this.id = id;
        this.pokeCoinsReward = pokeCoinsReward;
        this.pokeGemsReward = pokeGemsReward;
    }

    public String id() {
        return id;
    }

    public long pokeCoinsReward() {
        return pokeCoinsReward;
    }

    public long pokeGemsReward() {
        return pokeGemsReward;
    }

    /** Returns the previous Elite Four member in the gauntlet order, or null for LORELEI. */
    public EliteFourMember previous() {
        // Ordinal-based, so reordering constants changes the sequence: AGATHA (ordinal 2) yields
        // BRUNO.
        int idx = this.ordinal();
        return idx == 0 ? null : values()[idx - 1];
    }

    public static EliteFourMember fromId(String id) {
        for (EliteFourMember m : values()) {
            // Matching ignores case, so "LANCE" resolves; an unknown or null id falls through to
            // null.
            if (m.id.equalsIgnoreCase(id)) return m;
        }
        return null;
    }
}
