package com.dravorix.cobblemoneconomy.client;

import com.dravorix.cobblemoneconomy.economy.Currency;
import com.dravorix.cobblemoneconomy.network.BuyItemC2SPayload;
import com.dravorix.cobblemoneconomy.network.PurchaseResultS2CPayload;
import com.dravorix.cobblemoneconomy.network.ShopPriceUpdateC2SPayload;
import com.dravorix.cobblemoneconomy.shop.ShopCategory;
import com.dravorix.cobblemoneconomy.shop.ShopConfig;
import com.dravorix.cobblemoneconomy.shop.ShopItem;
import com.dravorix.cobblemoneconomy.shop.ShopScreenHandler;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7923;

/**
 * The client-side shop screen: a 720x480 textured window with a balance
 * readout, a scrollable grid of item tiles and a vertical category tab strip.
 *
 * <p>Clicks on item tiles are sent to the server as {@link BuyItemC2SPayload}
 * packets; an op's price controls as {@link ShopPriceUpdateC2SPayload}.
 */
public class ShopScreen extends ScaledHandledScreen<ShopScreenHandler> {

    /** The default Pokemart shop background (720x480). */
    private static final class_2960 POKEMART_TEXTURE =
            class_2960.method_60655("conquestadditions", "textures/gui/pokemart_shop.png");
    
    /** The crest icon drawn next to the balance in faction shops. */
    private static final class_2960 CREST_ICON =
            class_2960.method_60655("conquestadditions", "textures/gui/crest.png");
            
    /** The PokéGem shop background. */
    private static final class_2960 GEMSHOP_TEXTURE =
            class_2960.method_60655("conquestadditions", "textures/gui/gem_shop.png");

    /** The Safari shop background. */
    private static final class_2960 SAFARI_TEXTURE =
            class_2960.method_60655("conquestadditions", "textures/gui/safari_shop.png");
            
    /** The Faction Shop background. */
    private static final class_2960 FACTION_TEXTURE =
            class_2960.method_60655("conquestadditions", "textures/gui/faction_shop.png");

    /** Fixed window size, matching the background texture. */
    private static final int WINDOW_WIDTH = 720;
    private static final int WINDOW_HEIGHT = 480;

    /** Item tile size and the gap between neighbouring tiles. */
    private static final int TILE_SIZE = 70;
    private static final int TILE_GAP = 18;

    /** Grid dimensions. */
    private static final int GRID_COLS = 6;
    private static final int VISIBLE_ROWS = 3;

    /** Hover fill over a tile area: translucent white. */
    private static final int COLOR_TILE_HIGHLIGHT = 0x33FFFFFF;
    private static final int COLOR_TAB_SELECTED = 0xFFFFE08A;

    /**
     * Category tab strip, window-relative. {@link #TAB_PITCH} spaces
     * successive labels' centres evenly so every tab shares the same step.
     */
    private static final int TAB_LEFT = 42;
    private static final int TAB_WIDTH = 72;
    private static final int TAB_CENTRE_Y = 131;
    /** Pixels between successive tab label centres. */
    private static final int TAB_PITCH = 58;
    private static final int TAB_HEIGHT = TAB_PITCH - 14;
    /** Number of category tabs shown at once. */
    private static final int TABS_VISIBLE = 5;

    /** Centred above and below the tabs: scroll-up / scroll-down arrows. */
    private static final int ARROW_CENTRE_X = 78;
    private static final int ARROW_UP_Y = 98;
    private static final int ARROW_DOWN_Y = 394;

    /** The balance value inside the background texture's balance plaque. */
    private static final int BALANCE_CENTRE_X = 383;
    private static final int BALANCE_CENTRE_Y = 439;
    private static final int COLOR_GOLD_TEXT = 0xFFFFD54A;
    private static final int COLOR_SELL_TEXT = 0xFF9EE8A8;
    private static final int COLOR_LIMIT_TEXT = 0xFF6FB7F0;

    /** Daily-sell-limit readout colour once the limit is reached. */
    private static final int COLOR_LIMIT_FULL = 0xFFE8737B;

