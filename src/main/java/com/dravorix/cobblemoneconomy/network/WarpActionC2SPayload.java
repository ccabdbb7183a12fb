package com.dravorix.cobblemoneconomy.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client -> Server: request to warp to a destination from the warp menu.
 *
 * @param warpId The id of the warp to attempt.
 */
public record WarpActionC2SPayload(String warpId) implements class_8710 {
    public static final class_8710.class_9154<WarpActionC2SPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("conquestadditions", "warp_action"));
    /**
     * Only the id is sent. handleWarp resolves the destination on the server, so an unknown or
     * empty id reaches it unchanged.
     */
    public static final class_9139<class_9129, WarpActionC2SPayload> CODEC =
            class_9139.method_56434(class_9135.field_48554, WarpActionC2SPayload::warpId, WarpActionC2SPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
