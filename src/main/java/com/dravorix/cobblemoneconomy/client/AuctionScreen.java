/*
 * Client-side auction house screen that mirrors server data and turns clicks and keys into network
 * requests. Server data enters through the static receive methods, which either update the open
 * AuctionScreen or park the view in pendingData for init to take. Action outcomes arrive through
 * onAuctionResult. Clicks are routed by state in a fixed order: an open popup takes every click,
 * then the filter dropdown, the rail, the page arrow, and finally the grid or sell area. The
 * background pass resets and fills hoverStack and hoverLines, and the later overlay pass reads
 * them to draw tooltips, the dropdown or the popup.
 */
package com.dravorix.cobblemoneconomy.client;

import com.dravorix.cobblemoneconomy.auction.AuctionPokemonEntry;
import com.dravorix.cobblemoneconomy.auction.AuctionScreenHandler;
import com.dravorix.cobblemoneconomy.auction.AuctionViewListing;
import com.dravorix.cobblemoneconomy.item.ModItems;
import com.dravorix.cobblemoneconomy.network.AuctionActionC2SPayload;
import com.dravorix.cobblemoneconomy.network.AuctionListHeldC2SPayload;
import com.dravorix.cobblemoneconomy.network.AuctionListPokemonC2SPayload;
import com.dravorix.cobblemoneconomy.network.AuctionResultS2CPayload;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import org.lwjgl.glfw.GLFW;

// The Auction House menu: a rail of mode tabs down the left, a 6x3 grid of
// listing cells, a page arrow at the bottom right, the PokeCoins balance, and
// a popup for bidding, listing and managing your own listings.
public class AuctionScreen extends ScaledHandledScreen<AuctionScreenHandler> {

    /**
     * Background sheets are chosen per tab in method_2389: sell mode uses SELL_TEXTURE,
     * browse-Pokemon uses BUY_POKEMON_TEXTURE, and every other tab uses BUY_TEXTURE. Each is
     * sampled as a 720 by 480 sheet.
     */
    private static final class_2960 BUY_TEXTURE = class_2960.method_60655("conquestadditions", "textures/gui/auction_buy.png");
    private static final class_2960 BUY_POKEMON_TEXTURE = class_2960.method_60655("conquestadditions", "textures/gui/auction_buy_pokemon.png");
    private static final class_2960 SELL_TEXTURE = class_2960.method_60655("conquestadditions", "textures/gui/auction_sell.png");
    /**
     * Popup art is cut from this sheet at POPUP_SRC_X, POPUP_SRC_Y, so only that region of the 720
     * by 480 image is drawn.
     */
    private static final class_2960 POPUP_TEXTURE = class_2960.method_60655("conquestadditions", "textures/gui/auction_popup.png");

    /**
     * One shared Gson instance decodes the JSON strings handed to receiveAuctionOpen and
     * receivePokemonBox.
     */
    private static final Gson GSON = new Gson();
    /**
     * Generic list types for Gson. Without them, the JSON arrays would decode to untyped maps
     * instead of AuctionViewListing and AuctionPokemonEntry values.
     */
    private static final Type LIST_TYPE = new TypeToken<List<AuctionViewListing>>() {}.getType();
    private static final Type PICKER_TYPE = new TypeToken<List<AuctionPokemonEntry>>() {}.getType();

    /**
     * Colours are ARGB ints with a full alpha byte. The translucent fills elsewhere pass their own
     * alpha inline, such as 0x55 or 0x33.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int GOLD = 0xFFFFD54A;
    private static final int GREEN = 0xFF8CFF5B;
    private static final int RED = 0xFFFF6B6B;
    private static final int MUTED = 0xFF9FB0C8;
    private static final int DARK_TEXT = 0xFF2B2416;

    // Data that arrived before this screen existed; drained in init.
    private static PendingAuctionData pendingData;

    // 0 = browse Pokemon, 1 = browse items, 2 = sell, 3 = my listings, 4 = close.
    private int mode = 0;
    /**
     * The last view the server sent, in server order. visible() narrows it for the sell and
     * my-listings tabs, and popups look listings up here by id.
     */
    private List<AuctionViewListing> listings = new ArrayList<>();
    /**
     * Listing type sent with every request: POKEMON for mode 0, ITEM for mode 1 and ALL otherwise.
     * update() compares the server's filter against it to drop views meant for another tab.
     */
    private String filter = "POKEMON";
    private String pokemonFilters = "";   // "minlvl=10;shiny=1" — empty means all
    /**
     * Balance shown by drawCoins; it is overwritten by every accepted view and by every action
     * result.
     */
    private long pokeCoins;
    /**
     * Holds this starting value until a view arrives. The sell popup's tax preview uses it, and a
     * zero or negative value shows no tax.
     */
    private int listingTaxPercent = 10;
    /**
     * Number of listing slots the player may use. Only a positive server value replaces it, so a
     * zero keeps the last known count. Slots at or beyond it draw as LOCKED.
     */
    private int listingSlots = 6;
    /**
     * Zero-based page shared by the browse grid and the Pokemon picker. switchMode resets it, and
     * update and receivePokemonBox clamp it into 0..maxPage().
     */
    private int page;
    /**
     * Advanced only by the page arrow in the bag view, wrapping with modulo; switchMode sets it
     * back to 0.
     */
    private int listingPage;            // which 6 of your slots the sell row shows
    /**
     * Created by init only outside sell mode. searchText() reads it as empty when it is null.
     */
    private class_342 searchField;

    // Your Pokemon that can be listed, requested when the Pokemon sell tab opens.
    private List<AuctionPokemonEntry> pokemonBox = new ArrayList<>();
    /**
     * Chooses the sell tab's lower picker: false shows the bag, true shows pokemonBox. It also
     * decides which listings visible() puts in the sell row and which page size maxPage() uses.
     */
    private boolean sellFromPokemon;

    // Name + the filter query it applies. The first entry means no filter.
    private static final String[][] FILTERS = {
            {"All Pokemon", ""},
            {"Shiny only", "shiny=1"},
            {"Legendary", "legendary=1"},
            {"Hidden Ability", "ha=1"},
            {"Level 1-25", "maxlvl=25"},
            {"Level 26-50", "minlvl=26;maxlvl=50"},
            {"Level 51-100", "minlvl=51"},
            {"IV 80%+", "iv=80"},
            {"IV 90%+", "iv=90"},
    };
    /**
     * Index into FILTERS for the label shown in the filter box. It is kept in step with
     * pokemonFilters, and both reset to 0 and empty when switching to any tab other than
     * browse-Pokemon.
     */
    private int filterIndex;
    /**
     * While this is true, the overlay draws the dropdown instead of tooltips, and the next click
     * goes only to the dropdown.
     */
    private boolean filterOpen;

    // Popup (bid / sell-to-auction / manage)
    private boolean popupOpen;
    /**
     * Together with popupManaging, this picks one of three popup kinds: selling, managing, or
     * bidding when both are false. The draw, click and key handlers all test these flags, selling
     * first.
     */
    private boolean popupSelling;
    private boolean popupManaging;      // true = popup for YOUR listing
    /**
     * Inventory slot 0..35 being listed, or -1 when the popup is for a Pokemon or a listing.
     * popupStack() returns an empty stack for -1.
     */
    private int popupInventorySlot = -1;
    /**
     * Id of the listing that the bid or manage popup targets, and -1 otherwise. Those popups
     * re-read the listing by this id every frame, so they follow fresh server data.
     */
    private long popupListingId = -1L;
    // Set when the popup is listing a Pokemon instead of an inventory stack.
    private String popupPokemonUuid;
    /**
     * Picker entry kept for drawing the sell popup; popupPokemonUuid is what confirmSell sends.
     */
    private AuctionPokemonEntry popupPokemonEntry;
    /**
     * Popup text fields are built only in initPopupFields and nulled by closePopup. Code reading
     * them must therefore cope with null, as parse, drawFieldText and drawFieldHighlight do.
     */
    private class_342 priceField;
    private class_342 buyoutField;
    private class_342 hoursField;
    private class_342 bidField;
    /**
     * Server or local error shown in the popup. While it is non-empty, it replaces each popup's
     * own info line.
     */
    private String popupError = "";

    // Set while drawing the background so the overlay pass can show the tooltip.
    private class_1799 hoverStack = class_1799.field_8037;

    // Tooltip lines for a hovered Pokemon listing or picker entry.
    private List<class_2561> hoverLines;
    // How many of the selected stack to list.
    private int sellQuantity = 1;
    // Buy Now needs two clicks: the first press arms it until this time, the
    // second inside the window buys.
    private long buyoutArmedUntil;
    /**
     * Length of the Buy Now window. A second press less than 4000 ms after the first buys; a later
     * press arms it again instead.
     */
    private static final long BUYOUT_ARM_MS = 4000L;

    /**
     * Sets the window size from AuctionLayout. Every draw call and hit test adds its layout offset
     * to field_2776 and field_2800.
     */
    public AuctionScreen(AuctionScreenHandler handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        this.field_2792 = AuctionLayout.WINDOW_W;
        this.field_2779 = AuctionLayout.WINDOW_H;
        // Move the vanilla labels off-screen.
        this.field_25268 = -1000;
        this.field_25270 = -1000;
    }

    /**
     * Entry point for the server's view packet, called with the raw JSON. A null decode, for
     * example from the JSON text null, becomes an empty list. If an AuctionScreen is showing, the
     * data goes through update(). Otherwise it is parked in the static pendingData, replacing any
     * earlier parked view, until the next init takes it.
     */
    public static void receiveAuctionOpen(class_310 client, String listingsJson, String query, String filter,
                                          long pokeCoins, int listingTaxPercent, int listingSlots) {
        List<AuctionViewListing> list = GSON.fromJson(listingsJson, LIST_TYPE);
        if (list == null) {
            list = new ArrayList<>();
        }

        if (client.field_1755 instanceof AuctionScreen screen) {
            screen.update(list, query, filter, pokeCoins, listingTaxPercent, listingSlots);
        } else {
            pendingData = new PendingAuctionData(list, query, filter, pokeCoins, listingTaxPercent, listingSlots);
        }
    }

    /**
     * Replaces the Pokemon picker contents and clamps page, so a shorter list cannot leave the
     * picker past its last page. Unlike receiveAuctionOpen, nothing is parked: a box that arrives
     * while no AuctionScreen is showing is dropped.
     */
    public static void receivePokemonBox(class_310 client, String entriesJson) {
        if (client.field_1755 instanceof AuctionScreen screen) {
            List<AuctionPokemonEntry> entries = GSON.fromJson(entriesJson, PICKER_TYPE);
            screen.pokemonBox = entries == null ? new ArrayList<>() : entries;
            screen.page = Math.min(screen.page, Math.max(0, screen.maxPage()));
        }
    }