    /** Pending data from the server, waiting for the screen to open. */
    private static PendingShopData pendingData;

    /**
     * If a ShopScreen is already open it is updated in place. Otherwise the data is queued for
     * method_25426 to pick up. Only one queued copy exists, so a second call before the screen
     * opens replaces the first.
     */
    public static void receiveShopOpen(class_310 client, ShopConfig catalog,
                                       String menuTitle, long pokeCoins, long pokeGems, boolean canEditPrices, boolean gemShop, long crests, boolean factionShop) {
        if (client.field_1755 instanceof ShopScreen screen) {
            screen.updateShop(catalog, menuTitle, pokeCoins, pokeGems, canEditPrices, gemShop, crests, factionShop);
        } else {
            pendingData = new PendingShopData(catalog, menuTitle, pokeCoins, pokeGems, canEditPrices, gemShop, crests, factionShop);
        }
    }

    /**
     * Carry a fresh daily-sell-limit figure to whichever shop screen is open
     * (or queue it until one opens).
     */
    public static void receiveSellLimit(class_310 client, long used, long cap) {
        // Same pattern as receiveShopOpen. The queued figures go into static fields, and
        // method_25426 consumes and clears them.
        if (client.field_1755 instanceof ShopScreen screen) {
            screen.sellUsed = used;
            screen.sellCap = cap;
        } else {
            pendingSellUsed = used;
            pendingSellCap = cap;
        }
    }
    /**
     * Snapshot of one receiveShopOpen call, held in pendingData until a ShopScreen initialises.
     */
    private static record PendingShopData(ShopConfig catalog, String title, long coins, long gems, boolean canEdit, boolean gemShop, long crests, boolean factionShop) {}

    /** The live catalog. */
    private ShopConfig catalog = new ShopConfig();
    private String menuTitle = "Shop";
    private boolean canEditPrices = false;
    private boolean gemShop = false;
    private long pokeCoins = 0L;
    private long sellUsed = 0L;
    private long sellCap = 0L;
    private long pokeGems = 0L;
    private long crests = 0L;
    private boolean factionShop = false;
    
    /** Pending daily-sell-limit figures, applied when the screen opens. */
    private static long pendingSellUsed = 0L;
    private static long pendingSellCap = 0L;

    /** Index into {@link ShopConfig#categories} of the selected category. */
    private int selectedCategoryIndex = 0;
    /** First category shown in the tab strip when the catalog has many. */
    private int categoryTabOffset = 0;
    /** First visible row of the item grid. */
    private int scrollOffset = 0;

    private List<class_2561> pendingTooltip;

    /** The category of an op's last price edit, shown again when the server reopens the shop. */
    private static String editedCategoryId;

    public ShopScreen(ShopScreenHandler handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        // The texture is the window: move the vanilla labels off-screen and
        // let the base class center a WINDOW_WIDTH x WINDOW_HEIGHT rectangle,
        // exactly the texture's size.
        this.field_2792 = WINDOW_WIDTH;
        this.field_2779 = WINDOW_HEIGHT;
        this.field_25267 = 0;
        this.field_25268 = -1000;
        this.field_25269 = 0;
        this.field_25270 = -1000;
    }

