/*
 * Fixed pixel coordinates for the Auction House, all in a 720 by 480 design space, plus one hit
 * test for the screens that use them. Arrays hold the positions of repeated elements, and the
 * RAIL_, SELL_TAB_ and POPUP_BTN_ constants are indexes into those arrays. A caller reads, for
 * example, RAIL_Y[RAIL_SELL] for a button's top edge and passes it to hit with the matching width
 * and height.
 */
package com.dravorix.cobblemoneconomy.client;

/**
 * Pixel geometry for the Auction House: rail buttons, 6x3 card grid, paginator,
 * search + filter bars, sell-tab panels, list-confirmation popup and the coin
 * balance line.
 */
public final class AuctionLayout {
    private AuctionLayout() {}

    public static final int WINDOW_W = 720;
    public static final int WINDOW_H = 480;

    // Side rail (Pokemon, Items, Sell, My Listings, Close)
    public static final int RAIL_X = 44;
    public static final int RAIL_W = 69;
    public static final int RAIL_H = 41;
    /**
     * One top edge per rail button, ordered to match the RAIL_ indexes below; the buttons share a
     * single RAIL_X, RAIL_W and RAIL_H.
     */
    public static final int[] RAIL_Y = { 111, 169, 227, 285, 344 };
    public static final int RAIL_POKEMON = 0;
    public static final int RAIL_ITEMS = 1;
    public static final int RAIL_SELL = 2;
    public static final int RAIL_MINE = 3;
    public static final int RAIL_CLOSE = 4;

    // Listing tile grid (6 cols, 3 rows)
    public static final int[] TILE_X = { 144, 233, 321, 409, 498, 587 };
    public static final int[] TILE_Y = { 139, 227, 316 };
    public static final int TILE_SIZE = 69;
    public static final int GRID_COLS = 6;
    public static final int GRID_ROWS = 3;
    /**
     * 18 listings per page, 6 columns times 3 rows, matching the lengths of TILE_X and TILE_Y.
     */
    public static final int PAGE_SIZE = GRID_COLS * GRID_ROWS;

    // My Listings: one row of the player's six listing slots.
    public static final int[] LISTING_X = TILE_X;
    public static final int LISTING_Y = 139;
    public static final int LISTING_SIZE = 69;
    public static final int LISTING_SLOTS = 6;

    // Player inventory grid (9 cols, 3 rows + hotbar)
    public static final int[] INV_X = { 217, 259, 301, 343, 384, 426, 468, 510, 551 };
    public static final int[] INV_ROW_Y = { 220, 262, 304 };
    public static final int HOTBAR_Y = 356;
    public static final int CELL = 36;

    // Sell-tab switcher panels (items / Pokemon)
    public static final int SELL_TAB_X = 131;
    public static final int SELL_TAB_W = 78;
    public static final int SELL_TAB_H = 32;
    public static final int[] SELL_TAB_Y = { 224, 262 };
    public static final int SELL_TAB_ITEMS = 0;
    public static final int SELL_TAB_POKEMON = 1;

    // Search bar
    public static final int SEARCH_X = 148;
    public static final int SEARCH_Y = 105;
    public static final int SEARCH_W = 518;
    public static final int SEARCH_H = 21;
    /**
     * With the narrower width the bar ends at 148 + 340 = 488, short of the filter at 505. The
     * full width ends at 148 + 518 = 666, the same right edge as the filter (505 + 161).
     */
    public static final int SEARCH_W_POKEMON = 340;

    // Category filter dropdown
    public static final int FILTER_X = 505;
    public static final int FILTER_Y = 105;
    public static final int FILTER_W = 161;
    public static final int FILTER_H = 21;
    public static final int FILTER_ROW_H = 16;

    // Paginator
    public static final int PAGE_X = 595;
    public static final int PAGE_Y = 402;
    public static final int PAGE_W = 75;
    public static final int PAGE_H = 14;

    // Coin balance display
    public static final int COIN_X = 254;
    public static final int COIN_Y = 431;
    public static final int COIN_W = 212;
    public static final int COIN_H = 28;

    // List-confirmation popup (source region within the atlas)
    public static final int POPUP_SRC_X = 191;
    public static final int POPUP_SRC_Y = 8;
    public static final int POPUP_W = 330;
    public static final int POPUP_H = 272;
    public static final int POPUP_X = 195;
    public static final int POPUP_Y = 104;
    public static final int POPUP_PREVIEW_X = 23;
    public static final int POPUP_PREVIEW_Y = 46;
    public static final int POPUP_PREVIEW_SIZE = 59;
    public static final int POPUP_INFOBOX_X = 95;
    public static final int POPUP_INFOBOX_Y = 46;
    public static final int POPUP_INFOBOX_W = 214;
    public static final int POPUP_INFOBOX_H = 59;
    public static final int POPUP_FIELD_X = 105;
    public static final int POPUP_FIELD_W = 203;
    public static final int POPUP_FIELD_H = 17;
    /**
     * Field and button offsets fit inside the 330 by 272 popup size: the last button ends at 218 +
     * 97 = 315 across and 226 + 35 = 261 down.
     */
    public static final int[] POPUP_FIELD_Y = { 118, 142, 167 };
    public static final int POPUP_INFO_X = 10;
    public static final int POPUP_INFO_Y = 196;
    public static final int POPUP_INFO_W = 310;
    public static final int POPUP_INFO_H = 21;
    public static final int POPUP_BUTTON_Y = 226;
    public static final int POPUP_BUTTON_W = 97;
    public static final int POPUP_BUTTON_H = 35;
    public static final int[] POPUP_BUTTON_X = { 15, 116, 218 };
    public static final int POPUP_BTN_CANCEL = 0;
    public static final int POPUP_BTN_MIDDLE = 1;
    public static final int POPUP_BTN_CONFIRM = 2;

    /**
     * Half-open rectangle test: the left and top edges count as inside, the right and bottom do
     * not, so two adjoining rectangles never both claim a point. For a tile at x = 144 with w =
     * 69, mx = 212.9 hits and mx = 213 misses.
     */
    public static boolean hit(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
