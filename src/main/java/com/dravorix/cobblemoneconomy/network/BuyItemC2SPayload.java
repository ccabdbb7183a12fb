package com.dravorix.cobblemoneconomy.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client → server shop purchase *or sale*. Identifies the offer by
 * category id and item index.
 *
 * @param sell when true, the player is selling {@code quantity} of this item
 *             to the shop instead of buying.
 */
public record BuyItemC2SPayload(String categoryId, int itemIndex, int quantity, boolean sell)
        implements class_8710 {

    public static final class_8710.class_9154<BuyItemC2SPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("conquestadditions", "buy_item"));

    /**
     * sell flips the direction of the same offer, so one packet covers buying and selling.
     * itemIndex and quantity arrive as ints chosen by the client, and the handler has to bound
     * them itself.
     */
    public static final class_9139<class_9129, BuyItemC2SPayload> CODEC = class_9139.method_56905(
            class_9135.field_48554, BuyItemC2SPayload::categoryId,
            class_9135.field_48550, BuyItemC2SPayload::itemIndex,
            class_9135.field_48550, BuyItemC2SPayload::quantity,
            class_9135.field_48547, BuyItemC2SPayload::sell,
            BuyItemC2SPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
