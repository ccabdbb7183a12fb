/*
 * Network payload asking the server to auction one of the player's Pokémon, given by its UUID, at
 * a start price and a buyout price for a number of hours.
 */
package com.dravorix.cobblemoneconomy.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client → server: list one of the player's Pok&eacute;mon, identified by
 * {@code pokemonUuid}.
 */
public record AuctionListPokemonC2SPayload(String pokemonUuid,
                                           long startPrice, long buyoutPrice, int hours) implements class_8710 {

    /**
     * Registered id for this listing request. It differs from the held-item listing id only by its
     * path.
     */
    public static final class_8710.class_9154<AuctionListPokemonC2SPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("conquestadditions", "auction_list_pokemon"));

    /**
     * The Pokémon id is sent as a string rather than a UUID type, so the receiver gets plain text
     * and must parse it. Components are read back in this same order.
     */
    public static final class_9139<class_2540, AuctionListPokemonC2SPayload> CODEC = class_9139.method_56905(
            class_9135.field_48554, AuctionListPokemonC2SPayload::pokemonUuid,
            class_9135.field_48551, AuctionListPokemonC2SPayload::startPrice,
            class_9135.field_48551, AuctionListPokemonC2SPayload::buyoutPrice,
            class_9135.field_48550, AuctionListPokemonC2SPayload::hours,
            AuctionListPokemonC2SPayload::new);

    /**
     * Hands the networking layer the ID it uses to find this payload's codec.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