    /**
     * Handles a server action result. The balance is always taken from the payload. On success any
     * popup closes; on failure the popup stays open with the message as popupError.
     */
    public void onAuctionResult(AuctionResultS2CPayload payload) {
        this.pokeCoins = payload.pokeCoins();
        if (payload.success()) {
            closePopup();
        } else {
            this.popupError = payload.message();
        }
        // In either case, the message is also passed to the player's method_7353 when both client
        // and player exist.
        if (this.field_22787 != null && this.field_22787.field_1724 != null) {
            this.field_22787.field_1724.method_7353(class_2561.method_43470(payload.message()), false);
        }
    }

    /**
     * Called only for a screen that is showing. The fields are replaced, not merged, so listings
     * that vanished on the server disappear at once, and an open bid or manage popup whose listing
     * is gone closes on its next draw.
     */
    private void update(List<AuctionViewListing> listings, String query, String filter, long pokeCoins, int listingTaxPercent, int listingSlots) {
        // A view of another type than this tab's (the server's refresh after an action) is asked
        // for again with this tab's filter, so each tab goes on showing its own listings.
        if (filter != null && !filter.isBlank() && !filter.equals(this.filter)) {
            requestView();
            return;
        }
        // Accepted when the server's filter is null, blank or equal to this tab's filter.
        this.listings = listings;
        this.pokeCoins = pokeCoins;
        this.listingTaxPercent = listingTaxPercent;
        if (listingSlots > 0) {
            this.listingSlots = listingSlots;
        }
        // Pulls page back if the new list is shorter. For example, page 2 with a list that now
        // fits one page becomes 0.
        this.page = Math.min(this.page, Math.max(0, maxPage()));
        // Show the query the server actually applied.
        if (this.searchField != null && query != null) {
            this.searchField.method_1852(query);
        }
    }

    /**
     * Asks the server for a fresh view with the current search text, tab filter and Pokemon filter
     * query. The listing id and amount are 0 because none apply.
     */
    private void requestView() {
        ClientPlayNetworking.send(new AuctionActionC2SPayload(
                "search", 0L, 0L, searchText(), filter, pokemonFilters
        ));
    }

    private String searchText() {
        return this.searchField == null ? "" : this.searchField.method_1882();
    }

    /**
     * Every action carries the current search text, tab filter and Pokemon filter alongside its
     * name, id and amount, the same context that requestView sends.
     */
    private void send(String action, long listingId, long amount) {
        ClientPlayNetworking.send(new AuctionActionC2SPayload(
                action, listingId, amount, searchText(), filter, pokemonFilters
        ));
    }

    // ---------------------------------------------------------------- init

    @Override
    protected void method_25426() {
        // The base setup runs first. The pending data, search field and popup fields are then
        // added on each call, which happens on first open and on each rebuild.
        super.method_25426();

        if (pendingData != null) {
            // The open packet arrived before this screen existed.
            this.listings = pendingData.listings;
            this.pokeCoins = pendingData.pokeCoins;
            this.listingTaxPercent = pendingData.listingTaxPercent;
            if (pendingData.listingSlots > 0) {
                this.listingSlots = pendingData.listingSlots;
            }
            // Cleared after use, so a later rebuild does not put stale listings back over newer
            // ones.
            pendingData = null;
        }

        // Sell mode gets no search box. Browse-Pokemon uses SEARCH_W_POKEMON and the other tabs
        // use SEARCH_W. The box is inset 6 by 5 pixels and is 14 narrower than that width.
        if (!isSellMode()) {
            int searchWidth = this.mode == 0 ? AuctionLayout.SEARCH_W_POKEMON : AuctionLayout.SEARCH_W;
            this.searchField = field(this.field_2776 + AuctionLayout.SEARCH_X + 6, this.field_2800 + AuctionLayout.SEARCH_Y + 5,
                    searchWidth - 14, 13, "Search", WHITE);
        }

        // The popup's fields are rebuilt on every init while it is open.
        if (this.popupOpen) {
            initPopupFields();
        }
    }

    /**
     * Builds the popup's text fields for the current popup kind; the manage popup gets none.
     * Selling gets price, buyout and hours fields, with the price focused. Bidding gets one bid
     * field, prefilled with minimumBid when the listing is still in listings, and focused.
     */
    private void initPopupFields() {
        if (this.popupManaging) {
            return;
        }
        int px = this.field_2776 + AuctionLayout.POPUP_X;
        int py = this.field_2800 + AuctionLayout.POPUP_Y;
        if (this.popupSelling) {
            // Rows 0, 1 and 2 of POPUP_FIELD_Y hold price, buyout and hours. handlePopupClick and
            // drawSellPopup use the same row order.
            this.priceField = field(px + AuctionLayout.POPUP_FIELD_X + 4, py + AuctionLayout.POPUP_FIELD_Y[0] + 4, 195, 9, "Start price", DARK_TEXT);
            this.buyoutField = field(px + AuctionLayout.POPUP_FIELD_X + 4, py + AuctionLayout.POPUP_FIELD_Y[1] + 4, 195, 9, "Buyout (0 = none)", DARK_TEXT);
            this.hoursField = field(px + AuctionLayout.POPUP_FIELD_X + 4, py + AuctionLayout.POPUP_FIELD_Y[2] + 4, 195, 9, "Hours (max 168)", DARK_TEXT);
            // Preset to 48, the same value confirmSell uses when this field cannot be parsed.
            this.hoursField.method_1852("48");
            this.method_25395(this.priceField);
        } else {
            this.bidField = field(px + AuctionLayout.POPUP_FIELD_X + 4, py + AuctionLayout.POPUP_FIELD_Y[0] + 4, 195, 9, "Your bid", DARK_TEXT);
            AuctionViewListing listing = listingById(this.popupListingId);
            if (listing != null) {
                // For example, a start of 100 with a top bid of 250 prefills 275.
                this.bidField.method_1852(Long.toString(minimumBid(listing)));
            }
            this.method_25395(this.bidField);
        }
    }

    /**
     * Shared builder for every text field here. The placeholder is passed both to the constructor
     * and to method_47404, the colour is applied, and the widget goes to method_37063 before being
     * returned. Every field gets the same 12 through method_1880.
     */
    private class_342 field(int x, int y, int w, int h, String placeholder, int textColor) {
        class_342 f = new class_342(this.field_22793, x, y, w, h, class_2561.method_43470(placeholder));
        f.method_47404(class_2561.method_43470(placeholder));
        f.method_1858(false);
        f.method_1868(textColor);
        f.method_1880(12);
        method_37063(f);
        return f;
    }

    // ---------------------------------------------------------------- tabs

    private void switchMode(int newMode) {
        // The last rail button closes the screen.
        if (newMode == 4) {
            method_25419();
            return;
        }

        // Switching tabs resets the grid page, the listing-slot page and the bag/Pokemon choice,
        // so each tab opens on its first page with the bag picker.
        this.mode = newMode;
        this.page = 0;
        this.listingPage = 0;
        this.sellFromPokemon = false;
        // Only browse-Pokemon carries the Pokemon filter.
        this.filterOpen = false;
        // Browse-Pokemon (mode 0) keeps its chosen filter when selected again. Any other tab
        // clears it, so its requests carry an empty Pokemon filter query.
        if (newMode != 0) {
            this.filterIndex = 0;
            this.pokemonFilters = "";
        }
        // Any popup is closed before the new filter is set; closePopup does nothing if none is
        // open.
        closePopup();
        // Sell (2) and My Listings (3) both ask for ALL, and visible() then picks out the player's
        // own and claimable listings on the client.
        this.filter = switch (newMode) {
            case 0 -> "POKEMON";
            case 1 -> "ITEM";
            default -> "ALL";
        };
        // Rebuilt so that init creates or drops the search box for the new mode. The request then
        // goes out with the new filter.
        if (this.field_22787 != null) {
            method_25423(this.field_22787, this.field_22789, this.field_22790);
        }
        requestView();
    }

    private boolean isSellMode() {
        return this.mode == 2;
    }

    // ---------------------------------------------------------------- model

    private List<AuctionViewListing> visible() {
        // Browse tabs show the server list unchanged.
        if (this.mode != 2 && this.mode != 3) {
            return this.listings;
        }

        // Your own listings plus anything you can claim; the sell tab also
        // splits them by whether the Pokemon or the bag picker is shown.
        if (this.field_22787 == null || this.field_22787.field_1724 == null) {
            return this.listings;
        }
        // Ownership is judged by matching the player's name string against sellerName, the same
        // rule isMine uses.
        String me = this.field_22787.field_1724.method_5477().getString();
        List<AuctionViewListing> mine = new ArrayList<>();
        for (AuctionViewListing l : this.listings) {
            // In My Listings, an entry is kept when the player sells it or can claim from it. In
            // Sell, its Pokemon flag must also equal sellFromPokemon, so the bag view lists item
            // listings and the Pokemon view lists Pokemon listings.
            if ((me.equals(l.sellerName()) || l.canClaimItem() || l.canClaimCoins())
                    && (this.mode != 2 || l.isPokemon() == this.sellFromPokemon)) {
                mine.add(l);
            }
        }
        return mine;
    }

    /**
     * Returns the highest zero-based page, using integer division of size minus one. With 36 per
     * page, 36 entries give 35 / 36 = 0 and 37 give 1, while an empty list gives -1 / 36, which
     * Java truncates to 0. Sell mode pages by LISTING_SLOTS and browse tabs by PAGE_SIZE; the
     * Math.max(1, ...) guards against a zero divisor.
     */
    private int maxPage() {
        if (isSellMode() && this.sellFromPokemon) {
            return Math.max(0, (this.pokemonBox.size() - 1) / 36);
        }
        int perPage = isSellMode() ? AuctionLayout.LISTING_SLOTS : AuctionLayout.PAGE_SIZE;
        return Math.max(0, (visible().size() - 1) / Math.max(1, perPage));
    }

    /**
     * Searches the full listings rather than visible(), so popups find their listing on any tab.
     * It returns null when the id is gone or is -1.
     */
    private AuctionViewListing listingById(long id) {
        for (AuctionViewListing l : this.listings) {
            if (l.id() == id) {
                return l;
            }
        }
        return null;
    }

    /**
     * Lowest acceptable bid: the top bid plus a tenth of it, at least 1 more, but never under the
     * start price. A start of 100 with no bid gives max(100, 0 + 1) = 100. A top bid of 250 gives
     * 250 + 25 = 275, and a top bid of 5 gives 5 + max(1, 0) = 6.
     */
    private static long minimumBid(AuctionViewListing l) {
        return Math.max(l.startPrice(), l.highestBid() + Math.max(1L, l.highestBid() / 10L));
    }

