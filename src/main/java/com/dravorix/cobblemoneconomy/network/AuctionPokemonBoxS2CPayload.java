/*
 * Server-to-client payload carrying the auction's Pokémon box as one JSON string.
 */
package com.dravorix.cobblemoneconomy.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** The entries of the auction's Pok&eacute;mon box, as JSON. */
public record AuctionPokemonBoxS2CPayload(String entriesJson) implements class_8710 {

    /**
     * Id under the shared conquestadditions namespace that the client registers to receive the box
     * contents.
     */
    public static final class_8710.class_9154<AuctionPokemonBoxS2CPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("conquestadditions", "auction_pokemon_box"));

    /**
     * A single string component. The JSON inside is carried as-is and never parsed here, so its
     * layout is whatever sender and receiver agree on.
     */
    public static final class_9139<class_2540, AuctionPokemonBoxS2CPayload> CODEC = class_9139.method_56434(
            class_9135.field_48554, AuctionPokemonBoxS2CPayload::entriesJson,
            AuctionPokemonBoxS2CPayload::new);

    /**
     * Gives back the ID that ties this payload to its codec.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
