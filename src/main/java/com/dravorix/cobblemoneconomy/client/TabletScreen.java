/*
 * Draws a tablet texture whose inner rectangle shows either a scrollable menu of configured pages
 * grouped under category headings, or the wrapped text of one opened page. Data arrives through
 * receiveTabletOpen, which applies it straight to an open TabletScreen or parks it in a static
 * field for the next screen constructed. Drawing, click hit-testing, scroll limits and the
 * scrollbar all recompute the same layout from rows() or wrapped() with the shared scroll offset,
 * so their spacing must stay in step. openPage picks the mode; clicking a bar, clicking Back or
 * pressing Escape switches it, and each switch resets scroll to 0.
 */
package com.dravorix.cobblemoneconomy.client;

import com.dravorix.cobblemoneconomy.tablet.TabletConfig;
import com.dravorix.cobblemoneconomy.tablet.TabletPage;
import com.dravorix.cobblemoneconomy.tablet.TabletScreenHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_5481;

public class TabletScreen extends ScaledHandledScreen<TabletScreenHandler> {
    private static final class_2960 TEXTURE = class_2960.method_60655("conquestadditions", "textures/gui/tablet.png");

    private static final int WINDOW_WIDTH = 720;
    private static final int WINDOW_HEIGHT = 480;

    // Paper rectangle inside the tablet texture.
    private static final int SCREEN_X1 = 39;
    private static final int SCREEN_Y1 = 57;
    private static final int SCREEN_X2 = 679;
    private static final int SCREEN_Y2 = 443;

    private static final int PAD = 12;
    /**
     * The content area is the paper rectangle inset by PAD on each side: x from 51, y from 69, 616
     * wide and 362 high in window coordinates.
     */
    private static final int CONTENT_X = SCREEN_X1 + PAD;
    private static final int CONTENT_Y = SCREEN_Y1 + PAD;
    private static final int CONTENT_W = SCREEN_X2 - SCREEN_X1 - PAD * 2;
    private static final int CONTENT_H = SCREEN_Y2 - SCREEN_Y1 - PAD * 2;

    private static final float TEXT = 1.8f;
    private static final int LINE = Math.round(10f * TEXT);
    private static final int HEADER_H = Math.round(30f * TEXT);
    private static final int BAR_H = Math.round(26f * TEXT);
    private static final int BAR_GAP = 7;
    private static final int CAT_H = Math.round(14f * TEXT);

    private static final int COLOR_BAR = 0x330E2C3A;
    private static final int COLOR_BAR_HOVER = 0x66081C26;
    private static final int COLOR_TITLE = 0xFFFFFFFF;
    private static final int COLOR_BODY = 0xFFEAF6FB;
    private static final int COLOR_SUMMARY = 0xFFB9DCEC;
    private static final int COLOR_HEADER = 0xFFFFFFFF;
    private static final int COLOR_CATEGORY = 0xFFFFE08A;
    private static final int COLOR_SCROLLBAR = 0x66FFFFFF;

    /**
     * Holds data that arrives before a screen exists; the constructor consumes it and clears it.
     */
    private static TabletConfig pendingData;
    /**
     * Starts as an empty TabletConfig so that drawing works before any data arrives.
     */
    private TabletConfig data = new TabletConfig();
    private TabletPage openPage;
    /**
     * Vertical pixel offset into the current view's content, kept between 0 and maxScroll() by the
     * scroll handler.
     */
    private int scroll;

    public TabletScreen(TabletScreenHandler handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        // The fixed window size matches the 720x480 texture, which is drawn in full.
        this.field_2792 = WINDOW_WIDTH;
        this.field_2779 = WINDOW_HEIGHT;
        // Pending data is applied only here; data that comes later is applied directly by
        // receiveTabletOpen.
        if (pendingData != null) {
            apply(pendingData);
            pendingData = null;
        }
    }

    public static void receiveTabletOpen(class_310 client, TabletConfig config) {
        // If a TabletScreen is already current, its data is replaced in place; otherwise the
        // config waits for the next constructor and overwrites any earlier pending config.
        if (client.field_1755 instanceof TabletScreen screen) {
            screen.apply(config);
        } else {
            pendingData = config;
        }
    }