    public void updateShop(ShopConfig catalog, String menuTitle, long pokeCoins, long pokeGems, boolean canEditPrices, boolean gemShop, long crests, boolean factionShop) {
        // A null catalog or title falls back to an empty ShopConfig and "Shop", so the rest of the
        // screen can read catalog.categories without null checks.
        this.catalog = catalog != null ? catalog : new ShopConfig();
        this.menuTitle = menuTitle != null ? menuTitle : "Shop";
        this.pokeCoins = pokeCoins;
        this.pokeGems = pokeGems;
        this.crests = crests;
        this.factionShop = factionShop;
        this.canEditPrices = canEditPrices;
        this.gemShop = gemShop;
        // Clamp the selection to the new category count. For example, with 3 categories a stored
        // index of 5 becomes 2. With no categories it becomes max(0, -1) = 0 and currentCategory
        // returns null.
        this.selectedCategoryIndex = Math.min(this.selectedCategoryIndex, Math.max(0, this.catalog.categories.size() - 1));
        int edited = this.catalog.categories.stream().map(c -> c.id).toList().indexOf(editedCategoryId);
        if (edited >= 0) selectCategory(edited);
        editedCategoryId = null;
        // The new catalog may have fewer rows, so the old row offset could point past the end.
        this.scrollOffset = 0;
        // Only runs once field_22787 is set, i.e. after the screen has been set up at least once.
        if (field_22787 != null) method_25423(field_22787, field_22789, field_22790);
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Pick up a daily-sell-limit figure that may have arrived before this
        // screen opened.
        if (pendingSellCap > 0 || pendingSellUsed > 0) {
            sellUsed = pendingSellUsed;
            sellCap = pendingSellCap;
            pendingSellUsed = 0;
            pendingSellCap = 0;
        }

        // Take the queued data and clear it first, so it is applied exactly once.
        // categoryTabOffset and selectedCategoryIndex are not reset here.
        if (pendingData != null) {
            PendingShopData p = pendingData;
            pendingData = null;
            this.catalog = p.catalog != null ? p.catalog : new ShopConfig();
            this.menuTitle = p.title != null ? p.title : "Shop";
            this.pokeCoins = p.coins;
            this.pokeGems = p.gems;
            this.crests = p.crests;
            this.factionShop = p.factionShop;
            this.canEditPrices = p.canEdit;
            this.gemShop = p.gemShop;
        }
    }

    private void selectCategory(int index) {
        selectedCategoryIndex = index;
        scrollOffset = 0;
        keepSelectedCategoryVisible();
    }

    /**
     * Moves the tab window as little as possible. With 8 categories, offset 0 and index 6
     * selected, the offset becomes 6 - 4 = 2 and tabs 2 to 6 show. The final clamp keeps the
     * offset within [0, maxCategoryTabOffset()].
     */
    private void keepSelectedCategoryVisible() {
        if (selectedCategoryIndex < categoryTabOffset) {
            categoryTabOffset = selectedCategoryIndex;
        }
        if (selectedCategoryIndex >= categoryTabOffset + TABS_VISIBLE) {
            categoryTabOffset = selectedCategoryIndex - (TABS_VISIBLE - 1);
        }
        categoryTabOffset = Math.max(0, Math.min(maxCategoryTabOffset(), categoryTabOffset));
    }

    /**
     * With 8 categories this is 8 - 5 = 3. With 5 or fewer it is 0, so the strip never scrolls.
     */
    private int maxCategoryTabOffset() {
        return Math.max(0, catalog.categories.size() - TABS_VISIBLE);
    }

    /**
     * The box spans all TABS_VISIBLE slots whether or not they hold a category. From the window
     * top it runs 131 - 22 = 109 to 131 + 4 * 58 + 22 = 385, so scrolling over empty slots is
     * still captured.
     */
    private boolean isOverCategoryTabs(double mouseX, double mouseY) {
        if (mouseX < field_2776 + TAB_LEFT || mouseX >= field_2776 + TAB_LEFT + TAB_WIDTH) return false;
        int firstTop = field_2800 + TAB_CENTRE_Y - TAB_HEIGHT / 2;
        int lastBottom = field_2800 + TAB_CENTRE_Y + (TABS_VISIBLE - 1) * TAB_PITCH + TAB_HEIGHT / 2;
        return mouseY >= firstTop && mouseY < lastBottom;
    }

    private ShopCategory currentCategory() {
        if (catalog.categories.isEmpty()) return null;
        // Also clamps the stored index as a side effect, in case the catalog shrank.
        selectedCategoryIndex = Math.min(selectedCategoryIndex, catalog.categories.size() - 1);
        return catalog.categories.get(selectedCategoryIndex);
    }

    private List<ShopItem> visibleItems() {
        ShopCategory c = currentCategory();
        return c == null ? List.of() : c.items;
    }

    /**
     * List.indexOf returns the first element equal to item. If two entries in a category compare
     * equal, the first one's index is sent.
     */
    private int realIndexOf(ShopItem item) {
        ShopCategory c = currentCategory();
        return c == null ? -1 : c.items.indexOf(item);
    }

