/*
 * Declares every custom payload type with Fabric's networking registry and attaches server-side
 * handlers for the client-to-server ones. registerPayloadTypes pairs each payload ID with its
 * codec for its direction; registerServerReceivers must run after it, because receivers are
 * attached to C2S IDs that have to be registered already. Each receiver reads fields from the
 * decoded payload and passes them to the shop, auction or warp manager from CobblemonEconomy,
 * deferring the call through execute(...).
 */
package com.dravorix.cobblemoneconomy.network;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public class ShopNetworking {

    /**
     * Each ID needs exactly one codec per direction; a payload that is sent or received without
     * being registered here cannot be encoded or decoded.
     */
    public static void registerPayloadTypes() {
        PayloadTypeRegistry.playS2C().register(ShopOpenS2CPayload.ID, ShopOpenS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PurchaseResultS2CPayload.ID, PurchaseResultS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BalanceUpdateS2CPayload.ID, BalanceUpdateS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(AuctionOpenS2CPayload.ID, AuctionOpenS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(AuctionResultS2CPayload.ID, AuctionResultS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(AuctionPokemonBoxS2CPayload.ID, AuctionPokemonBoxS2CPayload.CODEC);
        // C2S registrations are the ones registerServerReceivers later attaches handlers to.
        PayloadTypeRegistry.playC2S().register(AuctionListPokemonC2SPayload.ID, AuctionListPokemonC2SPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(BuyItemC2SPayload.ID, BuyItemC2SPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ShopPriceUpdateC2SPayload.ID, ShopPriceUpdateC2SPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(AuctionActionC2SPayload.ID, AuctionActionC2SPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(AuctionListHeldC2SPayload.ID, AuctionListHeldC2SPayload.CODEC);
        // Warp menu
        PayloadTypeRegistry.playS2C().register(WarpOpenS2CPayload.ID, WarpOpenS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TabletOpenS2CPayload.ID, TabletOpenS2CPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(WarpActionC2SPayload.ID, WarpActionC2SPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ShinyBoostS2CPayload.ID, ShinyBoostS2CPayload.CODEC);
        // Skin inspection
        PayloadTypeRegistry.playS2C().register(SkinInspectS2CPayload.ID, SkinInspectS2CPayload.CODEC);
        // Sell-limit progress
        PayloadTypeRegistry.playS2C().register(SellLimitS2CPayload.ID, SellLimitS2CPayload.CODEC);
    }

    public static void registerServerReceivers() {
        // The shop is looked up per player at handling time via activeShopFor, so the same packet
        // can reach different shops; the sell flag decides whether the quantity is bought or sold.
        ServerPlayNetworking.registerGlobalReceiver(BuyItemC2SPayload.ID,
            (payload, context) -> context.player().method_5682().execute(() ->
                CobblemonEconomy.activeShopFor(context.player()).handlePurchase(
                    context.player(), payload.categoryId(),
                    payload.itemIndex(), payload.quantity(), payload.sell())));

        // Deltas are passed as sent, signed, and applied by adjustPrice on the player's active
        // shop.
        ServerPlayNetworking.registerGlobalReceiver(ShopPriceUpdateC2SPayload.ID,
            (payload, context) -> context.player().method_5682().execute(() ->
                CobblemonEconomy.activeShopFor(context.player()).adjustPrice(
                    context.player(), payload.categoryId(), payload.itemIndex(),
                    payload.buyDelta(), payload.sellDelta())));

        // One payload type carries several auction actions, told apart by its action string.
        ServerPlayNetworking.registerGlobalReceiver(AuctionActionC2SPayload.ID,
            (payload, context) -> context.player().method_5682().execute(() -> {
                var mgr = CobblemonEconomy.auction();
                var ctx = context.player();
                String a = payload.action();
                // Comparing as "literal".equals(a) means a null action just matches nothing
                // instead of throwing.
                if ("search".equals(a)) {
                    // Only search uses query, filter and pokemonFilters; the other branches ignore
                    // those fields.
                    mgr.sendAuctionView(ctx, payload.query(), payload.filter(), payload.pokemonFilters());
                } else if ("pokemon_box".equals(a)) {
                    mgr.sendPokemonPicker(ctx);
                } else if ("bid".equals(a)) {
                    // Only bid uses amount; buyout, delist and claim need just the listing ID.
                    mgr.bid(ctx, payload.listingId(), payload.amount());
                } else if ("buyout".equals(a)) {
                    mgr.buyout(ctx, payload.listingId());
                } else if ("delist".equals(a)) {
                    mgr.delist(ctx, payload.listingId());
                } else if ("claim".equals(a)) {
                    // An action string that matches none of the branches is dropped without a
                    // reply.
                    mgr.claim(ctx, payload.listingId());
                }
            }));

        // Lists items from a player inventory slot; the quantity and pricing fields go unchanged
        // to listInventorySlot.
        ServerPlayNetworking.registerGlobalReceiver(AuctionListHeldC2SPayload.ID,
            (payload, context) -> context.player().method_5682().execute(() ->
                CobblemonEconomy.auction().listInventorySlot(context.player(),
                    payload.inventorySlot(), payload.quantity(), payload.startPrice(), payload.buyoutPrice(), payload.hours())));

        // The Pokémon is picked by UUID rather than by slot, and the same price and duration
        // fields follow.
        ServerPlayNetworking.registerGlobalReceiver(AuctionListPokemonC2SPayload.ID,
            (payload, context) -> context.player().method_5682().execute(() ->
                CobblemonEconomy.auction().listPokemon(context.player(),
                    payload.pokemonUuid(), payload.startPrice(), payload.buyoutPrice(), payload.hours())));

        // The warp ID string goes unchanged to handleWarp.
        ServerPlayNetworking.registerGlobalReceiver(WarpActionC2SPayload.ID,
            (payload, context) -> context.player().method_5682().execute(() ->
                CobblemonEconomy.warp().handleWarp(context.player(), payload.warpId())));
    }
}
