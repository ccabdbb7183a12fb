/*
 * Mutable state of one auction: seller, item or Pokemon details chosen by type, prices, the
 * current highest bid, timing, status and claim flags. Fields are public and read directly, as
 * AuctionFilter.matches does with the Pokemon fields.
 */
package com.dravorix.cobblemoneconomy.auction;

/**
 * One auction in its lifecycle.
 */
public class AuctionListing {

    public static final String TYPE_ITEM = "ITEM";
    public static final String TYPE_POKEMON = "POKEMON";

    public long id;

    public String sellerUuid;
    public String sellerName;

    /**
     * {@link #TYPE_ITEM} or {@link #TYPE_POKEMON}, stored as text.
     */
    public String type = TYPE_ITEM;

    // --- item listings ---------------------------------------------------
    public String itemNbt;
    public String itemId;
    public String itemName;
    public int count;

    // --- pokemon listings ------------------------------------------------
    /** SNBT of the listed Pokemon. */
    public String pokemonNbt;
    public int pokemonLevel;
    public boolean pokemonShiny;
    public String pokemonGender;
    public boolean pokemonLegendary;
    public boolean pokemonHiddenAbility;
    public int pokemonIvPercent;
    public String pokemonPrimaryType;
    public String pokemonSecondaryType;

    // --- money and timing ------------------------------------------------
    public long startPrice;
    public long buyoutPrice;

    public long highestBid;
    public String highestBidderUuid;
    public String highestBidderName;

    public long createdAt;
    public long expiresAt;

    public String status = "ACTIVE";

    public boolean sellerClaimed;
    public boolean buyerClaimed;
    public boolean saleRecorded;

    /**
     * Normalises the stored text: anything but exactly "POKEMON", including null, reads as an
     * item.
     */
    public String type() {
        return TYPE_POKEMON.equals(type) ? TYPE_POKEMON : TYPE_ITEM;
    }

    public boolean isPokemon() {
        return TYPE_POKEMON.equals(type());
    }

    /**
     * An ACTIVE listing is active strictly before expiresAt; at now equal to expiresAt isExpired
     * is true instead, and any other status is neither.
     */
    public boolean isActive(long now) {
        return "ACTIVE".equals(status) && now < expiresAt;
    }

    public boolean isExpired(long now) {
        return "ACTIVE".equals(status) && now >= expiresAt;
    }

    /**
     * A bid counts only with a non-blank bidder and an amount above 0.
     */
    public boolean hasBid() {
        return highestBidderUuid != null && !highestBidderUuid.isBlank() && highestBid > 0;
    }
}