    /**
     * The server receives the category id, the item's index within that category's list, an amount
     * and the sell flag. A plain click always sends amount 1, even when unaffordable or unowned.
     * Only a shift click checks locally and sends nothing when the quantity is below 1.
     */
    private void transact(ShopItem item, boolean sell, boolean wantsMaxQuantity) {
        ShopCategory c = currentCategory();
        if (c == null) return;
        int realIndex = realIndexOf(item);
        if (realIndex < 0) return;
        int amount = 1;
        if (wantsMaxQuantity) {
            amount = sell ? maxSellQuantity(item) : stackBuyQuantity(item);
            if (amount < 1) {
                if (field_22787 != null && field_22787.field_1724 != null) {
                    field_22787.field_1724.method_7353(class_2561.method_43470(
                            sell ? "You don't have any of that to sell."
                                    : "You can't afford any of that."), false);
                }
                return;
            }
        }
        ClientPlayNetworking.send(new BuyItemC2SPayload(c.id, realIndex, amount, sell));
    }

    /**
     * An op's price controls: "-" and "+" at both ends of a tile's Buy and Sell lines change that
     * price by 10 (100 with shift). The server saves it and reopens the shop.
     */
    private boolean editPrice(ShopItem item, double mouseX, double mouseY) {
        int index = realIndexOf(item);
        int tileX = gridX() + index % GRID_COLS * (TILE_SIZE + TILE_GAP);
        int tileY = gridY() + (index / GRID_COLS - scrollOffset) * (TILE_SIZE + TILE_GAP);
        int line = mouseY < tileY + 42 ? -1 : (int) (mouseY - tileY - 42) / 12;
        int sign = mouseX < tileX + 10 ? -1 : mouseX >= tileX + TILE_SIZE - 10 ? 1 : 0;
        // The Sell line's controls are only there for entries that can be sold.
        if (line < 0 || line > (item.sellable ? 1 : 0) || sign == 0) return false;
        long delta = sign * (method_25442() ? 100L : 10L);
        editedCategoryId = currentCategory().id;
        ClientPlayNetworking.send(new ShopPriceUpdateC2SPayload(editedCategoryId, index,
                line == 0 ? delta : 0L, line == 1 ? delta : 0L));
        return true;
    }

    private int maxBuyQuantity(ShopItem item) {
        // A price of zero or less allows the 999 cap. Otherwise the count is what the balance
        // covers, e.g. 1000 coins at price 150 gives 6. Each currency is checked against its own
        // balance: pokeGems, crests or pokeCoins.
        if (item.price <= 0) return 999;
        long available = switch (item.resolveCurrency()) { case POKEGEMS -> pokeGems; case CRESTS -> crests; default -> pokeCoins; };
        return (int) Math.max(0, Math.min(999, available / item.price));
    }

    private int stackBuyQuantity(ShopItem item) {
        // Number of purchases that make up about 64 items. An amount of 16 gives 4 purchases. An
        // amount of 100 gives 64 / 100 = 0, raised to 1. The result is then capped by
        // affordability.
        int stackSize = Math.max(1, 64 / Math.max(1, item.amount));
        return Math.min(stackSize, maxBuyQuantity(item));
    }

    private int maxSellQuantity(ShopItem item) {
        // A sell price or amount of zero or less yields 0, which makes transact show "You don't
        // have any of that to sell."
        if (item.sellPrice <= 0 || item.amount <= 0) return 0;
        int owned = countClientItems(resolveItem(item.itemId).method_7909());
        // Whole sell units owned, e.g. 50 owned with amount 16 gives 3.
        return Math.max(0, Math.min(999, owned / item.amount));
    }

