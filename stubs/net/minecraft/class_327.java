// Stand-in for Minecraft 1.21.1 (net.minecraft.client.font.TextRenderer): every glyph is 6 px wide (5 + 1 spacing),
// and "§x" formatting codes take no room.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_327 {
    public static final int GLYPH_WIDTH = 6;

    /** getWidth */
    public int method_1727(String text) {
        return plain(text).length() * GLYPH_WIDTH;
    }

    /** wrapLines: breaks at spaces so each line fits the width; a word wider than that is split. */
    public List<class_5481> method_1728(class_2561 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        int perLine = Math.max(1, width / GLYPH_WIDTH);
        for (String para : plain(text.getString()).split("\n", -1)) {
            String rest = para;
            while (rest.length() > perLine) {
                int cut = rest.lastIndexOf(' ', perLine);
                lines.add(ordered(rest.substring(0, cut > 0 ? cut : perLine)));
                rest = rest.substring(cut > 0 ? cut + 1 : perLine);
            }
            lines.add(ordered(rest));
        }
        return lines;
    }

    /** The text as drawn: without its "§x" formatting codes. */
    public static String plain(String text) {
        return text.replaceAll("\u00a7.", "");
    }

    private static class_5481 ordered(String line) {
        return visitor -> {
            // Every character carries the empty style here; the game's wrapped lines keep the
            // source text's colours and formatting.
            for (int i = 0; i < line.length(); i++) if (!visitor.accept(i, class_2583.field_24360, line.charAt(i))) return false;
            return true;
        };
    }
}
