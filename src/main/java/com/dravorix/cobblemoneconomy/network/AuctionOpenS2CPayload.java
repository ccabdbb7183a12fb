package com.dravorix.cobblemoneconomy.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Opens the auction screen with the current listings.
 *
 * @param query           the search query this page was built for
 * @param filter          the filter applied to this page
 * @param pokeCoins       the player's balance
 * @param listingTaxPercent the listing tax percentage
 * @param listingSlots    the player's listing quota
 */
public record AuctionOpenS2CPayload(String listingsJson, String query, String filter,
                                    long pokeCoins, int listingTaxPercent,
                                    int listingSlots) implements class_8710 {

    /**
     * Id shared by both ends for this payload.
     */
    public static final class_8710.class_9154<AuctionOpenS2CPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("conquestadditions", "auction_open"));

    /**
     * The listings arrive as one JSON string, so their shape is a contract kept by whoever writes
     * and reads it, separate from this codec. Six pairs in component order, listingsJson first on
     * the wire.
     */
    public static final class_9139<class_2540, AuctionOpenS2CPayload> CODEC = class_9139.method_58025(
            class_9135.field_48554, AuctionOpenS2CPayload::listingsJson,
            class_9135.field_48554, AuctionOpenS2CPayload::query,
            class_9135.field_48554, AuctionOpenS2CPayload::filter,
            class_9135.field_48551, AuctionOpenS2CPayload::pokeCoins,
            class_9135.field_48550, AuctionOpenS2CPayload::listingTaxPercent,
            class_9135.field_48550, AuctionOpenS2CPayload::listingSlots,
            AuctionOpenS2CPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