    private int countClientItems(class_1792 item) {
        if (field_22787 == null || field_22787.field_1724 == null) return 0;
        int count = 0;
        class_1661 inventory = field_22787.field_1724.method_31548();
        // Sums the counts of every stack in the player inventory whose item matches.
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5438(i);
            if (stack.method_31574(item)) count += stack.method_7947();
        }
        return count;
    }

    /** The item under the cursor, or null when it isn't over a grid cell. */
    private ShopItem tileAt(double mouseX, double mouseY) {
        List<ShopItem> items = visibleItems();
        int gridX = gridX();
        int gridY = gridY();
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            for (int col = 0; col < GRID_COLS; col++) {
                // Must mirror the geometry in drawShopTiles. For example, scrollOffset 2, row 1,
                // col 3 gives (1 + 2) * 6 + 3 = 21. The gaps between tiles hit nothing.
                int itemIndex = (row + scrollOffset) * GRID_COLS + col;
                if (itemIndex >= items.size()) continue;
                int tileX = gridX + col * (TILE_SIZE + TILE_GAP);
                int tileY = gridY + row * (TILE_SIZE + TILE_GAP);
                if (mouseX >= tileX && mouseX < tileX + TILE_SIZE
                        && mouseY >= tileY && mouseY < tileY + TILE_SIZE) {
                    return items.get(itemIndex);
                }
            }
        }
        return null;
    }

    /** Server push with the outcome of a purchase attempt. */
    public void onPurchaseResult(PurchaseResultS2CPayload payload) {
        this.pokeCoins = payload.pokeCoins();
        this.pokeGems = payload.pokeGems();
        this.crests = payload.crests();
        if (field_22787 != null && field_22787.field_1724 != null) {
            field_22787.field_1724.method_7353(class_2561.method_43470(payload.message()), false);
        }
    }

    // ---- Geometry (centralized so layout tuning happens in one place) -------

    private int gridX() {
        // Sits to the right of the category tab strip.
        return field_2776 + 144;
    }

    private int gridY() {
        return field_2800 + 138;
    }

    private int maxScroll(List<ShopItem> items) {
        // For example, 20 items make ceil(20 / 6) = 4 rows, so one row of scroll beyond the 3
        // visible.
        int rows = (int) Math.ceil(items.size() / (double) GRID_COLS);
        return Math.max(0, rows - VISIBLE_ROWS);
    }

    // ---- Input ----------------------------------------------------

    @Override
    protected boolean mouseScrolledScaled(double mouseX, double mouseY,
                                          double horizontalAmount, double verticalAmount) {
        // Tabs are checked before the grid. verticalAmount is truncated to int, so a delta below 1
        // in magnitude moves nothing, and a positive amount scrolls toward the first tab.
        if (isOverCategoryTabs(mouseX, mouseY)) {
            categoryTabOffset = Math.max(0, Math.min(maxCategoryTabOffset(),
                    categoryTabOffset - (int) verticalAmount));
            return true;
        }

        int gridX = gridX();
        int gridY = gridY();
        // Unlike tileAt, this area includes the trailing gaps and both edges: 6 * 88 = 528 px wide
        // and 3 * 88 = 264 px tall.
        if (mouseX >= gridX && mouseX <= gridX + GRID_COLS * (TILE_SIZE + TILE_GAP)
                && mouseY >= gridY && mouseY <= gridY + VISIBLE_ROWS * (TILE_SIZE + TILE_GAP)) {
            scrollOffset = Math.max(0, Math.min(maxScroll(visibleItems()),
                    scrollOffset - (int) verticalAmount));
            return true;
        }
        return super.mouseScrolledScaled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    protected boolean mouseClickedScaled(double mouseX, double mouseY, int button) {
        // Order matters: tabs, then the tab arrows, then the item tiles. The first match consumes
        // the click.
        int tab = hoveredCategoryIndex(mouseX, mouseY);
        if (tab >= 0 && tab < catalog.categories.size()) {
            selectCategory(tab);
            return true;
        }

        // Each arrow's hit box is 32x20 px centred on its glyph. A box only reacts when that
        // direction can still scroll, which is also when drawCategoryTabs draws the glyph.
        if (mouseX >= field_2776 + ARROW_CENTRE_X - 16 && mouseX < field_2776 + ARROW_CENTRE_X + 16) {
            if (categoryTabOffset > 0 && mouseY >= field_2800 + ARROW_UP_Y - 10 && mouseY < field_2800 + ARROW_UP_Y + 10) {
                categoryTabOffset--;
                return true;
            }
            if (categoryTabOffset < maxCategoryTabOffset()
                    && mouseY >= field_2800 + ARROW_DOWN_Y - 10 && mouseY < field_2800 + ARROW_DOWN_Y + 10) {
                categoryTabOffset++;
                return true;
            }
        }

        ShopItem hovered = tileAt(mouseX, mouseY);
        if (hovered != null) {
            if (canEditPrices && editPrice(hovered, mouseX, mouseY)) return true;
            // Left click buys, right click sells; with shift held it buys a
            // stack or sells everything owned.
            transact(hovered, button == 1, method_25442());
            return true;
        }
        return super.mouseClickedScaled(mouseX, mouseY, button);
    }

    // ---- Rendering ----------------------------------------------------

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        // Draw the shop background based on the assigned skin (or gem shop setting)
        class_2960 bg;
        // A Java switch on a null String throws, so a null skin is mapped to "", which takes the
        // default branch.
        String skin = catalog != null && catalog.skin != null ? catalog.skin : "";
        switch (skin) {
            case "safari" -> bg = SAFARI_TEXTURE;
            case "gem" -> bg = GEMSHOP_TEXTURE;
            case "factions" -> bg = FACTION_TEXTURE;
            default -> bg = gemShop ? GEMSHOP_TEXTURE : POKEMART_TEXTURE;
        }
        
        // Draws the whole texture 1:1 over the window.
        context.method_25290(bg, field_2776, field_2800, 0, 0, WINDOW_WIDTH, WINDOW_HEIGHT, WINDOW_WIDTH, WINDOW_HEIGHT);
        drawShopTiles(context, mouseX, mouseY);
    }

    private void drawShopTiles(class_332 context, int mouseX, int mouseY) {
        List<ShopItem> items = visibleItems();
        int gridX = gridX();
        int gridY = gridY();
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            for (int col = 0; col < GRID_COLS; col++) {
                int itemIndex = (row + scrollOffset) * GRID_COLS + col;
                if (itemIndex >= items.size()) continue;

                ShopItem item = items.get(itemIndex);
                int tileX = gridX + col * (TILE_SIZE + TILE_GAP);
                int tileY = gridY + row * (TILE_SIZE + TILE_GAP);
                int center = tileX + TILE_SIZE / 2;
                boolean hovered = mouseX >= tileX && mouseX < tileX + TILE_SIZE
                        && mouseY >= tileY && mouseY < tileY + TILE_SIZE;

                // Highlight the hovered tile.
                if (hovered) {
                    context.method_25294(tileX, tileY, tileX + TILE_SIZE, tileY + TILE_SIZE, COLOR_TILE_HIGHLIGHT);
                    context.method_49601(tileX, tileY, TILE_SIZE, TILE_SIZE, COLOR_TAB_SELECTED);
                }

                context.method_51428(resolveItem(item.itemId), center - 8, tileY + 8, 1);
                String name = item.displayName != null ? item.displayName : item.itemId;
                context.method_25300(this.field_22793, trim(name, 11), center, tileY + 30, colorNamed(item.nameColor, 0xFFFFFFFF));
                if (item.sellOnly) {
                    context.method_25300(this.field_22793, "Not for sale", center, tileY + 44, 0xFF9AA5B8);
                } else {
                    context.method_25300(this.field_22793,
                            "Buy " + formatPrice(item.price), center, tileY + 44, colorNamed(item.priceColor, COLOR_GOLD_TEXT));
                }
                context.method_25300(this.field_22793,
                        item.sellPrice > 0 ? "Sell " + formatPrice(item.sellPrice) : "No sell", center, tileY + 56, COLOR_SELL_TEXT);
                if (canEditPrices) {
                    for (int line = 0; line < (item.sellable ? 2 : 1); line++) {
                        context.method_25300(this.field_22793, "-", tileX + 5, tileY + 44 + line * 12, COLOR_TAB_SELECTED);
                        context.method_25300(this.field_22793, "+", tileX + TILE_SIZE - 5, tileY + 44 + line * 12, COLOR_TAB_SELECTED);
                    }
                }
            }
        }
    }

    @Override
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        drawCategoryTabs(context);

        List<ShopItem> items = visibleItems();
        if (items.size() > VISIBLE_ROWS * GRID_COLS) {
            // Counts row offsets, not full pages. For example, 25 items make 5 rows, so maxScroll
            // is 2 and the label reads "1/3" to "3/3".
            String pageText = (scrollOffset + 1) + "/" + (maxScroll(items) + 1);
            context.method_25300(this.field_22793, pageText,
                    632, 405, 0xFFB8C7E6);
        }

        // Balance readout over the background texture's balance plaque. The
        // count is drawn at 1.75x, so the centring maths uses the SCALED width
        // or the block drifts left of its plaque.
        String balance = factionShop ? String.format("%,d", crests) : (gemShop ? String.format("%,d", pokeGems) : String.format("%,d", pokeCoins));
        float balanceScale = 1.75f;
        // Worked example: text 30 px wide scales to 52.5. A faction shop adds 16 + 4, giving 72.5,
        // so startX = 383 - 36.25 = 346.75.
        float balanceWidth = field_22793.method_1727(balance) * balanceScale;
        int iconSize = factionShop ? 16 : 0;
        int iconGap = factionShop ? 4 : 0;
        float totalWidth = iconSize + iconGap + balanceWidth;
        float startX = BALANCE_CENTRE_X - totalWidth / 2.0f;

        if (factionShop) {
            // Draw the Crest texture as our icon
            context.method_25290(CREST_ICON, Math.round(startX), BALANCE_CENTRE_Y - iconSize / 2, 0.0f, 0.0f, iconSize, iconSize, iconSize, iconSize);
        }

        // Draw the number scaled
        context.method_51448().method_22903();
        context.method_51448().method_46416(startX + iconSize + iconGap, (float) BALANCE_CENTRE_Y, 0.0f);
        context.method_51448().method_22905(balanceScale, balanceScale, 1.0f);
        context.method_25303(this.field_22793, balance, 0, -4, COLOR_GOLD_TEXT);
        context.method_51448().method_22909();

        // Daily sell-limit readout directly under the balance, in a different
        // colour once the cap is reached for the day. Shown only when sales
        // are capped.
        if (!gemShop && sellCap > 0) {
            String limitText = "Daily sell: " + String.format("%,d", sellUsed)
                    + " / " + String.format("%,d", sellCap);
            int limitColour = sellUsed >= sellCap ? COLOR_LIMIT_FULL : COLOR_LIMIT_TEXT;
            context.method_25300(this.field_22793, limitText,
                    BALANCE_CENTRE_X, 452, limitColour);
        }

        // Reset every frame, so a stale tooltip never shows after the cursor leaves. A tab tooltip
        // wins over a tile tooltip.
        this.pendingTooltip = null;
        int tab = hoveredCategoryIndex(mouseX, mouseY);
        if (tab >= 0 && tab < catalog.categories.size()) {
            this.pendingTooltip = List.of(class_2561.method_43470(catalog.categories.get(tab).title));
            return;
        }

        ShopItem hovered = tileAt(mouseX, mouseY);
        if (hovered != null) {
            List<class_2561> lines = new ArrayList<>();
            lines.add(class_2561.method_43470(hovered.displayName != null ? hovered.displayName : hovered.itemId));
            class_124 loreColor = class_124.method_533(hovered.loreColor);
            hovered.lore.forEach(line -> lines.add(loreColor != null ? class_2561.method_43470(line).method_27692(loreColor) : class_2561.method_43470(line)));
            if (hovered.sellOnly) {
                lines.add(class_2561.method_43470("Right-Click: Sell 1  •  Shift+Right-Click: Sell All")
                        .method_27692(class_124.field_1080));
            } else {
                lines.add(class_2561.method_43470("Left-Click: Buy 1  •  Right-Click: Sell 1")
                        .method_27692(class_124.field_1080));
                lines.add(class_2561.method_43470("Shift+Left: Buy a Stack  •  Shift+Right: Sell All")
                        .method_27692(class_124.field_1080));
            }
            if (canEditPrices) {
                lines.add(class_2561.method_43470("- / + beside a price: change it by 10 (Shift: 100)")
                        .method_27692(class_124.field_1080));
            }
            this.pendingTooltip = lines;
        }
    }

    @Override
    protected void drawScreenSpaceOverlay(class_332 context, int mouseX, int mouseY, float delta) {
        if (pendingTooltip != null && !pendingTooltip.isEmpty()) {
            context.method_51434(this.field_22793, pendingTooltip, mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void drawCategoryTabs(class_332 context) {
        // If categoryTabOffset exceeds the category count, last is negative and no labels are
        // drawn.
        int last = Math.min(catalog.categories.size() - categoryTabOffset, TABS_VISIBLE);
        for (int slot = 0; slot < last; slot++) {
            int categoryIndex = categoryTabOffset + slot;
            ShopCategory category = catalog.categories.get(categoryIndex);
            int color = categoryIndex == selectedCategoryIndex ? 0xFFFFFFFF : 0xFFD9E6F5;
            context.method_25300(this.field_22793, trim(category.title, 10),
                    ARROW_CENTRE_X, TAB_CENTRE_Y - 4 + slot * TAB_PITCH, color);
        }

        if (categoryTabOffset > 0) {
            context.method_25300(this.field_22793, "▲", ARROW_CENTRE_X, ARROW_UP_Y, COLOR_TAB_SELECTED);
        }
        if (categoryTabOffset < maxCategoryTabOffset()) {
            context.method_25300(this.field_22793, "▼", ARROW_CENTRE_X, ARROW_DOWN_Y, COLOR_TAB_SELECTED);
        }
    }

    /**
     * Only occupied slots can be hit. Each is TAB_HEIGHT = 44 px tall, leaving 14 px gaps that
     * return -1. For example, slot 2 is centred at 131 + 116 = 247 and covers 225 to 268.
     */
    private int hoveredCategoryIndex(double mouseX, double mouseY) {
        if (mouseX < field_2776 + TAB_LEFT || mouseX >= field_2776 + TAB_LEFT + TAB_WIDTH) return -1;
        int last = Math.min(catalog.categories.size() - categoryTabOffset, TABS_VISIBLE);
        for (int slot = 0; slot < last; slot++) {
            int centre = field_2800 + TAB_CENTRE_Y + slot * TAB_PITCH;
            if (mouseY >= centre - TAB_HEIGHT / 2 && mouseY < centre + TAB_HEIGHT / 2) {
                return categoryTabOffset + slot;
            }
        }
        return -1;
    }

    /** The colour of a formatting name such as "AQUA"; the fallback when it names none. */
    private static int colorNamed(String name, int fallback) {
        class_124 formatting = class_124.method_533(name);
        return formatting != null && formatting.method_543() ? 0xFF000000 | formatting.method_532() : fallback;
    }

    /** Keeps long names on one line of a small tile. */
    private String trim(String text, int maxChars) {
        // The result never exceeds maxChars when maxChars is at least 3. For example, "Poke Ball
        // Plus" (14 chars) with 11 becomes "Poke Bal...".
        return text.length() <= maxChars ? text : text.substring(0, Math.max(0, maxChars - 3)) + "...";
    }

    /** Compact price label: 1250 -> "1250", 12000 -> "12k". */
    private String formatPrice(long price) {
        // Truncates rather than rounds: 1,999,999 gives "1m", 15,500 gives "15k", and 9,999 stays
        // "9999".
        if (price >= 1_000_000) return (price / 1_000_000) + "m";
        if (price >= 10_000) return (price / 1_000) + "k";
        return Long.toString(price);
    }

    private class_1799 resolveItem(String itemId) {
        class_2960 id = class_2960.method_12829(itemId);
        // An id that fails to parse falls back to a stack of class_1802.field_8077 instead of
        // throwing.
        if (id == null) return new class_1799(class_1802.field_8077);
        class_1792 item = class_7923.field_41178.method_10223(id);
        return new class_1799(item);
    }
}
