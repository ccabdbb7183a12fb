/*
 * Holds one tablet page as public fields, filled directly or through the full constructor.
 * normalize() swaps nulls for defaults, and isValid() then accepts the page only when its title
 * has text.
 */
package com.dravorix.cobblemoneconomy.tablet;

import java.util.ArrayList;
import java.util.List;

/** One authored tablet page. */
public class TabletPage {
    public String id = "";
    public String title = "";
    /** Short teaser text for the page. */
    public String summary = "";
    public List<String> lines = new ArrayList<>();
    /** Formatting colour name. */
    public String colour = "AQUA";
    /** Grouping bucket. Empty = untagged. */
    public String category = "";

    public TabletPage() {}

    public TabletPage(String id, String title, String summary, String colour, String category, List<String> lines) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.colour = colour;
        this.category = category;
        // The list is copied, so later changes to the caller's list do not reach the page.
        this.lines = new ArrayList<>(lines);
    }

    /**
     * Call this before isValid(), which reads title directly and would throw if title were still
     * null.
     */
    public void normalize() {
        if (id == null) id = "";
        if (title == null) title = "";
        if (summary == null) summary = "";
        if (colour == null || colour.isBlank()) colour = "AQUA";
        if (category == null) category = "";
        if (lines == null) lines = new ArrayList<>();
    }

    public boolean isValid() {
        return !title.isBlank();
    }
}
