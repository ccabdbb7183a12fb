package com.dravorix.cobblemoneconomy.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * One action on the auction. {@code action} names it, {@code listingId}
 * targets it, {@code amount} carries a value, and
 * {@code query}/{@code filter}/{@code pokemonFilters} carry the current search state.
 */
public record AuctionActionC2SPayload(String action, long listingId, long amount, String query,
                                      String filter, String pokemonFilters) implements class_8710 {
    /**
     * The channel id. Both sides must register this payload under the same id.
     */
    public static final class_8710.class_9154<AuctionActionC2SPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("conquestadditions", "auction_action"));

    /**
     * Fields are written and read in this order, and the constructor takes them in the same order.
     * Reordering the pairs changes the wire layout for both ends.
     */
    public static final class_9139<class_2540, AuctionActionC2SPayload> CODEC = class_9139.method_58025(
            class_9135.field_48554, AuctionActionC2SPayload::action,
            class_9135.field_48551, AuctionActionC2SPayload::listingId,
            class_9135.field_48551, AuctionActionC2SPayload::amount,
            class_9135.field_48554, AuctionActionC2SPayload::query,
            class_9135.field_48554, AuctionActionC2SPayload::filter,
            class_9135.field_48554, AuctionActionC2SPayload::pokemonFilters,
            AuctionActionC2SPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
