package com.dravorix.cobblemoneconomy.shop;

import com.dravorix.cobblemoneconomy.economy.Currency;

import java.util.List;

public class ShopItem {
    public String itemId;          // registry id, e.g. "cobblemon:ultra_ball"
    public int amount = 1;         // stack size given
    public String displayName;     // display name
    public List<String> lore = List.of();
    /** Buy price. */
    public long price;
    /** Sell price; 0 = derived from the price (half) when sellable. */
    public long sellPrice;
    /** Currency id of the price. */
    public String currency = Currency.POKECOINS.id();
    public boolean sellOnly = false;
    /** Whether the item can be sold back. */
    public boolean sellable = true;

    // --- Requirements ---------------------------------------------------------
    /** Required faction line; "" = none. */
    public String requiresFactionLine = "";
    /** Required ranks; empty = none. */
    public List<String> requiresRank = List.of();
    /** Enchantment id; "" = none. */
    public String enchantment = "";
    public int enchantLevel = 1;
    /** Action or command run instead of a normal purchase. */
    public String action = "";
    public String command = "";

    // --- Colours --------------------------------------------------------------
    public String nameColor = "AQUA";
    public String loreColor = "GRAY";
    public String priceColor = "";

    public ShopItem() {}

    public ShopItem(String itemId, int amount, String displayName, List<String> lore, long price, Currency currency) {
        // The default sell price is half the price, at least 1 for a priced item: 5 gives 2, 1
        // gives 1, and a free item (0) gets 0.
        this(itemId, amount, displayName, lore, price, price > 0L ? Math.max(1L, price / 2) : 0L, currency);
    }

    public ShopItem(String itemId, int amount, String displayName, List<String> lore, long price, long sellPrice, Currency currency) {
        this.itemId = itemId;
        this.amount = amount;
        this.displayName = displayName;
        this.lore = lore;
        this.price = price;
        this.sellPrice = sellPrice;
        this.currency = currency.id();
    }

    public Currency resolveCurrency() {
        return Currency.fromString(currency);
    }

    /**
     * Clamps amount to at least 1 and price to at least 0, and replaces nulls with empty values so
     * later code needs no null checks. As in the constructor, a price of 0 derives no sell price
     * here.
     */
    public void normalizePricing() {
        amount = Math.max(1, amount);
        price = Math.max(0L, price);
        // Action/command entries cannot be sold.
        if ((action != null && !action.isBlank()) || (command != null && !command.isBlank())) sellable = false;
        if (!sellable) {
            sellPrice = 0L;
        } else if (sellPrice <= 0L && price > 0L) {
            sellPrice = Math.max(1L, price / 2);
        }
        if (lore == null) lore = List.of();
        if (currency == null || currency.isBlank()) currency = Currency.POKECOINS.id();
        if (action == null) action = "";
        if (command == null) command = "";
        if (requiresFactionLine == null) requiresFactionLine = "";
        if (requiresRank == null) requiresRank = List.of();
        if (enchantment == null) enchantment = "";
        enchantLevel = Math.max(1, enchantLevel);
    }

    /** True if the item has a faction-line or rank requirement. */
    public boolean isLockable() {
        // Checks for null itself, so the answer holds even before normalizePricing has run.
        return (requiresFactionLine != null && !requiresFactionLine.isBlank())
            || (requiresRank != null && !requiresRank.isEmpty());
    }

    public boolean isAction() {
        return action != null && !action.isBlank();
    }
}
