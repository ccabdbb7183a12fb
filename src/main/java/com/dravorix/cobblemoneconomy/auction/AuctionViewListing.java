/*
 * Immutable snapshot of one listing for the browse screen, holding display fields, the recent
 * average sale price and per-viewer flags for claiming the item or the coins.
 */
package com.dravorix.cobblemoneconomy.auction;

/**
 * A listing as projected for the browse screen, with per-viewer claim flags.
 */
public record AuctionViewListing(
        long id,
        String sellerName,
        String type,
        String itemId,
        String itemName,
        int count,
        // Pokemon detail
        int pokemonLevel,
        boolean pokemonShiny,
        String pokemonGender,
        boolean pokemonLegendary,
        int pokemonIvPercent,
        long startPrice,
        long buyoutPrice,
        long highestBid,
        String highestBidderName,
        long expiresAt,
        long recentSoldAverage,
        String status,
        boolean canClaimItem,
        boolean canClaimCoins
) {
    /**
     * Needs the exact text "POKEMON", so any other value, null included, counts as an item, as in
     * AuctionListing.type().
     */
    public boolean isPokemon() {
        return AuctionListing.TYPE_POKEMON.equals(type);
    }
}
