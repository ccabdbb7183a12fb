/*
 * Server-to-client reply to a shop buy or sell. It carries a success flag, a message, and the
 * player's coin, gem and crest balances.
 */
package com.dravorix.cobblemoneconomy.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Server → client shop transaction result. Carries the player's current
 * balances alongside the outcome so the client can refresh the currency header
 * in the same packet.
 */
public record PurchaseResultS2CPayload(boolean success, String message,
                                       long pokeCoins, long pokeGems, long crests)
        implements class_8710 {

    /**
     * Channel id for shop replies, separate from the auction-result channel even though both carry
     * a flag and a message.
     */
    public static final class_8710.class_9154<PurchaseResultS2CPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("conquestadditions", "purchase_result"));

    /**
     * Five components in order: outcome, message, then coins, gems and crests. Crests travel only
     * here, since the wallet payload holds just coins and gems.
     */
    public static final class_9139<class_9129, PurchaseResultS2CPayload> CODEC = class_9139.method_56906(
            class_9135.field_48547, PurchaseResultS2CPayload::success,
            class_9135.field_48554, PurchaseResultS2CPayload::message,
            class_9135.field_48551, PurchaseResultS2CPayload::pokeCoins,
            class_9135.field_48551, PurchaseResultS2CPayload::pokeGems,
            class_9135.field_48551, PurchaseResultS2CPayload::crests,
            PurchaseResultS2CPayload::new);

    /**
     * Returns the shared ID so the reply reaches its client handler.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
