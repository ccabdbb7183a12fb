package com.dravorix.cobblemoneconomy.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client -> Server: Request to adjust item prices.
 *
 * @param categoryId The category the item belongs to
 * @param itemIndex  The item index within the category
 * @param buyDelta   The amount to add or subtract from the buy price
 * @param sellDelta  The amount to add or subtract from the sell price
 */
public record ShopPriceUpdateC2SPayload(
    String categoryId,
    int itemIndex,
    long buyDelta,
    long sellDelta
) implements class_8710 {
    public static final class_8710.class_9154<ShopPriceUpdateC2SPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("conquestadditions", "shop_price_update"));
    /**
     * The codec encodes the fields in the order listed and then decodes them into the constructor.
     * Changing this list or the record components changes the wire format for both sides.
     */
    public static final class_9139<class_9129, ShopPriceUpdateC2SPayload> CODEC =
            class_9139.method_56905(
                    class_9135.field_48554, ShopPriceUpdateC2SPayload::categoryId,
                    class_9135.field_48550, ShopPriceUpdateC2SPayload::itemIndex,
                    class_9135.field_48551, ShopPriceUpdateC2SPayload::buyDelta,
                    class_9135.field_48551, ShopPriceUpdateC2SPayload::sellDelta,
                    ShopPriceUpdateC2SPayload::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