    /**
     * Chooses the icon: a Pokemon sprite keyed by itemId and shine, or an item stack built with
     * the listing's count.
     */
    private class_1799 stackFor(AuctionViewListing l) {
        return l.isPokemon() ? AuctionSprites.pokemon(l.itemId(), l.pokemonShiny())
                : AuctionSprites.item(l.itemId(), l.count());
    }

    // ---------------------------------------------------------------- input

    @Override
    protected boolean mouseClickedScaled(double mx, double my, int button) {
        // Hit tests use the window-relative rx, ry. The raw mx, my are kept for the base class and
        // for field clicks.
        double rx = mx - this.field_2776;
        double ry = my - this.field_2800;
        // An open popup captures every click, so nothing behind it reacts.
        if (this.popupOpen) {
            return handlePopupClick(mx, my, button, rx, ry);
        }

        // While the dropdown is open any click only picks an entry or closes it.
        if (this.filterOpen) {
            for (int i = 0; i < FILTERS.length; i++) {
                // Rows start at y 126 relative to the window and stack by FILTER_ROW_H. Choosing
                // one also goes back to page 0 and requests a fresh view with the new query.
                if (AuctionLayout.hit(rx, ry, AuctionLayout.FILTER_X, 126 + i * AuctionLayout.FILTER_ROW_H, AuctionLayout.FILTER_W, AuctionLayout.FILTER_ROW_H)) {
                    this.filterIndex = i;
                    this.pokemonFilters = FILTERS[i][1];
                    this.filterOpen = false;
                    this.page = 0;
                    requestView();
                    return true;
                }
            }
            // A click away from the rows closes the dropdown and is consumed.
            this.filterOpen = false;
            return true;
        }

        if (this.mode == 0 && AuctionLayout.hit(rx, ry, AuctionLayout.FILTER_X, AuctionLayout.FILTER_Y, AuctionLayout.FILTER_W, AuctionLayout.FILTER_H)) {
            this.filterOpen = true;
            return true;
        }

        // The rail button's index is passed as the mode number, so RAIL_Y order must match the
        // mode numbers, with the close button at index 4.
        for (int i = 0; i < AuctionLayout.RAIL_Y.length; i++) {
            if (AuctionLayout.hit(rx, ry, AuctionLayout.RAIL_X, AuctionLayout.RAIL_Y[i], AuctionLayout.RAIL_W, AuctionLayout.RAIL_H)) {
                switchMode(i);
                return true;
            }
        }

        // The page arrow is tested before the sell area, so in every mode it is handled here.
        // Browse and Pokemon pages advance and wrap to 0 after maxPage().
        if (AuctionLayout.hit(rx, ry, AuctionLayout.PAGE_X, AuctionLayout.PAGE_Y, AuctionLayout.PAGE_W, AuctionLayout.PAGE_H)) {
            if (!isSellMode()) {
                this.page = this.page >= maxPage() ? 0 : this.page + 1;
            } else if (this.sellFromPokemon) {
                this.page = this.page >= maxPage() ? 0 : this.page + 1;
            } else {
                // Cycle through your listing slots six at a time.
                int pages = Math.max(1, (this.listingSlots + AuctionLayout.LISTING_SLOTS - 1) / AuctionLayout.LISTING_SLOTS);
                this.listingPage = (this.listingPage + 1) % pages;
            }
            return true;
        }

        if (isSellMode()) {
            if (handleSellClick(rx, ry)) {
                return true;
            }
        } else if (handleGridClick(rx, ry)) {
            return true;
        }

        // Clicks that miss every auction control fall through to the base class.
        return super.mouseClickedScaled(mx, my, button);
    }

