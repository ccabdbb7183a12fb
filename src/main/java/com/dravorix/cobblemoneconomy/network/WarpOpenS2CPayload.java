package com.dravorix.cobblemoneconomy.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Server -> Client: open the warp menu with the player's available destinations.
 *
 * @param warpsJson JSON array of warp entries.
 */
public record WarpOpenS2CPayload(String warpsJson) implements class_8710 {
    public static final class_8710.class_9154<WarpOpenS2CPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("conquestadditions", "warp_open"));
    /**
     * The codec does not structure the destinations. They arrive as one string holding a JSON
     * array, and the client must parse it after receipt.
     */
    public static final class_9139<class_9129, WarpOpenS2CPayload> CODEC =
            class_9139.method_56434(class_9135.field_48554, WarpOpenS2CPayload::warpsJson, WarpOpenS2CPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
