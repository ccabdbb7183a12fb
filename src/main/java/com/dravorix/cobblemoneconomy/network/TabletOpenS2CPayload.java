/*
 * Carries a single JSON string from server to client so the tablet screen can be opened; the codec
 * writes and reads only that one field.
 */
package com.dravorix.cobblemoneconomy.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Server -> Client: open the PokeNav tablet.
 *
 * @param tabletJson The tablet schema document as a JSON string.
 */
public record TabletOpenS2CPayload(String tabletJson) implements class_8710 {
    /**
     * Namespace and path form the channel key; this same ID is registered with its codec in
     * ShopNetworking.
     */
    public static final class_8710.class_9154<TabletOpenS2CPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("conquestadditions", "tablet_open"));
    public static final class_9139<class_9129, TabletOpenS2CPayload> CODEC =
            class_9139.method_56434(class_9135.field_48554, TabletOpenS2CPayload::tabletJson, TabletOpenS2CPayload::new);

    /**
     * Returning ID lets the networking layer find the matching registered codec when sending.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