    /**
     * Maps a click to the listing under a tile. The index is page * PAGE_SIZE + row * GRID_COLS +
     * col; with six columns and 18 per page, page 1, row 2, column 3 gives 18 + 12 + 3 = 33. Tiles
     * past the end of the list are skipped, so a click on an empty tile returns false.
     */
    private boolean handleGridClick(double rx, double ry) {
        List<AuctionViewListing> vis = visible();
        for (int row = 0; row < AuctionLayout.GRID_ROWS; row++) {
            for (int col = 0; col < AuctionLayout.GRID_COLS; col++) {
                int index = this.page * AuctionLayout.PAGE_SIZE + row * AuctionLayout.GRID_COLS + col;
                if (index >= vis.size()) {
                    continue;
                }
                if (AuctionLayout.hit(rx, ry, AuctionLayout.TILE_X[col], AuctionLayout.TILE_Y[row], AuctionLayout.TILE_SIZE, AuctionLayout.TILE_SIZE)) {
                    AuctionViewListing listing = vis.get(index);
                    // A claimable listing is claimed straight away instead of opening a popup.
                    if (listing.canClaimItem() || listing.canClaimCoins()) {
                        send("claim", listing.id(), 0L);
                    } else {
                        openBidPopup(listing);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles the sell tab in order: listing row, then the Bag/Pokemon tabs, then the active
     * picker. A click on a listing slot is consumed even when the slot is empty or locked.
     */
    private boolean handleSellClick(double rx, double ry) {
        List<AuctionViewListing> mine = visible();

        // Your current listings.
        for (int i = 0; i < AuctionLayout.LISTING_SLOTS; i++) {
            if (AuctionLayout.hit(rx, ry, AuctionLayout.LISTING_X[i], AuctionLayout.LISTING_Y, AuctionLayout.LISTING_SIZE, AuctionLayout.LISTING_SIZE)) {
                int slot = this.listingPage * AuctionLayout.LISTING_SLOTS + i;
                if (slot < mine.size()) {
                    AuctionViewListing listing = mine.get(slot);
                    if (listing.canClaimItem() || listing.canClaimCoins()) {
                        send("claim", listing.id(), 0L);
                    } else {
                        openManagePopup(listing);
                    }
                }
                return true;
            }
        }

        // The Bag/Pokemon picker tabs.
        for (int t = 0; t < AuctionLayout.SELL_TAB_Y.length; t++) {
            if (AuctionLayout.hit(rx, ry, AuctionLayout.SELL_TAB_X, AuctionLayout.SELL_TAB_Y[t], AuctionLayout.SELL_TAB_W, AuctionLayout.SELL_TAB_H)) {
                // Clicking the active tab again changes nothing and sends nothing.
                boolean wantPokemon = t == AuctionLayout.SELL_TAB_POKEMON;
                if (wantPokemon != this.sellFromPokemon) {
                    this.sellFromPokemon = wantPokemon;
                    this.page = 0;
                    if (wantPokemon) {
                        // Requested only when the Pokemon tab is opened.
                        send("pokemon_box", 0L, 0L);
                    }
                }
                return true;
            }
        }

        if (this.sellFromPokemon) {
            // Walks only the filled cells of this page and maps each through hotbarLast, as
            // drawPokemonPicker does, so the cell that is hit matches the sprite drawn there.
            for (int i = 0; i < 36; i++) {
                int index = this.page * 36 + i;
                if (index >= this.pokemonBox.size()) {
                    break;
                }
                // Drawn in inventory display order (hotbar last), so clicks map the same way.
                int[] box = inventoryBox(hotbarLast(i));
                if (AuctionLayout.hit(rx, ry, box[0], box[1], AuctionLayout.CELL, AuctionLayout.CELL)) {
                    openPokemonSellPopup(this.pokemonBox.get(index));
                    return true;
                }
            }
            if (AuctionLayout.hit(rx, ry, AuctionLayout.PAGE_X, AuctionLayout.PAGE_Y, AuctionLayout.PAGE_W, AuctionLayout.PAGE_H)) {
                this.page = this.page >= maxPage() ? 0 : this.page + 1;
                return true;
            }
            return false;
        }

        // Read the player's inventory directly.
        if (this.field_22787 == null || this.field_22787.field_1724 == null) {
            return false;
        }
        // Bag cells map one to one onto inventory slots 0..35 through inventoryBox, without
        // hotbarLast, so the hotbar row holds slots 0 to 8. A click on an empty slot is consumed
        // without opening a popup.
        for (int i = 0; i < 36; i++) {
            int[] box = inventoryBox(i);
            if (!AuctionLayout.hit(rx, ry, box[0], box[1], AuctionLayout.CELL, AuctionLayout.CELL)) {
                continue;
            }
            class_1799 stack = this.field_22787.field_1724.method_31548().method_5438(i);
            if (!stack.method_7960()) {
                openSellPopup(i);
            }
            return true;
        }
        return false;
    }

    // Picker index -> inventory slot index, so the hotbar row is filled last.
    private static int hotbarLast(int gridIndex) {
        // Grid cells 0..26 become slots 9..35 and cells 27..35 become 0..8, so picker entry 27
        // lands on the first hotbar cell.
        return gridIndex < 27
                ? gridIndex + 9
                : gridIndex - 27;
    }

    // Screen-relative top-left of an inventory cell; slots 0-8 are the hotbar
    // row at y=356, the rest follow INV_ROW_Y.
    private static int[] inventoryBox(int i) {
        if (i < 9) {
            return new int[] {AuctionLayout.INV_X[i], AuctionLayout.HOTBAR_Y};
        }
        // Slot 9 is row 0, column 0 and slot 35 is row 2, column 8. The Math.min keeps any larger
        // index on the last INV_ROW_Y row instead of indexing past the array.
        int r = (i - 9) / 9;
        int c = (i - 9) % 9;
        return new int[] {AuctionLayout.INV_X[c],
                AuctionLayout.INV_ROW_Y[Math.min(r, AuctionLayout.INV_ROW_Y.length - 1)]};
    }

    /**
     * Checks the popup's parts in order: the buttons, the quantity steppers, the fields, then the
     * area outside. Every click returns true, including one on the popup's empty space.
     */
    private boolean handlePopupClick(double mx, double my, int button, double rx, double ry) {
        int px = AuctionLayout.POPUP_X;
        int py = AuctionLayout.POPUP_Y;

        // A button's meaning depends on the popup kind. Cancel always closes. In the sell popup
        // only Confirm acts, and in the manage popup Confirm delists. In the bid popup the middle
        // button handles Buy Now and any other button bids.
        for (int i = 0; i < AuctionLayout.POPUP_BUTTON_X.length; i++) {
            if (AuctionLayout.hit(rx, ry, px + AuctionLayout.POPUP_BUTTON_X[i], py + AuctionLayout.POPUP_BUTTON_Y, AuctionLayout.POPUP_BUTTON_W, AuctionLayout.POPUP_BUTTON_H)) {
                if (i == AuctionLayout.POPUP_BTN_CANCEL) {
                    closePopup();  // CANCEL
                } else if (this.popupSelling) {
                    if (i == AuctionLayout.POPUP_BTN_CONFIRM) {
                        confirmSell();
                    }
                } else if (this.popupManaging) {
                    if (i == AuctionLayout.POPUP_BTN_CONFIRM) {
                        send("delist", this.popupListingId, 0L);
                    }
                } else if (i == AuctionLayout.POPUP_BTN_MIDDLE) {
                    // The first press only arms Buy Now; a second one inside the window buys.
                    if (buyoutArmed()) {
                        this.buyoutArmedUntil = 0L;
                        send("buyout", this.popupListingId, 0L);
                    } else {
                        this.buyoutArmedUntil = System.currentTimeMillis() + BUYOUT_ARM_MS;
                    }
                } else {
                    // Bidding disarms Buy Now, so a later middle press starts a fresh
                    // confirmation. A bid that cannot be parsed is sent as 0.
                    this.buyoutArmedUntil = 0L;
                    send("bid", this.popupListingId, parse(this.bidField, 0L));
                }
                return true;
            }
        }

        // Quantity steppers exist only when listing an inventory stack.
        if (this.popupSelling && this.popupPokemonUuid == null) {
            // The stepper boxes are 16 by 14, placed 58 and 102 pixels from the info box text
            // origin, around the arrows that drawSellPopup draws.
            int qy = py + AuctionLayout.POPUP_INFOBOX_Y + 20;
            int qx = px + AuctionLayout.POPUP_INFOBOX_X + 8;
            if (AuctionLayout.hit(rx, ry, qx + 58, qy, 16, 14)) {
                adjustQuantity(-1);
                return true;
            }
            if (AuctionLayout.hit(rx, ry, qx + 102, qy, 16, 14)) {
                adjustQuantity(1);
                return true;
            }
        }

        // A click on a field focuses it and places the caret.
        for (int i = 0; i < AuctionLayout.POPUP_FIELD_Y.length; i++) {
            if (AuctionLayout.hit(rx, ry, px + AuctionLayout.POPUP_FIELD_X, py + AuctionLayout.POPUP_FIELD_Y[i], AuctionLayout.POPUP_FIELD_W, AuctionLayout.POPUP_FIELD_H)) {
                // The row-to-field mapping follows initPopupFields. The bid popup has only row 0,
                // so rows 1 and 2 give null and the click is just consumed.
                class_342 field = this.popupSelling
                        ? (i == 0 ? this.priceField : i == 1 ? this.buyoutField : this.hoursField)
                        : (i == 0 ? this.bidField : null);
                if (field != null) {
                    method_25395(field);
                    field.method_25365(true);
                    // The field is given the original mx, my, not the window-relative values.
                    field.method_25402(mx, my, button);
                }
                return true;
            }
        }

        // A click outside the popup closes it.
        if (!AuctionLayout.hit(rx, ry, px, py, AuctionLayout.POPUP_W, AuctionLayout.POPUP_H)) {
            closePopup();
        }
        return true;
    }

    /**
     * Opens the sell popup for an inventory stack, starting at the full stack size and at least 1.
     * It clears the Pokemon and listing targets, then rebuilds, which creates the price, buyout
     * and hours fields.
     */
    private void openSellPopup(int inventorySlot) {
        this.popupOpen = true;
        this.popupSelling = true;
        this.popupInventorySlot = inventorySlot;
        // Start with the whole stack.
        this.sellQuantity = this.field_22787 != null && this.field_22787.field_1724 != null
                ? Math.max(1, this.field_22787.field_1724.method_31548().method_5438(inventorySlot).method_7947())
                : 1;
        this.popupPokemonUuid = null;
        this.popupPokemonEntry = null;
        this.popupListingId = -1L;
        this.popupError = "";
        if (this.field_22787 != null) {
            method_25423(this.field_22787, this.field_22789, this.field_22790);
        }
    }

    /**
     * Like openSellPopup, but for a picker entry. The inventory slot becomes -1 and the uuid is
     * set, which disables the quantity stepper and makes popupStack() empty.
     */
    private void openPokemonSellPopup(AuctionPokemonEntry entry) {
        this.popupOpen = true;
        this.popupSelling = true;
        this.popupInventorySlot = -1;
        this.popupPokemonUuid = entry.uuid();
        this.popupPokemonEntry = entry;
        this.popupListingId = -1L;
        this.popupError = "";
        if (this.field_22787 != null) {
            method_25423(this.field_22787, this.field_22789, this.field_22790);
        }
    }

    /**
     * Opens the bid popup after the ownership check; the rebuild then creates a bid field
     * prefilled with minimumBid.
     */
    private void openBidPopup(AuctionViewListing listing) {
        // You cannot bid on your own listing; manage it instead.
        if (isMine(listing)) {
            openManagePopup(listing);
            return;
        }
        this.popupOpen = true;
        this.popupSelling = false;
        this.popupManaging = false;
        this.popupListingId = listing.id();
        this.popupInventorySlot = -1;
        this.popupError = "";
        if (this.field_22787 != null) {
            method_25423(this.field_22787, this.field_22789, this.field_22790);
        }
    }

    /**
     * With popupManaging set, initPopupFields builds no fields, so this popup offers only its
     * buttons.
     */
    private void openManagePopup(AuctionViewListing listing) {
        this.popupOpen = true;
        this.popupSelling = false;
        this.popupManaging = true;
        this.popupListingId = listing.id();
        this.popupInventorySlot = -1;
        this.popupError = "";
        if (this.field_22787 != null) {
            method_25423(this.field_22787, this.field_22789, this.field_22790);
        }
    }

    /**
     * True only strictly before buyoutArmedUntil. The 0 written by closePopup and by bidding is
     * always in the past.
     */
    private boolean buyoutArmed() {
        return System.currentTimeMillis() < this.buyoutArmedUntil;
    }

    /**
     * Compares display name strings. It returns false without a client or player, in which case
     * the bid popup opens.
     */
    private boolean isMine(AuctionViewListing listing) {
        return this.field_22787 != null && this.field_22787.field_1724 != null
                && this.field_22787.field_1724.method_5477().getString().equals(listing.sellerName());
    }

    /**
     * Resets the popup state and nulls the four fields. The early return means calls made while no
     * popup is open, such as from switchMode, skip the rebuild.
     */
    private void closePopup() {
        if (!this.popupOpen) {
            return;
        }
        this.popupOpen = false;
        this.popupManaging = false;
        this.buyoutArmedUntil = 0L;
        this.popupInventorySlot = -1;
        this.popupPokemonUuid = null;
        this.popupPokemonEntry = null;
        this.popupListingId = -1L;
        this.popupError = "";
        this.bidField = null;
        this.hoursField = null;
        this.buyoutField = null;
        this.priceField = null;

        // Rebuild so the popup's fields are dropped.
        if (this.field_22787 != null) {
            method_25423(this.field_22787, this.field_22789, this.field_22790);
        }
    }

    /**
     * Validates and sends a listing. Only the start price is required: a price that is 0, empty or
     * non-numeric stops here with popupError. Buyout falls back to 0 and hours to 48, cast to int.
     * The popup stays open until onAuctionResult closes it on success.
     */
    private void confirmSell() {
        long price = parse(this.priceField, 0L);
        if (price <= 0L) {
            this.popupError = "Enter a starting price.";
            return;
        }
        long buyout = parse(this.buyoutField, 0L);
        int hours = (int) parse(this.hoursField, 48L);

        // A Pokemon has its own payload, since there is no inventory slot to point at.
        if (this.popupPokemonUuid != null) {
            ClientPlayNetworking.send(new AuctionListPokemonC2SPayload(
                    this.popupPokemonUuid, price, buyout, hours));
            return;
        }
        // An inventory listing sends the slot together with the quantity chosen on the stepper.
        ClientPlayNetworking.send(new AuctionListHeldC2SPayload(
                this.popupInventorySlot, this.sellQuantity, price, buyout, hours));
    }

    /**
     * Escape closes an open popup before the base class sees the key. Enter confirms a sell popup,
     * bids in the bid popup, or runs the search when the search box is focused. All other cases go
     * to the base class.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && this.popupOpen) {
            closePopup();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            if (this.popupOpen && this.popupSelling) {
                confirmSell();
                return true;
            }
            // The manage popup has no Enter action and falls through to the search check.
            if (this.popupOpen && !this.popupManaging) {
                send("bid", this.popupListingId, parse(this.bidField, 0L));
                return true;
            }
            if (this.searchField != null && this.searchField.method_25370()) {
                this.page = 0;
                requestView();
                return true;
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Positive vertical values, that is scrolling up, raise the quantity in a stack sell popup or
     * step the page back. Popups and the bag view swallow scrolls.
     */
    @Override
    protected boolean mouseScrolledScaled(double mx, double my, double horizontal, double vertical) {
        // Swallow scrolls on the popup too, or you page the grid behind it.
        if (this.popupOpen) {
            if (this.popupSelling && this.popupPokemonUuid == null) {
                adjustQuantity((int) Math.signum(vertical));
            }
            return true;
        }
        // The bag view does not page by scrolling.
        if (isSellMode() && !this.sellFromPokemon) {
            return true;
        }
        // Clamped to 0..maxPage() without wrapping, unlike the page arrow, so scrolling down on
        // the last page stays there.
        this.page = Math.max(0, Math.min(maxPage(), this.page - (int) Math.signum(vertical)));
        return true;
    }

    /**
     * Keeps sellQuantity within 1 and the stack count. With an empty popupStack the count is 0,
     * and Math.max(1, ...) pins the quantity at 1.
     */
    private void adjustQuantity(int delta) {
        int max = Math.max(1, popupStack().method_7947());
        this.sellQuantity = Math.max(1, Math.min(max, this.sellQuantity + delta));
    }

    // ---------------------------------------------------------------- draw

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        // Hover state is cleared every frame before the draw helpers set it, so a tooltip only
        // shows while something is under the cursor.
        this.hoverStack = class_1799.field_8037;
        this.hoverLines = null;
        class_2960 texture = isSellMode() ? SELL_TEXTURE
                : this.mode == 0 ? BUY_POKEMON_TEXTURE
                : BUY_TEXTURE;
        // The whole window is drawn from the top left of a 720 by 480 sheet, at WINDOW_W by
        // WINDOW_H.
        context.method_25290(texture, this.field_2776, this.field_2800, 0.0F, 0.0F,
                AuctionLayout.WINDOW_W, AuctionLayout.WINDOW_H,
                720, 480);

        // On browse tabs the balance is drawn here; in sell mode drawSellScreen draws it.
        drawRail(context, mouseX, mouseY);
        if (isSellMode()) {
            drawSellScreen(context, mouseX, mouseY);
        } else {
            drawGrid(context, mouseX, mouseY);
            if (this.mode == 0) {
                drawFilterBox(context, mouseX, mouseY);
            }
            drawCoins(context);
        }
    }

    /**
     * Draws the closed filter box: a gold outline while hovered or open, the chosen label muted
     * for no filter and gold otherwise, and an up or down arrow showing whether the dropdown is
     * open.
     */
    private void drawFilterBox(class_332 context, int mouseX, int mouseY) {
        int bx = this.field_2776 + AuctionLayout.FILTER_X;
        int by = this.field_2800 + AuctionLayout.FILTER_Y;
        boolean hovered = mouseX >= bx && mouseX < bx + AuctionLayout.FILTER_W
                && mouseY >= by && mouseY < by + AuctionLayout.FILTER_H;
        if (hovered || this.filterOpen) {
            context.method_49601(bx, by, AuctionLayout.FILTER_W, AuctionLayout.FILTER_H, GOLD);
        }
        context.method_51439(this.field_22793, class_2561.method_43470(FILTERS[this.filterIndex][0]),
                bx + 8, by + 7, this.filterIndex == 0 ? MUTED : GOLD, false);
        context.method_51439(this.field_22793, class_2561.method_43470(this.filterOpen ? "\u25B2" : "\u25BC"),
                bx + AuctionLayout.FILTER_W - 14, by + 7, WHITE, false);
    }

    /**
     * Draws the mode tabs. The icons array is indexed with the RAIL_Y index, so RAIL_Y may have at
     * most five entries. The active tab gets a tint and a gold outline; a hovered tab gets a white
     * outline.
     */
    private void drawRail(class_332 context, int mouseX, int mouseY) {
        class_1799[] icons = {
                AuctionSprites.icon("cobblemon:poke_ball", class_1802.field_8449),
                new class_1799(class_1802.field_8106),
                new class_1799(ModItems.COBBLE_COIN),
                new class_1799(class_1802.field_8674),
                new class_1799(class_1802.field_8077)
        };
        for (int i = 0; i < AuctionLayout.RAIL_Y.length; i++) {
            int bx = this.field_2776 + AuctionLayout.RAIL_X;
            int by = this.field_2800 + AuctionLayout.RAIL_Y[i];
            boolean active = i == this.mode;
            boolean hovered = mouseX >= bx && mouseX < bx + AuctionLayout.RAIL_W
                    && mouseY >= by && mouseY < by + AuctionLayout.RAIL_H;
            if (active) {
                // Translucent tint + gold outline for the active tab.
                context.method_25294(bx, by, bx + AuctionLayout.RAIL_W, by + AuctionLayout.RAIL_H, 0x55FFD54A);
                context.method_49601(bx, by, AuctionLayout.RAIL_W, AuctionLayout.RAIL_H, GOLD);
            } else if (hovered) {
                context.method_49601(bx, by, AuctionLayout.RAIL_W, AuctionLayout.RAIL_H, WHITE);
            }
            // Icon centered in the tab at 2x.
            drawItemScaled(context, icons[i],
                    bx + 34 - 16, by + 20 - 16, 2.0F);
        }
    }

    /**
     * Lists FILTERS under the box on a near-opaque fill. Row i starts at top + i * FILTER_ROW_H;
     * the chosen row is gold, and a hovered row is white on a tint.
     */
    private void drawFilterDropdown(class_332 context, int mouseX, int mouseY) {
        int bx = this.field_2776 + AuctionLayout.FILTER_X;
        int top = this.field_2800 + AuctionLayout.FILTER_Y + AuctionLayout.FILTER_H;
        int height = FILTERS.length * AuctionLayout.FILTER_ROW_H;
        context.method_25294(bx, top, bx + AuctionLayout.FILTER_W, top + height, 0xF20E1626);
        context.method_49601(bx, top, AuctionLayout.FILTER_W, height, GOLD);
        for (int i = 0; i < FILTERS.length; i++) {
            int ry = top + i * AuctionLayout.FILTER_ROW_H;
            boolean hovered = mouseX >= bx && mouseX < bx + AuctionLayout.FILTER_W
                    && mouseY >= ry && mouseY < ry + AuctionLayout.FILTER_ROW_H;
            if (hovered) {
                context.method_25294(bx + 1, ry, bx + AuctionLayout.FILTER_W - 1, ry + AuctionLayout.FILTER_ROW_H, 0x552E4A72);
            }
            context.method_51439(this.field_22793, class_2561.method_43470(FILTERS[i][0]), bx + 8, ry + 4,
                    i == this.filterIndex ? GOLD : hovered ? WHITE : MUTED, false);
        }
    }

    // ---------------------------------------------------------------- grid

    private void setHover(AuctionViewListing l, long now) {
        // A Pokemon listing sets hoverLines, while an item listing sets hoverStack, which is drawn
        // later as an item tooltip.
        if (l.isPokemon()) {
            List<class_2561> lines = new ArrayList<>();
            lines.add(class_2561.method_43470((l.pokemonShiny() ? "Shiny " : "") + l.itemName() + "  Lv." + l.pokemonLevel()));
            lines.add(class_2561.method_43470("IV " + l.pokemonIvPercent() + "%   " + l.pokemonGender()
                    + (l.pokemonLegendary() ? "   Legendary" : "")));
            lines.add(class_2561.method_43470("Seller: " + l.sellerName()));
            lines.add(class_2561.method_43470(timeLeft(l.expiresAt(), now) + " left"));
            // The sold-average line appears only when the server sent a positive average.
            if (l.recentSoldAverage() > 0L) {
                lines.add(class_2561.method_43470("Usually sells for " + String.format("%,d", l.recentSoldAverage())));
            }
            this.hoverLines = lines;
        } else {
            this.hoverStack = stackFor(l);
        }
    }

    /**
     * Text lines win over the stack when both are set; with neither set, nothing is drawn.
     */
    private void drawHoverTooltip(class_332 context, int mouseX, int mouseY) {
        if (this.hoverLines != null && !this.hoverLines.isEmpty()) {
            context.method_51434(this.field_22793, this.hoverLines, mouseX, mouseY);
        } else if (!this.hoverStack.method_7960()) {
            context.method_51446(this.field_22793, this.hoverStack, mouseX, mouseY);
        }
    }

    // Label box drawn beside the hovered rail tab.
    private void drawRailTooltip(class_332 context, int mouseX, int mouseY) {
        // These labels are indexed like RAIL_Y, so the two must match in order, and RAIL_Y must
        // not be longer.
        String[] names = {"Browse Pokemon", "Browse Items", "Sell", "My Listings", "Close"};
        for (int i = 0; i < AuctionLayout.RAIL_Y.length; i++) {
            int bx = this.field_2776 + AuctionLayout.RAIL_X;
            int by = this.field_2800 + AuctionLayout.RAIL_Y[i];
            if (mouseX < bx || mouseX >= bx + AuctionLayout.RAIL_W
                    || mouseY < by || mouseY >= by + AuctionLayout.RAIL_H) {
                continue;
            }
            // The box is as wide as the text plus 4 pixels of padding on each side, and is placed
            // 4 pixels right of the rail.
            int w = this.field_22793.method_1727(names[i]) + 8;
            int tx = bx + AuctionLayout.RAIL_W + 4;
            // Centered on the tab, not the cursor.
            int ty = by + 20 - 6;
            context.method_25294(tx, ty, tx + w, ty + 13, 0xEE101828);
            context.method_49601(tx, ty, w, 13, GOLD);
            context.method_51439(this.field_22793, class_2561.method_43470(names[i]), tx + 4, ty + 3, WHITE, false);
            // Only one tab can be under the cursor, so the loop stops after drawing its label.
            return;
        }
    }

    /**
     * Draws the browse grid with the same index math as handleGridClick, so each click hits the
     * listing drawn there. Each tile shows the icon, the name cut to 11 characters, the current
     * price, and either CLAIM or the time left.
     */
    private void drawGrid(class_332 context, int mouseX, int mouseY) {
        List<AuctionViewListing> vis = visible();
        long now = System.currentTimeMillis();
        for (int row = 0; row < AuctionLayout.GRID_ROWS; row++) {
            for (int col = 0; col < AuctionLayout.GRID_COLS; col++) {
                int index = this.page * AuctionLayout.PAGE_SIZE + row * AuctionLayout.GRID_COLS + col;
                if (index >= vis.size()) {
                    continue;
                }
                AuctionViewListing l = vis.get(index);
                int tx = this.field_2776 + AuctionLayout.TILE_X[col];
                int ty = this.field_2800 + AuctionLayout.TILE_Y[row];
                boolean hovered = mouseX >= tx && mouseX < tx + AuctionLayout.TILE_SIZE
                        && mouseY >= ty && mouseY < ty + AuctionLayout.TILE_SIZE;
                if (hovered) {
                    context.method_25294(tx, ty, tx + AuctionLayout.TILE_SIZE, ty + AuctionLayout.TILE_SIZE, 0x33FFFFFF);
                    setHover(l, now);
                }

                if (l.pokemonShiny()) {
                    context.method_49601(tx, ty, AuctionLayout.TILE_SIZE, AuctionLayout.TILE_SIZE, GOLD);
                }

                // Pokemon get their level as the badge instead of a stack count.
                drawItemScaled(context, stackFor(l), tx + 34 - 16, ty + 2, 2.0F,
                        l.isPokemon() ? String.valueOf(l.pokemonLevel()) : null, WHITE);

                // The current price is the higher of the start price and the top bid; for example,
                // a start of 100 with no bid shows 100.
                long current = Math.max(l.startPrice(), l.highestBid());
                boolean claimable = l.canClaimItem() || l.canClaimCoins();
                context.method_27534(this.field_22793,
                        class_2561.method_43470(trim(l.itemName(), 11)), tx + 34, ty + 36,
                        l.pokemonShiny() ? GOLD : WHITE);
                context.method_27534(this.field_22793,
                        class_2561.method_43470(String.format("%,d", current)), tx + 34, ty + 46, GOLD);
                context.method_27534(this.field_22793,
                        class_2561.method_43470(claimable ? "CLAIM" : timeLeft(l.expiresAt(), now)),
                        tx + 34, ty + 56, claimable ? GREEN : MUTED);
            }
        }

        // Shown when the view has no entries at all; the page label below then reads Page 1/1.
        if (vis.isEmpty()) {
            context.method_27534(this.field_22793, class_2561.method_43470("Nothing listed here yet"),
                    this.field_2776 + 360, this.field_2800 + AuctionLayout.TILE_Y[1] + 20, MUTED);
        }

        context.method_27534(this.field_22793, class_2561.method_43470("Page " + (this.page + 1) + "/" + (maxPage() + 1)),
                this.field_2776 + AuctionLayout.PAGE_X + 37, this.field_2800 + AuctionLayout.PAGE_Y + 3, GOLD);
    }

    // ---------------------------------------------------------------- sell

    private void drawSellScreen(class_332 context, int mouseX, int mouseY) {
        // Draws the sell tab: the listing row, the Bag/Pokemon tabs, the slot pager, then either
        // the Pokemon picker or the player's inventory.
        List<AuctionViewListing> mine = visible();
        long now = System.currentTimeMillis();

        // Your listings and anything you can still claim; slots beyond your
        // listing limit are shown locked.
        for (int i = 0; i < AuctionLayout.LISTING_SLOTS; i++) {
            int slot = this.listingPage * AuctionLayout.LISTING_SLOTS + i;
            int bx = this.field_2776 + AuctionLayout.LISTING_X[i];
            int by = this.field_2800 + AuctionLayout.LISTING_Y;

            // Locking goes by absolute slot number and is checked before any listing is looked up.
            // With listingSlots 8 on the second pager page, slots 6 and 7 are usable and 8 to 11
            // show LOCKED.
            if (slot >= this.listingSlots) {
                context.method_25294(bx, by, bx + AuctionLayout.LISTING_SIZE, by + AuctionLayout.LISTING_SIZE, 0xAA202020);
                drawTiny(context, "LOCKED", bx + 34, by + 34 - 4, MUTED);
                continue;
            }
            if (slot >= mine.size()) {
                continue;
            }

            AuctionViewListing l = mine.get(slot);
            boolean hovered = mouseX >= bx && mouseX < bx + AuctionLayout.LISTING_SIZE
                    && mouseY >= by && mouseY < by + AuctionLayout.LISTING_SIZE;
            if (hovered) {
                context.method_25294(bx, by, bx + AuctionLayout.LISTING_SIZE, by + AuctionLayout.LISTING_SIZE, 0x33FFFFFF);
                setHover(l, now);
            }
            drawItemScaled(context, stackFor(l), bx + 34 - 16, by + 2, 2.0F,
                    l.isPokemon() ? String.valueOf(l.pokemonLevel()) : null, WHITE);

            boolean claimable = l.canClaimItem() || l.canClaimCoins();
            context.method_27534(this.field_22793,
                    class_2561.method_43470(trim(l.itemName(), 11)), bx + 34, by + 36,
                    l.pokemonShiny() ? GOLD : WHITE);
            context.method_27534(this.field_22793,
                    class_2561.method_43470(String.format("%,d", Math.max(l.startPrice(), l.highestBid()))),
                    bx + 34, by + 46, GOLD);
            // The status line prefers CLAIM, then BID once anyone has bid, then the time left.
            context.method_27534(this.field_22793,
                    class_2561.method_43470(claimable ? "CLAIM" : l.highestBid() > 0L ? "BID" : timeLeft(l.expiresAt(), now)),
                    bx + 34, by + 56, claimable ? GREEN : MUTED);
        }

        drawSellTabs(context, mouseX, mouseY);

        // Uses the same ceiling division as the page arrow. The pager label shows only in the bag
        // view and only when there is more than one page.
        int listingPages = Math.max(1, (this.listingSlots + AuctionLayout.LISTING_SLOTS - 1) / AuctionLayout.LISTING_SLOTS);
        if (!this.sellFromPokemon && listingPages > 1) {
            context.method_27534(this.field_22793,
                    class_2561.method_43470("Slots " + (this.listingPage + 1) + "/" + listingPages),
                    this.field_2776 + AuctionLayout.PAGE_X + 37, this.field_2800 + AuctionLayout.PAGE_Y + 3, GOLD);
        }

        // The Pokemon view skips the inventory grid but still shows the balance.
        if (this.sellFromPokemon) {
            drawPokemonPicker(context, mouseX, mouseY);
            drawCoins(context);
            return;
        }

        // The bag grid reads each slot's stack from the inventory every frame, keeping no copy of
        // its own.
        if (this.field_22787 != null && this.field_22787.field_1724 != null) {
            for (int i = 0; i < 36; i++) {
                class_1799 stack = this.field_22787.field_1724.method_31548().method_5438(i);
                if (stack.method_7960()) {
                    continue;
                }
                int[] box = inventoryBox(i);
                int bx = this.field_2776 + box[0];
                int by = this.field_2800 + box[1];
                boolean hovered = mouseX >= bx && mouseX < bx + AuctionLayout.CELL
                        && mouseY >= by && mouseY < by + AuctionLayout.CELL;
                if (hovered) {
                    context.method_25294(bx, by, bx + AuctionLayout.CELL, by + AuctionLayout.CELL, 0x44FFFFFF);
                    this.hoverStack = stack;
                }
                // At 2x the 32-pixel icon is centred on a point 18 pixels into the cell.
                drawItemScaled(context, stack, bx + 18 - 16, by + 18 - 16, 2.0F);
            }
        }

        drawCoins(context);
    }

    // The Bag/Pokemon tabs of the sell screen.
    private void drawSellTabs(class_332 context, int mouseX, int mouseY) {
        // These labels are indexed by SELL_TAB_Y. A tab is active when "this is the Pokemon tab"
        // equals sellFromPokemon.
        String[] names = {"BAG", "POKEMON"};
        for (int t = 0; t < AuctionLayout.SELL_TAB_Y.length; t++) {
            int bx = this.field_2776 + AuctionLayout.SELL_TAB_X;
            int by = this.field_2800 + AuctionLayout.SELL_TAB_Y[t];
            boolean active = (t == AuctionLayout.SELL_TAB_POKEMON) == this.sellFromPokemon;
            boolean hovered = mouseX >= bx && mouseX < bx + AuctionLayout.SELL_TAB_W
                    && mouseY >= by && mouseY < by + AuctionLayout.SELL_TAB_H;

            context.method_25294(bx, by, bx + AuctionLayout.SELL_TAB_W, by + AuctionLayout.SELL_TAB_H,
                    active ? 0xCC2E4A72 : 0xAA16203A);
            context.method_49601(bx, by, AuctionLayout.SELL_TAB_W, AuctionLayout.SELL_TAB_H,
                    active ? GOLD : hovered ? WHITE : 0xFF3E5A80);
            context.method_27534(this.field_22793, class_2561.method_43470(names[t]),
                    bx + 39, by + 16 - 4,
                    active ? GOLD : MUTED);
        }
    }

    // Your Pokemon, 36 per page, laid out on the inventory cells.
    private void drawPokemonPicker(class_332 context, int mouseX, int mouseY) {
        // This message also shows while the box request is still unanswered, since pokemonBox
        // starts empty and only receivePokemonBox replaces it.
        if (this.pokemonBox.isEmpty()) {
            context.method_27534(this.field_22793, class_2561.method_43470("No Pokemon in your party or PC"),
                    this.field_2776 + 360,
                    this.field_2800 + AuctionLayout.INV_ROW_Y[1], MUTED);
            return;
        }
        // Entry page * 36 + i goes to inventory cell hotbarLast(i), matching the click mapping in
        // handleSellClick.
        for (int i = 0; i < 36; i++) {
            int index = this.page * 36 + i;
            if (index >= this.pokemonBox.size()) {
                break;
            }
            AuctionPokemonEntry e = this.pokemonBox.get(index);
            int[] box = inventoryBox(hotbarLast(i));
            int bx = this.field_2776 + box[0];
            int by = this.field_2800 + box[1];
            boolean hovered = mouseX >= bx && mouseX < bx + AuctionLayout.CELL
                    && mouseY >= by && mouseY < by + AuctionLayout.CELL;
            if (hovered) {
                context.method_25294(bx, by, bx + AuctionLayout.CELL, by + AuctionLayout.CELL, 0x44FFFFFF);
                this.hoverLines = List.of(
                        class_2561.method_43470((e.shiny() ? "Shiny " : "") + e.speciesName()),
                        class_2561.method_43470("Level " + e.level() + "   " + e.gender()),
                        class_2561.method_43470("In your " + ("PARTY".equals(e.source()) ? "party" : "PC")));
            }
            if (e.shiny()) {
                context.method_49601(bx, by, AuctionLayout.CELL, AuctionLayout.CELL, GOLD);
            }
            // A party Pokemon's level badge is green.
            boolean inParty = "PARTY".equals(e.source());
            drawItemScaled(context, AuctionSprites.pokemon(e.speciesId(), e.shiny()),
                    bx + 18 - 16, by + 18 - 16, 2.0F,
                    String.valueOf(e.level()), inParty ? GREEN : WHITE);
        }
        // A footer below the hotbar row gives the page and the key for the badge colour.
        context.method_27534(this.field_22793,
                class_2561.method_43470("Page " + (this.page + 1) + "/" + (maxPage() + 1)
                + "  —  green level = in party"),
                this.field_2776 + 360,
                this.field_2800 + AuctionLayout.HOTBAR_Y + AuctionLayout.CELL + 4, MUTED);
    }

    /**
     * Draws the balance with thousands separators, 1.75 times larger, centred on a fixed point.
     * The -4 offset in scaled space lifts the text 7 pixels on screen.
     */
    private void drawCoins(class_332 context) {
        float scale = 1.75F;
        int cx = this.field_2776 + AuctionLayout.COIN_X + 123;
        int cy = this.field_2800 + AuctionLayout.COIN_Y + 14;
        context.method_51448().method_22903();
        context.method_51448().method_46416(cx, cy, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_27534(this.field_22793,
                class_2561.method_43470(String.format("%,d", this.pokeCoins)), 0, -4, GOLD);
        context.method_51448().method_22909();
    }

    /**
     * Runs after the background, so everything here is drawn on top. With no popup, it draws the
     * filter dropdown, and only when that is closed, the rail and hover tooltips. With a popup, it
     * draws a dimming layer, the popup art and its contents.
     */
    @Override
    protected void drawOverlay(class_332 context, int mouseX, int mouseY, float delta) {
        if (!this.popupOpen) {
            // The dropdown is drawn here so it sits above the grid.
            if (this.filterOpen) {
                drawFilterDropdown(context, mouseX, mouseY);
                return;
            }
            drawRailTooltip(context, mouseX, mouseY);
            drawHoverTooltip(context, mouseX, mouseY);
            return;
        }

        // Dims the whole window behind the popup with translucent black.
        context.method_25294(this.field_2776, this.field_2800, this.field_2776 + AuctionLayout.WINDOW_W, this.field_2800 + AuctionLayout.WINDOW_H, 0x99000000);

        int px = this.field_2776 + AuctionLayout.POPUP_X;
        int py = this.field_2800 + AuctionLayout.POPUP_Y;
        context.method_25290(POPUP_TEXTURE, px, py, AuctionLayout.POPUP_SRC_X, AuctionLayout.POPUP_SRC_Y,
                AuctionLayout.POPUP_W, AuctionLayout.POPUP_H,
                720, 480);

        if (this.popupSelling) {
            drawSellPopup(context, px, py);
        } else if (this.popupManaging) {
            drawManagePopup(context, px, py);
        } else {
            drawBidPopup(context, px, py);
        }

        // Each popup drawer skips its own info line while an error is set, so the red message, cut
        // to 46 characters, has that spot to itself.
        if (!this.popupError.isEmpty()) {
            context.method_27534(this.field_22793, class_2561.method_43470(trim(this.popupError, 46)),
                    px + 165,
                    py + AuctionLayout.POPUP_INFO_Y + 6, RED);
        }
    }

    /**
     * Draws the sell popup body: a preview and details for either the Pokemon entry or the
     * inventory stack, the three labelled fields, a live tax preview from the typed price, and the
     * button labels.
     */
    private void drawSellPopup(class_332 context, int px, int py) {
        int tx = px + AuctionLayout.POPUP_INFOBOX_X + 8;
        if (this.popupPokemonEntry != null) {
            AuctionPokemonEntry e = this.popupPokemonEntry;
            drawItemScaled(context, AuctionSprites.pokemon(e.speciesId(), e.shiny()),
                    px + AuctionLayout.POPUP_PREVIEW_X + 29 - 16,
                    py + AuctionLayout.POPUP_PREVIEW_Y + 29 - 16, 2.0F);
            context.method_27535(this.field_22793, class_2561.method_43470((e.shiny() ? "Shiny " : "")
                    + trim(e.speciesName(), 20)), tx, py + AuctionLayout.POPUP_INFOBOX_Y + 8,
                    e.shiny() ? GOLD : WHITE);
            context.method_27535(this.field_22793,
                    class_2561.method_43470("Level " + e.level() + "   " + e.gender()),
                    tx, py + AuctionLayout.POPUP_INFOBOX_Y + 22, MUTED);
            context.method_27535(this.field_22793,
                    class_2561.method_43470("From " + e.source() + "   Tax " + this.listingTaxPercent + "%"),
                    tx, py + AuctionLayout.POPUP_INFOBOX_Y + 36, MUTED);
        } else {
            class_1799 stack = popupStack();
            drawItemScaled(context, stack, px + AuctionLayout.POPUP_PREVIEW_X + 29 - 16,
                    py + AuctionLayout.POPUP_PREVIEW_Y + 29 - 16, 2.0F);

            // The item name sits above the quantity stepper.
            context.method_27535(this.field_22793, class_2561.method_43470(trim(stack.method_7964().getString(), 24)),
                    tx, py + AuctionLayout.POPUP_INFOBOX_Y + 8, WHITE);

            int qy = py + AuctionLayout.POPUP_INFOBOX_Y + 22;
            // Arrows appear only for stacks larger than one. Each arrow greys out at its limit,
            // matching the clamp in adjustQuantity.
            boolean many = stack.method_7947() > 1;
            context.method_27535(this.field_22793, class_2561.method_43470("Quantity:"), tx, qy, MUTED);
            if (many) {
                int arrowX = tx + 62;
                context.method_27535(this.field_22793, class_2561.method_43470("\u25C0"), arrowX, qy,
                        this.sellQuantity > 1 ? WHITE : 0xFF555555);
                context.method_27535(this.field_22793, class_2561.method_43470(String.valueOf(this.sellQuantity)),
                        arrowX + 16, qy, GOLD);
                context.method_27535(this.field_22793, class_2561.method_43470("\u25B6"), arrowX + 44, qy,
                        this.sellQuantity < stack.method_7947() ? WHITE : 0xFF555555);
                context.method_27535(this.field_22793, class_2561.method_43470("of " + stack.method_7947()),
                        arrowX + 60, qy, MUTED);
            } else {
                context.method_27535(this.field_22793, class_2561.method_43470("1"), tx + 62, qy, MUTED);
            }
            context.method_27535(this.field_22793, class_2561.method_43470("Listing tax: " + this.listingTaxPercent + "%"),
                    tx, py + AuctionLayout.POPUP_INFOBOX_Y + 36, MUTED);
        }
        label(context, "Price", px, py, 0);
        label(context, "Buyout", px, py, 1);
        label(context, "Hours", px, py, 2);
        drawFieldText(context, px, py, 0, this.priceField, "click here, then type");
        drawFieldText(context, px, py, 1, this.buyoutField, "0 = no buy now");
        drawFieldText(context, px, py, 2, this.hoursField, "48");
        drawFieldHighlight(context, px, py, 0, this.priceField);
        drawFieldHighlight(context, px, py, 1, this.buyoutField);
        drawFieldHighlight(context, px, py, 2, this.hoursField);

        // The price is read again every frame, so the preview follows typing. An empty or
        // non-numeric price gives 0 and a muted line.
        long price = parse(this.priceField, 0L);
        // This rounds the tax up and makes it at least 1 whenever there is a price and a tax, as
        // the server charges it. At 10%, 95 gives (950 + 99) / 100 = 10, 1000 gives 100 and 3
        // gives 1; at 0% there is none.
        long tax = price <= 0L || this.listingTaxPercent <= 0 ? 0L : Math.max(1L, (price * this.listingTaxPercent + 99L) / 100L);
        if (this.popupError.isEmpty()) {
            // The amount received is clamped so it never shows below 0.
            context.method_27534(this.field_22793,
                    class_2561.method_43470("Tax " + tax + "  |  You receive " + Math.max(0L, price - tax)),
                    px + 165, py + AuctionLayout.POPUP_INFO_Y + 6,
                    price > 0L ? GREEN : MUTED);
        }
        buttonLabel(context, px, py, AuctionLayout.POPUP_BTN_CANCEL, "Cancel");
        buttonLabel(context, px, py, AuctionLayout.POPUP_BTN_MIDDLE, "");      // no Buy Now when selling
        buttonLabel(context, px, py, AuctionLayout.POPUP_BTN_CONFIRM, "List It");
    }

    /**
     * Draws the bid popup body. It looks the listing up by id every frame; if a refresh removed
     * it, the popup closes itself.
     */
    private void drawBidPopup(class_332 context, int px, int py) {
        AuctionViewListing l = listingById(this.popupListingId);
        if (l == null) {
            closePopup();
            return;
        }
        drawItemScaled(context, stackFor(l), px + AuctionLayout.POPUP_PREVIEW_X + 29 - 16,
                py + AuctionLayout.POPUP_PREVIEW_Y + 29 - 16, 2.0F);

        int tx = px + AuctionLayout.POPUP_INFOBOX_X + 8;
        String title = l.isPokemon() ? (l.pokemonShiny() ? "Shiny " : "") + l.itemName() + "  Lv." + l.pokemonLevel() : l.count() + "x " + l.itemName();
        context.method_27535(this.field_22793, class_2561.method_43470(trim(title, 26)), tx, py + AuctionLayout.POPUP_INFOBOX_Y + 6,
                l.pokemonShiny() ? GOLD : WHITE);
        // Pokemon show IV and gender on the second line. Items show the seller there, as well as
        // on the seller line below.
        String detail = l.isPokemon()
                ? "IV " + l.pokemonIvPercent() + "%  " + l.pokemonGender()
                : "Seller: " + trim(l.sellerName(), 14);
        context.method_27535(this.field_22793, class_2561.method_43470(detail), tx, py + AuctionLayout.POPUP_INFOBOX_Y + 19, MUTED);
        context.method_27535(this.field_22793, class_2561.method_43470("Seller: " + trim(l.sellerName(), 16)), tx, py + AuctionLayout.POPUP_INFOBOX_Y + 32, MUTED);
        context.method_27535(this.field_22793, class_2561.method_43470(timeLeft(l.expiresAt(), System.currentTimeMillis()) + " left"), tx, py + AuctionLayout.POPUP_INFOBOX_Y + 45, GREEN);

        label(context, "Your bid", px, py, 0);
        greyField(context, px, py, 1);
        greyField(context, px, py, 2);
        drawFieldText(context, px, py, 0, this.bidField, "click here, then type");
        drawFieldHighlight(context, px, py, 0, this.bidField);

        if (this.popupError.isEmpty()) {
            // The info line shows the minimum bid plus either the recent sold average or, when
            // there is none, the buyout price or No buyout.
            String line = l.recentSoldAverage() > 0L
                    ? "Min bid " + String.format("%,d", minimumBid(l)) + "   |   Usually sells for " + String.format("%,d", l.recentSoldAverage())
                    : "Min bid " + String.format("%,d", minimumBid(l)) + (l.buyoutPrice() > 0L ? "   |   Buyout " + String.format("%,d", l.buyoutPrice()) : "   |   No buyout");
            context.method_27534(this.field_22793, class_2561.method_43470(line),
                    px + 165, py + AuctionLayout.POPUP_INFO_Y + 6, GOLD);
        }
        buttonLabel(context, px, py, AuctionLayout.POPUP_BTN_CANCEL, "Cancel");
        // The Confirm state shows only while Buy Now is armed and the listing has a buyout price.
        // It lapses by itself after BUYOUT_ARM_MS, because buyoutArmed() is checked every frame.
        if (l.buyoutPrice() > 0L && buyoutArmed()) {
            // Armed: the button asks for confirmation and the status line names the price.
            buttonLabel(context, px, py, AuctionLayout.POPUP_BTN_MIDDLE, "Confirm?");
            // The white outline is drawn 1 pixel outside the middle button.
            context.method_49601(px + AuctionLayout.POPUP_BUTTON_X[AuctionLayout.POPUP_BTN_MIDDLE] - 1, py + AuctionLayout.POPUP_BUTTON_Y - 1, 99, 37, WHITE);
            String confirm = "Buy for " + String.format("%,d", l.buyoutPrice()) + "?";
            context.method_27534(this.field_22793, class_2561.method_43470(confirm),
                    px + 165, py + AuctionLayout.POPUP_INFO_Y + 6, RED);
        } else {
            buttonLabel(context, px, py, AuctionLayout.POPUP_BTN_MIDDLE, l.buyoutPrice() > 0L ? "Buy Now" : "");
        }
        buttonLabel(context, px, py, AuctionLayout.POPUP_BTN_CONFIRM, "Bid");
    }

    // YOUR listing. Nothing to enter here; the only action is taking it back
    // while nobody has bid.
    private void drawManagePopup(class_332 context, int px, int py) {
        // Like the bid popup, this re-reads the listing every frame, and a missing listing closes
        // the popup.
        AuctionViewListing l = listingById(this.popupListingId);
        if (l == null) {
            closePopup();
            return;
        }

        drawItemScaled(context, stackFor(l), px + AuctionLayout.POPUP_PREVIEW_X + 29 - 16,
                py + AuctionLayout.POPUP_PREVIEW_Y + 29 - 16, 2.0F,
                l.isPokemon() ? String.valueOf(l.pokemonLevel()) : null, WHITE);

        int tx = px + AuctionLayout.POPUP_INFOBOX_X + 8;
        String title = l.isPokemon()
                ? (l.pokemonShiny() ? "Shiny " : "") + l.itemName() + "  Lv." + l.pokemonLevel()
                : l.count() + "x " + l.itemName();
        context.method_27535(this.field_22793, class_2561.method_43470(trim(title, 26)), tx,
                py + AuctionLayout.POPUP_INFOBOX_Y + 6, l.pokemonShiny() ? GOLD : WHITE);
        context.method_27535(this.field_22793, class_2561.method_43470("Your listing"), tx,
                py + AuctionLayout.POPUP_INFOBOX_Y + 19, MUTED);

        // A positive top bid means someone has bid; the status line, the info line and the Take
        // Back label all depend on it.
        boolean hasBid = l.highestBid() > 0L;
        String status = hasBid
                ? "Top bid " + String.format("%,d", l.highestBid()) + " by " + trim(l.highestBidderName(), 12)
                : "Asking " + String.format("%,d", l.startPrice());
        context.method_27535(this.field_22793, class_2561.method_43470(status), tx,
                py + AuctionLayout.POPUP_INFOBOX_Y + 32, hasBid ? GREEN : GOLD);
        context.method_27535(this.field_22793, class_2561.method_43470(timeLeft(l.expiresAt(), System.currentTimeMillis()) + " left"),
                tx, py + AuctionLayout.POPUP_INFOBOX_Y + 45, MUTED);

        // Every field row is greyed, since the manage popup has no inputs.
        for (int i = 0; i < AuctionLayout.POPUP_FIELD_Y.length; i++) {
            greyField(context, px, py, i);
        }
        if (this.popupError.isEmpty()) {
            context.method_27534(this.field_22793,
                    class_2561.method_43470(hasBid
                            ? "Someone has bid — this can no longer be taken back"
                            : "Taking it back does not refund the listing tax"),
                    px + 165, py + AuctionLayout.POPUP_INFO_Y + 6,
                    hasBid ? RED : MUTED);
        }

        buttonLabel(context, px, py, AuctionLayout.POPUP_BTN_CANCEL, "Close");
        buttonLabel(context, px, py, AuctionLayout.POPUP_BTN_MIDDLE, "");      // no instant buy against yourself
        buttonLabel(context, px, py, AuctionLayout.POPUP_BTN_CONFIRM, hasBid ? "" : "Take Back");
    }

    /**
     * Returns the stack in the popup's inventory slot, or the empty stack for a Pokemon popup or
     * when there is no player. It is read on each call, so a changed slot shows at once in the
     * preview and in the quantity limit.
     */
    private class_1799 popupStack() {
        if (this.field_22787 == null || this.field_22787.field_1724 == null || this.popupInventorySlot < 0) {
            return class_1799.field_8037;
        }
        return this.field_22787.field_1724.method_31548().method_5438(this.popupInventorySlot);
    }

    /**
     * Labels sit 27 pixels into the popup, beside the given field row, in DARK_TEXT.
     */
    private void label(class_332 context, String text, int px, int py, int row) {
        context.method_51439(this.field_22793, class_2561.method_43470(text),
                px + 23 + 4, py + AuctionLayout.POPUP_FIELD_Y[row] + 5, DARK_TEXT, false);
    }

    // A field row with nothing to enter.
    private void greyField(class_332 context, int px, int py, int row) {
        context.method_25294(px + AuctionLayout.POPUP_FIELD_X, py + AuctionLayout.POPUP_FIELD_Y[row],
                px + AuctionLayout.POPUP_FIELD_X + AuctionLayout.POPUP_FIELD_W, py + AuctionLayout.POPUP_FIELD_Y[row] + AuctionLayout.POPUP_FIELD_H, 0xAA303030);
    }

    // An empty label greys the button out.
    private void buttonLabel(class_332 context, int px, int py, int index, String text) {
        int bx = px + AuctionLayout.POPUP_BUTTON_X[index];
        int by = py + AuctionLayout.POPUP_BUTTON_Y;
        // An empty text draws a grey block over the button instead of a label, which is how the
        // sell and manage popups show an unused button.
        if (text.isEmpty()) {
            context.method_25294(bx, by, bx + AuctionLayout.POPUP_BUTTON_W, by + AuctionLayout.POPUP_BUTTON_H, 0xAA303030);
            return;
        }
        context.method_27534(this.field_22793, class_2561.method_43470(text),
                bx + 48, by + 17 - 4, WHITE);
    }

    /**
     * Shorthand with no label, so the stack count shows when it is above 1.
     */
    private void drawItemScaled(class_332 context, class_1799 stack, int x, int y, float scale) {
        drawItemScaled(context, stack, x, y, scale, null, WHITE);
    }

    // Draws the item scaled, with the given label (or the stack count when
    // there is none) in the bottom-right corner.
    private void drawItemScaled(class_332 context, class_1799 stack, int x, int y, float scale,
                                String label, int labelColour) {
        // An empty stack draws nothing, not even a label.
        if (stack.method_7960()) {
            return;
        }
        // Push, translate, scale, draw, pop: the item is drawn at 0,0 in scaled space, so x, y
        // stays its top left at any scale.
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51427(stack, 0, 0);
        context.method_51448().method_22909();

        // An explicit label replaces the count; a single item with no label gets no text.
        String text = label != null ? label
                : stack.method_7947() > 1 ? String.valueOf(stack.method_7947()) : null;
        if (text == null) {
            return;
        }
        // Pushed forward so the label draws above the item.
        int span = (int) (16.0F * scale);
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, 0.0F, 300.0F);
        context.method_27535(this.field_22793, class_2561.method_43470(text),
                x + span - this.field_22793.method_1727(text), y + span - 8, labelColour);
        context.method_51448().method_22909();
    }

    // Draws a popup field's text, or its placeholder when empty and unfocused,
    // plus a blinking caret while focused.
    private void drawFieldText(class_332 context, int px, int py, int row, class_342 field, String placeholder) {
        // Null fields, as in a popup without inputs, are skipped.
        if (field == null) {
            return;
        }
        int tx = px + AuctionLayout.POPUP_FIELD_X + 8;
        int ty = py + AuctionLayout.POPUP_FIELD_Y[row] + 5;
        String text = field.method_1882();
        if (text.isEmpty() && !field.method_25370()) {
            context.method_51439(this.field_22793, class_2561.method_43470(placeholder),
                    tx, ty, 0x99000000, false);
            return;
        }
        context.method_51439(this.field_22793, class_2561.method_43470(text), tx, ty, DARK_TEXT, false);
        // The caret toggles every 500 ms: it shows while the millisecond clock divided by 500 is
        // even.
        if (field.method_25370() && System.currentTimeMillis() / 500L % 2L == 0L) {
            int caretX = tx + this.field_22793.method_1727(text);
            context.method_25294(caretX, ty - 1, caretX + 1, ty + 9, DARK_TEXT);
        }
    }

    // Gold outline around the focused field.
    private void drawFieldHighlight(class_332 context, int px, int py, int row, class_342 field) {
        // The outline is 205 by 19, starting 1 pixel left of and above the field.
        if (field != null && field.method_25370()) {
            context.method_49601(px + AuctionLayout.POPUP_FIELD_X - 1,
                    py + AuctionLayout.POPUP_FIELD_Y[row] - 1,
                    205, 19, GOLD);
        }
    }

    /**
     * Draws text at 0.75 scale, centred on cx; it is used for the LOCKED label.
     */
    private void drawTiny(class_332 context, String text, int cx, int y, int color) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(cx, y, 0.0F);
        context.method_51448().method_22905(0.75F, 0.75F, 1.0F);
        context.method_27534(this.field_22793, class_2561.method_43470(text), 0, 0, color);
        context.method_51448().method_22909();
    }

    // Nothing to draw: the vanilla labels are not used.
    @Override
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
    }

    // ---------------------------------------------------------------- render

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25432() {
        super.method_25432();
        // After the base class call, clears AuctionSprites.
        AuctionSprites.clear();
    }

    // ---------------------------------------------------------------- utils

    private static String timeLeft(long expiresAt, long now) {
        // Formats the remaining time; anything at or past expiry shows as ended. Under an hour
        // shows whole minutes, so 59,999 ms is 0m. Under a day shows hours and minutes, so 90
        // minutes is 1h 30m. Longer times show days and hours, so 53 hours is 2d 5h.
        long ms = expiresAt - now;
        if (ms <= 0L) {
            return "ended";
        }
        long minutes = ms / 60_000L;
        if (minutes < 60L) {
            return minutes + "m";
        }
        long hours = minutes / 60L;
        if (hours < 24L) {
            return hours + "h " + (minutes % 60L) + "m";
        }
        return (hours / 24L) + "d " + (hours % 24L) + "h";
    }

    private static long parse(class_342 field, long fallback) {
        if (field == null) {
            return fallback;
        }
        // Every non-digit is removed before parsing, so 1,500 reads as 1500. An empty result, or a
        // number too large for a long, throws, and the fallback is returned.
        try {
            return Long.parseLong(field.method_1882().trim().replaceAll("[^0-9]", ""));
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String trim(String text, int max) {
        // Null becomes the empty string. Longer text keeps max - 1 characters plus an ellipsis, so
        // the result is max characters long: a 12-letter name with max 11 keeps 10 letters and the
        // ellipsis.
        if (text == null) {
            return "";
        }
        return text.length() <= max ? text : text.substring(0, Math.max(0, max - 1)) + "\u2026";
    }

    /**
     * query and filter are stored here as well, but init only takes the listings, coins, tax and
     * slot count from it.
     */
    private record PendingAuctionData(
            List<AuctionViewListing> listings,
            String query,
            String filter,
            long pokeCoins,
            int listingTaxPercent,
            int listingSlots
    ) {
    }
}
