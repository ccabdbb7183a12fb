/*
 * Client entry point that connects server-to-client payloads to the mod's screens and HUD
 * overlays. It registers screen factories for four screen handler types, hooks both HUD renderers
 * into the HUD callback, and adds one global receiver per payload type. Each receiver passes its
 * UI work to the client thread through context.client().execute. For the shop, tablet and warp
 * payloads the JSON is parsed first in the receiver, and only the parsed object crosses over. The
 * two result payloads go to the matching screen if it is open, and otherwise to the player's chat.
 */
package com.dravorix.cobblemoneconomy.client;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.client.armour.FactionArmourClient;
import com.dravorix.cobblemoneconomy.network.AuctionOpenS2CPayload;
import com.dravorix.cobblemoneconomy.network.AuctionPokemonBoxS2CPayload;
import com.dravorix.cobblemoneconomy.network.AuctionResultS2CPayload;
import com.dravorix.cobblemoneconomy.network.BalanceUpdateS2CPayload;
import com.dravorix.cobblemoneconomy.network.PurchaseResultS2CPayload;
import com.dravorix.cobblemoneconomy.network.SellLimitS2CPayload;
import com.dravorix.cobblemoneconomy.network.ShinyBoostS2CPayload;
import com.dravorix.cobblemoneconomy.network.ShopOpenS2CPayload;
import com.dravorix.cobblemoneconomy.network.SkinInspectS2CPayload;
import com.dravorix.cobblemoneconomy.network.TabletOpenS2CPayload;
import com.dravorix.cobblemoneconomy.network.WarpOpenS2CPayload;
import com.dravorix.cobblemoneconomy.shop.ShopConfig;
import com.dravorix.cobblemoneconomy.tablet.TabletConfig;
import com.dravorix.cobblemoneconomy.warp.WarpConfig;
import com.google.gson.Gson;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3929;

public class CobblemonEconomyClient implements ClientModInitializer {

    /**
     * The shop and warp receivers share this one Gson instance; Gson instances can be reused
     * across threads.
     */
    private static final Gson GSON = new Gson();

    /** Build tag included in the startup log line. */
    public static final String CLIENT_BUILD_TAG = "1.4.8 release candidate (2026-10-19)";

