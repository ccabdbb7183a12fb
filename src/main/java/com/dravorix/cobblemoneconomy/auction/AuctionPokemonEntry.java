package com.dravorix.cobblemoneconomy.auction;

/**
 * One Pokemon as presented for selection: enough to draw it, plus the UUID
 * that identifies it.
 */
public record AuctionPokemonEntry(
        String uuid,
        String source,
        int index,
        String speciesId,
        String speciesName,
        int level,
        boolean shiny,
        String gender
) {
    /**
     * index is the slot position within the source and counts empty slots. uuid is what identifies
     * the Pokemon.
     */
    public static final String SOURCE_PARTY = "PARTY";
    public static final String SOURCE_PC = "PC";
}
