package com.dravorix.cobblemoneconomy.auction;

/**
 * One completed sale, kept for price history.
 */
public class AuctionSaleRecord {

    /** Identity of what sold, comparable across listings. */
    public String key;

    public String type;
    public long price;

    public int pokemonLevel;
    public boolean pokemonShiny;

    public long soldAt;

    /**
     * Leaves every field at its default: null text, zero numbers and false flags.
     */
    public AuctionSaleRecord() {
    }

    /**
     * Copies each argument into the field of the same name.
     */
    public AuctionSaleRecord(String key, String type, long price, int pokemonLevel, boolean pokemonShiny, long soldAt) {
        this.key = key;
        this.type = type;
        this.price = price;
        this.pokemonLevel = pokemonLevel;
        this.pokemonShiny = pokemonShiny;
        this.soldAt = soldAt;
    }
}