    @Override
    public void onInitializeClient() {
        FactionArmourClient.init();

        // Log the client build tag.
        CobblemonEconomy.LOGGER.info(
                "[CobblemonEconomy] Conquest Additions CLIENT build: {}", CLIENT_BUILD_TAG);

        // Each call links a screen handler type to the constructor that builds its screen when
        // that handler is opened on this client.
        class_3929.method_17542(CobblemonEconomy.SHOP_SCREEN_HANDLER, ShopScreen::new);
        class_3929.method_17542(CobblemonEconomy.AUCTION_SCREEN_HANDLER, AuctionScreen::new);
        class_3929.method_17542(CobblemonEconomy.WARP_SCREEN_HANDLER, WarpScreen::new);
        class_3929.method_17542(CobblemonEconomy.TABLET_SCREEN_HANDLER, TabletScreen::new);

        // BalanceHud shows zero balances until its first update payload. ShinyBoostHud stays
        // hidden until an update arrives with a multiplier above 1 and time left.
        ShinyBoostHud.register();
        BalanceHud.register();

        // Receive a balance-only refresh from the server and update the HUD.
        ClientPlayNetworking.registerGlobalReceiver(BalanceUpdateS2CPayload.ID, (payload, context) -> {
            context.client().execute(() -> BalanceHud.update(payload.pokeCoins(), payload.pokeGems()));
        });

        // Receive shop config from server and open the shop screen
        ClientPlayNetworking.registerGlobalReceiver(ShopOpenS2CPayload.ID, (payload, context) -> {
            // Parsing happens before execute, so a malformed catalog throws here in the receiver
            // and no shop screen opens.
            ShopConfig config = GSON.fromJson(payload.catalogJson(), ShopConfig.class);
            context.client().execute(() -> ShopScreen.receiveShopOpen(context.client(), config,
                    payload.menuTitle(), payload.pokeCoins(), payload.pokeGems(),
                    payload.canEditPrices(), payload.gemShop(), payload.crests(), payload.factionShop()));
        });

        // Receive shiny-boost state and show / update the HUD indicator
        ClientPlayNetworking.registerGlobalReceiver(ShinyBoostS2CPayload.ID, (payload, context) -> {
            context.client().execute(() ->
                    ShinyBoostHud.update(payload.multiplier(), payload.remainingSeconds()));
        });

        // Sell-limit status, passed on to the shop screen.
        ClientPlayNetworking.registerGlobalReceiver(SellLimitS2CPayload.ID, (payload, context) -> {
            context.client().execute(() ->
                    ShopScreen.receiveSellLimit(context.client(), payload.used(), payload.cap()));
        });

        // Open the skin inspect screen.
        ClientPlayNetworking.registerGlobalReceiver(SkinInspectS2CPayload.ID, (payload, context) -> {
            // Replaces whatever screen is open with a new inspect screen built from the payload
            // fields.
            context.client().execute(() -> context.client().method_1507(
                    new SkinInspectScreen(payload.species(), payload.aspect(),
                            payload.displayName(), payload.owned())));
        });

        // Receive tablet config from server and open the tablet screen.
        ClientPlayNetworking.registerGlobalReceiver(TabletOpenS2CPayload.ID, (payload, context) -> {
            TabletConfig config = TabletConfig.fromJson(payload.tabletJson());
            context.client().execute(() -> TabletScreen.receiveTabletOpen(context.client(), config));
        });

        // Receive warp config from server and open the warp screen.
        ClientPlayNetworking.registerGlobalReceiver(WarpOpenS2CPayload.ID, (payload, context) -> {
            WarpConfig config = GSON.fromJson(payload.warpsJson(), WarpConfig.class);
            context.client().execute(() -> WarpScreen.receiveWarpOpen(context.client(), config));
        });

        // Receive the auction listings and open the auction screen.
        ClientPlayNetworking.registerGlobalReceiver(AuctionOpenS2CPayload.ID, (payload, context) -> {
            // Unlike the shop and warp receivers, this one leaves the listings as a raw JSON
            // string for AuctionScreen to parse.
            context.client().execute(() -> AuctionScreen.receiveAuctionOpen(
                    context.client(), payload.listingsJson(), payload.query(), payload.filter(),
                    payload.pokeCoins(), payload.listingTaxPercent(), payload.listingSlots()));
        });
        ClientPlayNetworking.registerGlobalReceiver(AuctionPokemonBoxS2CPayload.ID, (payload, context) -> {
            context.client().execute(() -> AuctionScreen.receivePokemonBox(context.client(), payload.entriesJson()));
        });
        ClientPlayNetworking.registerGlobalReceiver(AuctionResultS2CPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                class_310 client = context.client();
                // An open auction screen handles the result itself. Otherwise the message goes to
                // chat, and if there is no player it is dropped.
                if (client.field_1755 instanceof AuctionScreen auctionScreen) {
                    auctionScreen.onAuctionResult(payload);
                } else if (client.field_1724 != null) {
                    client.field_1724.method_7353(class_2561.method_43470(
                            payload.message()), false);
                }
            });
        });

        // Receive purchase result from server (forwarded to shop screen if open)
        ClientPlayNetworking.registerGlobalReceiver(PurchaseResultS2CPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                class_310 client = context.client();
                // The balance is refreshed before routing, so the HUD stays current even after the
                // shop screen has been closed.
                BalanceHud.update(payload.pokeCoins(), payload.pokeGems());
                if (client.field_1755 instanceof ShopScreen shopScreen) {
                    shopScreen.onPurchaseResult(payload);
                } else if (client.field_1724 != null) {
                    client.field_1724.method_7353(class_2561.method_43470(payload.message()), false);
                }
            });
        });
    }
}
