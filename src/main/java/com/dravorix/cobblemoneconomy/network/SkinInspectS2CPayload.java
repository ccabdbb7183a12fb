package com.dravorix.cobblemoneconomy.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Server -> client: describes a skin aspect so the client can show the
 * inspect popup for a skin listing in the shop.
 *
 * @param species     species resource path, e.g. "beedrill"
 * @param aspect      raw aspect token the listing carries, e.g. "mega"
 * @param displayName human-readable skin name
 * @param owned       true when the player already unlocked this skin
 */
public record SkinInspectS2CPayload(
    String species,
    String aspect,
    String displayName,
    boolean owned
) implements class_8710 {
    public static final class_8710.class_9154<SkinInspectS2CPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("conquestadditions", "skin_inspect"));
    /**
     * The wire order is species, aspect, displayName, owned, and the constructor receives them in
     * that same order. Both sides must share this list, or decoding fails or puts values in the
     * wrong fields.
     */
    public static final class_9139<class_9129, SkinInspectS2CPayload> CODEC =
            class_9139.method_56905(
                    class_9135.field_48554, SkinInspectS2CPayload::species,
                    class_9135.field_48554, SkinInspectS2CPayload::aspect,
                    class_9135.field_48554, SkinInspectS2CPayload::displayName,
                    class_9135.field_48547, SkinInspectS2CPayload::owned,
                    SkinInspectS2CPayload::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
