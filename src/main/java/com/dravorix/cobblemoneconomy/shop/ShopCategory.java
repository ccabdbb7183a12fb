/*
 * Describes one shop tab: an id, a title with colour and bold styling, an icon item id (a chest by
 * default) and the ShopItem entries it lists, in order.
 */
package com.dravorix.cobblemoneconomy.shop;

import java.util.ArrayList;
import java.util.List;

public class ShopCategory {
    public String id;
    public String title;           // tab title
    public String iconItemId = "minecraft:chest";
    /** Colour of the title. */
    public String titleColor = "GOLD";
    /** Whether the title is bold. */
    public boolean titleBold = true;
    public List<ShopItem> items = new ArrayList<>();

    public ShopCategory() {}

    public ShopCategory(String id, String title, String iconItemId) {
        this.id = id; this.title = title; this.iconItemId = iconItemId;
    }
}
