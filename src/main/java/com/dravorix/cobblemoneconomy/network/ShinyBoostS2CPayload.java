/*
 * Server-to-client payload with the player's shiny boost multiplier and the seconds it has left.
 */
package com.dravorix.cobblemoneconomy.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Pushes the player's shiny boost multiplier and how many seconds it has left. */
public record ShinyBoostS2CPayload(float multiplier, int remainingSeconds) implements class_8710 {

    /**
     * Channel id for shiny boost pushes in the conquestadditions namespace.
     */
    public static final class_8710.class_9154<ShinyBoostS2CPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("conquestadditions", "shiny_boost"));

    /**
     * The multiplier is sent as a float and the remaining time as an int, matching the record's
     * types. The seconds are a snapshot from when the payload was built.
     */
    public static final class_9139<class_9129, ShinyBoostS2CPayload> CODEC = class_9139.method_56435(
            class_9135.field_48552, ShinyBoostS2CPayload::multiplier,
            class_9135.field_48550, ShinyBoostS2CPayload::remainingSeconds,
            ShinyBoostS2CPayload::new);

    /**
     * Returns the ID the networking layer uses for routing.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
