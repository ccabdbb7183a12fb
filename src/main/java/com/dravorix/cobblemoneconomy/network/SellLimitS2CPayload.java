/*
 * Server-to-client payload telling the player how much of their sell allowance is used, as two
 * longs.
 */
package com.dravorix.cobblemoneconomy.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** The player's sell limit: how much has been {@code used} against the {@code cap}. */
public record SellLimitS2CPayload(long used, long cap) implements class_8710 {

    /**
     * Id the client registers to receive sell-limit updates.
     */
    public static final class_8710.class_9154<SellLimitS2CPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("conquestadditions", "sell_limit"));

    /**
     * Used comes before cap on the wire. Nothing here checks that used stays at or below cap.
     */
    public static final class_9139<class_9129, SellLimitS2CPayload> CODEC = class_9139.method_56435(
            class_9135.field_48551, SellLimitS2CPayload::used,
            class_9135.field_48551, SellLimitS2CPayload::cap,
            SellLimitS2CPayload::new);

    /**
     * Returns the ID that pairs this payload with its codec.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
