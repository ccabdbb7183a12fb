package com.dravorix.cobblemoneconomy.auction;

import java.util.ArrayList;
import java.util.List;

/**
 * The auction house state: listings, sale history and rules.
 */
public class AuctionStore {

    /**
     * A new store starts counting ids at 1.
     */
    public long nextId = 1L;

    /** Auction tax as a whole percentage. */
    public int listingTaxPercent = 10;

    public AuctionRules rules = new AuctionRules();

    public List<AuctionListing> listings = new ArrayList<>();
    public List<AuctionSaleRecord> sales = new ArrayList<>();
}