    private void apply(TabletConfig config) {
        // A null config becomes an empty one, and scroll and openPage are reset so that no old
        // state carries over.
        this.data = config == null ? new TabletConfig() : config;
        this.scroll = 0;
        this.openPage = null;
        // The config's openPage names a page id to open directly, compared ignoring case; the
        // first match wins, and an unmatched id leaves the menu showing.
        if (data.openPage == null || data.openPage.isBlank()) return;
        for (TabletPage p : pages()) {
            if (data.openPage.equalsIgnoreCase(p.id)) {
                this.openPage = p;
                return;
            }
        }
    }

    private List<TabletPage> pages() {
        // A null page list counts as empty, so the menu then shows only its header.
        return data.pages == null ? List.of() : data.pages;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Move the vanilla inventory and title labels off-screen.
        this.field_25267 = -9999;
        this.field_25270 = -9999;
    }

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        context.method_25290(TEXTURE, this.field_2776, this.field_2800, 0.0f, 0.0f, WINDOW_WIDTH, WINDOW_HEIGHT, WINDOW_WIDTH, WINDOW_HEIGHT);
        if (openPage == null) {
            drawMenu(context, mouseX, mouseY);
        } else {
            drawPage(context, mouseX, mouseY);
        }
    }

    /**
     * A category row is inserted whenever a page's non-blank category differs from the last
     * heading emitted, and the page row follows it. For example, categories A, A, blank, A give
     * one heading A and four pages, because a blank category does not reset lastCategory;
     * categories A, B, A give three headings.
     */
    private List<Row> rows() {
        List<Row> out = new ArrayList<>();
        String lastCategory = null;
        for (TabletPage p : pages()) {
            String cat = p.category == null ? "" : p.category;
            if (!cat.isBlank() && !cat.equals(lastCategory)) {
                out.add(new Row(null, cat));
                lastCategory = cat;
            }
            out.add(new Row(p, null));
        }
        return out;
    }

    private void drawMenu(class_332 context, int mouseX, int mouseY) {
        int x = this.field_2776 + CONTENT_X;
        int top = this.field_2800 + CONTENT_Y;

        text(context, class_2561.method_43470(data.title == null ? "Trainer's Tablet" : data.title).method_27692(class_124.field_1067), x, top + 6, COLOR_HEADER);
        // This accent rule is one pixel high and sits just above the bottom of the header band.
        context.method_25294(x, top + HEADER_H - 4, x + CONTENT_W, top + HEADER_H - 3, 0xFFFFE08A);

        int viewTop = top + HEADER_H;
        int viewBottom = this.field_2800 + CONTENT_Y + CONTENT_H;
        // The clip covers the content width from below the header to the content bottom, with its
        // corners passed through toScreenX and toScreenY.
        context.method_44379(toScreenX(x), toScreenY(viewTop), toScreenX(x + CONTENT_W), toScreenY(viewBottom));
        // Rows start at viewTop shifted up by scroll; mouseClickedScaled and contentHeight repeat
        // this walk, so their increments must match.
        int y = viewTop - scroll;
        for (Row row : rows()) {
            if (row.page == null) {
                // Rows outside the view are not drawn but still advance y.
                if (y + CAT_H > viewTop && y < viewBottom) {
                    text(context, class_2561.method_43470(row.category).method_27692(class_124.field_1067), x + 2, y + 3, 0xFFFFE08A);
                }
                y += CAT_H;
                continue;
            }
            if (y + BAR_H > viewTop && y < viewBottom) {
                boolean hover = mouseIn(mouseX, mouseY, x, y, CONTENT_W, BAR_H);
                context.method_25294(x, y, x + CONTENT_W, y + BAR_H, hover ? COLOR_BAR_HOVER : COLOR_BAR);
                // A 3-pixel left stripe is coloured from the page's colour name.
                context.method_25294(x, y, x + 3, y + BAR_H, accent(row.page));
                // A title with no summary is centred: (47 - 18) / 2 = 14 pixels down. With a
                // summary, the title sits 5 pixels down and the summary 7 + 18 = 25 pixels down.
                text(context, colour(row.page.title), x + 12, y + (row.page.summary.isBlank() ? (BAR_H - LINE) / 2 : 5), COLOR_TITLE);
                if (!row.page.summary.isBlank()) {
                    text(context, colour(row.page.summary), x + 12, y + 7 + LINE, COLOR_SUMMARY);
                }
            }
            // Each page row takes 47 + 7 = 54 pixels and each heading takes 25.
            y += BAR_H + BAR_GAP;
        }
        context.method_44380();
        drawScrollbar(context, x, viewTop, viewBottom, contentHeight(), scroll);
    }

    private void drawPage(class_332 context, int mouseX, int mouseY) {
        int x = this.field_2776 + CONTENT_X;
        int top = this.field_2800 + CONTENT_Y;
        // The Back hit box is 97 by 24 pixels (54 times 1.8 rounded, and LINE + 6), the same box
        // the click handler tests.
        boolean backHover = mouseIn(mouseX, mouseY, x, top, Math.round(54f * TEXT), LINE + 6);
        text(context, class_2561.method_43470("< Back").method_27692(backHover ? class_124.field_1062 : class_124.field_1080), x, top + 5, backHover ? COLOR_CATEGORY : COLOR_SUMMARY);
        // The title starts 104 pixels to the right (58 times 1.8 rounded), past the Back label.
        text(context, colour(openPage.title).method_27661().method_27692(class_124.field_1067), x + Math.round(58f * TEXT), top + 5, COLOR_HEADER);
        context.method_25294(x, top + HEADER_H - 4, x + CONTENT_W, top + HEADER_H - 3, 0xFFFFE08A);

        int viewTop = top + HEADER_H;
        int viewBottom = this.field_2800 + CONTENT_Y + CONTENT_H;
        context.method_44379(toScreenX(x), toScreenY(viewTop), toScreenX(x + CONTENT_W), toScreenY(viewBottom));
        int y = viewTop - scroll;
        // Each wrapped line takes LINE pixels, and only lines overlapping the view are drawn.
        for (class_2561 line : wrapped()) {
            if (y + LINE > viewTop && y < viewBottom) {
                text(context, line, x + 2, y, COLOR_BODY);
            }
            y += LINE;
        }
        context.method_44380();
        drawScrollbar(context, x, viewTop, viewBottom, contentHeight(), scroll);
    }

    /**
     * Null or empty source lines become blank lines so that spacing is kept. Other lines are
     * colour-converted and split by the font at width 337, which is about 607 pixels when drawn at
     * 1.8, inside the 616-pixel content width.
     */
    private List<class_2561> wrapped() {
        List<class_2561> out = new ArrayList<>();
        if (openPage == null) return out;
        for (String raw : openPage.lines) {
            if (raw == null || raw.isEmpty()) {
                out.add(class_2561.method_43473());
                continue;
            }
            class_2561 t = colour(raw);
            for (class_5481 ordered : this.field_22793.method_1728(t, 337)) {
                // Each split piece is rebuilt as a plain literal through fromOrdered.
                out.add(class_2561.method_43470("").method_10852(fromOrdered(ordered)));
            }
        }
        return out;
    }

    // Flattens an ordered text into a plain literal; styles are dropped.
    private class_2561 fromOrdered(class_5481 ordered) {
        StringBuilder sb = new StringBuilder();
        ordered.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return class_2561.method_43470(sb.toString());
    }

    /**
     * Gives the total pixel height of the current view, using the same per-row heights as the
     * drawing code; it rebuilds the rows or the wrapping on every call.
     */
    private int contentHeight() {
        if (openPage != null) {
            return wrapped().size() * LINE;
        }
        int h = 0;
        for (Row row : rows()) {
            h += row.page == null ? CAT_H : BAR_H + BAR_GAP;
        }
        return h;
    }

    private int maxScroll() {
        // The visible height is 362 - 54 = 308. For example, six pages and one heading are 6 * 54
        // + 25 = 349 tall, which gives a maximum scroll of 41.
        return Math.max(0, contentHeight() - (CONTENT_H - HEADER_H));
    }

    private void drawScrollbar(class_332 context, int x, int top, int bottom, int content, int offset) {
        int view = bottom - top;
        // No scrollbar is drawn when everything fits.
        if (content <= view) return;
        int trackX = x + CONTENT_W - 3;
        // The knob length is view squared over content, with a minimum of 16; for view 308 and
        // content 616 it is 154, which leaves 154 pixels of travel.
        int knob = Math.max(16, (int) ((long) view * view / content));
        int travel = view - knob;
        // The knob position maps offset as a fraction of maxScroll onto the travel, so at full
        // scroll the knob touches the bottom.
        int pos = maxScroll() == 0 ? 0 : (int) ((long) travel * offset / maxScroll());
        context.method_25294(trackX, top + pos, trackX + 3, top + pos + knob, COLOR_SCROLLBAR);
    }

    private void text(class_332 context, class_2561 value, int x, int y, int colour) {
        // Drawing through a pushed matrix scaled by TEXT means x and y stay unscaled positions
        // while the glyphs appear 1.8 times larger.
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0f);
        context.method_51448().method_22905(TEXT, TEXT, 1.0f);
        context.method_51439(this.field_22793, value, 0, 0, colour, false);
        context.method_51448().method_22909();
    }

    private boolean mouseIn(double mx, double my, int x, int y, int w, int h) {
        // This is a half-open test: the right and bottom edges count as outside.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private int accent(TabletPage page) {
        try {
            // The colour string is upper-cased and resolved with class_124.method_533. A result
            // with no colour value, or any runtime exception (including a null colour string),
            // falls back to 0xFF7FD4F0.
            class_124 f = class_124.method_533(page.colour.toUpperCase());
            if (f == null || f.method_532() == null) return 0xFF7FD4F0;
            // The 24-bit colour value is given full alpha.
            return 0xFF000000 | f.method_532();
        } catch (RuntimeException ignored) {
            return 0xFF7FD4F0;
        }
    }

    // Turns & colour codes into section-sign codes.
    private class_2561 colour(String raw) {
        // Only an & followed by a colour or format code becomes §; any other & stays literal.
        return class_2561.method_43470(raw == null ? "" : raw.replaceAll("&(?=[0-9a-fk-orA-FK-OR])", "§"));
    }

    @Override
    protected boolean mouseClickedScaled(double mouseX, double mouseY, int button) {
        int x = this.field_2776 + CONTENT_X;
        int top = this.field_2800 + CONTENT_Y;
        // In page mode only the Back box reacts; clicks elsewhere go to the parent handler.
        if (openPage != null) {
            if (mouseIn(mouseX, mouseY, x, top, Math.round(54f * TEXT), LINE + 6)) {
                openPage = null;
                scroll = 0;
                click();
                return true;
            }
            return super.mouseClickedScaled(mouseX, mouseY, button);
        }
        int viewTop = top + HEADER_H;
        int viewBottom = this.field_2800 + CONTENT_Y + CONTENT_H;
        // This repeats drawMenu's row walk with the same offsets so that a click hits the bar
        // drawn under it; bars scrolled out of view cannot be clicked.
        int y = viewTop - scroll;
        for (Row row : rows()) {
            if (row.page == null) {
                y += CAT_H;
                continue;
            }
            if (y + BAR_H > viewTop && y < viewBottom && mouseIn(mouseX, mouseY, x, y, CONTENT_W, BAR_H)) {
                openPage = row.page;
                scroll = 0;
                click();
                return true;
            }
            y += BAR_H + BAR_GAP;
        }
        return super.mouseClickedScaled(mouseX, mouseY, button);
    }

    @Override
    protected boolean mouseScrolledScaled(double mouseX, double mouseY, double h, double v) {
        // Each scroll unit moves 18 pixels, and positive v moves toward the top; for example, v
        // 0.5 truncates to 9, and the result is clamped to 0..maxScroll().
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) (v * 18.0)));
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape returns from an open page to the menu instead of closing.
        if (keyCode == 256 && openPage != null) {
            openPage = null;
            scroll = 0;
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    private void click() {
        // The sound plays only when the client and its sound manager are both non-null.
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.method_1483() != null) {
            mc.method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f));
        }
    }

    /**
     * A row is either a page (category null) or a heading (page null), and the code tells them
     * apart by checking page == null.
     */
    private record Row(TabletPage page, String category) {}
}
