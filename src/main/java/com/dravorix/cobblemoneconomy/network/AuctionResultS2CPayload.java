/*
 * Server-to-client reply to an auction action: whether it succeeded, a message to show, and the
 * player's coin balance.
 */
package com.dravorix.cobblemoneconomy.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Result of an auction action, carrying the player's balance. */
public record AuctionResultS2CPayload(boolean success, String message, long pokeCoins) implements class_8710 {

    /**
     * Channel id for auction replies, kept apart from the shop's purchase-result channel.
     */
    public static final class_8710.class_9154<AuctionResultS2CPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("conquestadditions", "auction_result"));

    /**
     * Written as success, then message, then balance, and read back in that order. The balance is
     * sent with every reply, whether it succeeded or failed.
     */
    public static final class_9139<class_2540, AuctionResultS2CPayload> CODEC = class_9139.method_56436(
            class_9135.field_48547, AuctionResultS2CPayload::success,
            class_9135.field_48554, AuctionResultS2CPayload::message,
            class_9135.field_48551, AuctionResultS2CPayload::pokeCoins,
            AuctionResultS2CPayload::new);

    /**
     * Returns the ID that routes this reply to its client handler.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
