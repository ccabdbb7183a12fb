/*
 * Network payload asking the server to auction some of the items in one inventory slot, with a
 * quantity, start and buyout prices and a duration in hours.
 */
package com.dravorix.cobblemoneconomy.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client → server: list items from an inventory slot, described by
 * {@code inventorySlot}, {@code quantity}, {@code startPrice}, {@code buyoutPrice}, {@code hours}.
 */
public record AuctionListHeldC2SPayload(int inventorySlot, int quantity, long startPrice, long buyoutPrice, int hours)
        implements class_8710 {

    /**
     * Channel id in the conquestadditions namespace, and both sides must register this same id for
     * the payload to be routed.
     */
    public static final class_8710.class_9154<AuctionListHeldC2SPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("conquestadditions", "auction_list_held"));

    /**
     * Each codec-and-accessor pair handles one component and the constructor reference rebuilds
     * the record. This order is therefore the order on the wire, and reordering it desyncs sender
     * and receiver.
     */
    public static final class_9139<class_2540, AuctionListHeldC2SPayload> CODEC = class_9139.method_56906(
            class_9135.field_48550, AuctionListHeldC2SPayload::inventorySlot,
            class_9135.field_48550, AuctionListHeldC2SPayload::quantity,
            class_9135.field_48551, AuctionListHeldC2SPayload::startPrice,
            class_9135.field_48551, AuctionListHeldC2SPayload::buyoutPrice,
            class_9135.field_48550, AuctionListHeldC2SPayload::hours,
            AuctionListHeldC2SPayload::new);

    /**
     * Returns the shared ID so the networking layer can match this payload to its codec and
     * handler.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
