package com.dravorix.cobblemoneconomy.auction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Admin-tunable policy for the auction house, persisted inside
 * {@link AuctionStore}.
 */
public class AuctionRules {

    /** Registry ids of items that can never be listed. */
    public List<String> blacklistedItems = new ArrayList<>(List.of(
            "conquestadditions:sapphire_key",
            "conquestadditions:ruby_key",
            "conquestadditions:emerald_key",
            "conquestadditions:vote_key",
            "conquestadditions:conquest_key",
            "conquestadditions:champion_key"
    ));

    /**
     * This list starts empty, so by default it names no Pokemon.
     */
    public List<String> blacklistedPokemon = new ArrayList<>();

    // --- Pokemon price floors -------------------------------------------
    public long minPriceShiny = 5000L;
    public long minPriceLegendary = 10000L;
    public long minPriceHiddenAbility = 2000L;

    /**
     * Read together with minPriceIvPercentThreshold below, which uses the same 0-100 scale as
     * AuctionPokemonStorage.ivPercent.
     */
    public long minPriceHighIv = 3000L;
    /** Average IV percentage at or above which a Pokemon counts as high-IV. */
    public int minPriceIvPercentThreshold = 80;

    // --- listing slots --------------------------------------------------
    public Map<String, Integer> rankListingSlots = new LinkedHashMap<>();

    /**
     * By default this equals maxListingSlots.
     */
    public int defaultListingSlots = 6;

    /** Upper limit on listing slots. */
    public int maxListingSlots = 6;

    // --- soft moderation ------------------------------------------------
    /** Minutes a player must have played before they may buy. */
    public int minPlaytimeMinutesToBuy = 180;

    /** Minutes a player must have played before they may sell. */
    public int minPlaytimeMinutesToSell = 120;

    // --- retention ------------------------------------------------------
    /** Days completed listings are kept. */
    public int completedListingRetentionDays = 14;

    public int priceHistoryPerItem = 10;
    public int priceHistoryDays = 30;
}
