// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.DrawContext): records each draw as one line, at its
// position on the window (after the pose stack), for the host to print. Draws wholly off the window are dropped.
// A texture whose file is not among the mods' assets on the class path says MISSING, one of another size says so.
package net.minecraft;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class class_332 {
    /** What was drawn, in order. */
    public final List<String> drawn = new ArrayList<>();
    private final class_4587 matrices = new class_4587(drawn);
    private final class_1041 window = class_310.method_1551().method_22683();

    /** getMatrices */
    public class_4587 method_51448() { return matrices; }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        rect("fill", Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), hex(color));
    }

    /** drawBorder */
    public void method_49601(int x, int y, int width, int height, int color) {
        rect("border", x, y, width, height, hex(color));
    }

    /** drawTexture: the region (u, v, width, height) of a texture of textureWidth x textureHeight. */
    public void method_25290(class_2960 id, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        String region = u != 0 || v != 0 || width != textureWidth || height != textureHeight
                ? " from " + (int) u + "," + (int) v + " of " + textureWidth + "x" + textureHeight : "";
        rect("texture", x, y, width, height, id + region + fileCheck(id, textureWidth, textureHeight));
    }

    /** drawCenteredTextWithShadow */
    public void method_25300(class_327 tr, String text, int centerX, int y, int color) {
        text(tr, text, class_2583.field_24360, centerX - tr.method_1727(text) / 2, y, color);
    }

    /** drawCenteredTextWithShadow */
    public void method_27534(class_327 tr, class_2561 text, int centerX, int y, int color) {
        text(tr, text.getString(), text.method_10866(), centerX - tr.method_1727(text.getString()) / 2, y, color);
    }

    /** drawTextWithShadow */
    public int method_25303(class_327 tr, String text, int x, int y, int color) {
        return text(tr, text, class_2583.field_24360, x, y, color);
    }

    /** drawTextWithShadow */
    public int method_27535(class_327 tr, class_2561 text, int x, int y, int color) {
        return text(tr, text.getString(), text.method_10866(), x, y, color);
    }

    /** drawText */
    public int method_51439(class_327 tr, class_2561 text, int x, int y, int color, boolean shadow) {
        // The shadow flag is ignored here; the game draws a darker, offset copy under the text
        // when it is set.
        return text(tr, text.getString(), text.method_10866(), x, y, color);
    }

    /** enableScissor */
    public void method_44379(int x1, int y1, int x2, int y2) {
    }

    /** disableScissor */
    public void method_44380() {
    }

    /** drawItem */
    public void method_51427(class_1799 stack, int x, int y) {
        if (stack.method_7960()) return;
        rect("item", x, y, 16, 16, class_7923.field_41178.method_10221(stack.method_7909()) + " x" + stack.method_7947()
                + " \"" + stack.method_7964().getString() + "\"");
    }

    /** drawItem */
    public void method_51428(class_1799 stack, int x, int y, int seed) {
        method_51427(stack, x, y);
    }

    /** drawTooltip */
    public void method_51434(class_327 tr, List<class_2561> lines, int x, int y) {
        List<String> quoted = new ArrayList<>();
        for (class_2561 line : lines) quoted.add("\"" + class_327.plain(line.getString()) + "\""
                + (line.method_10866().color != null ? " " + hex(0xFF000000 | line.method_10866().color.rgb) : ""));
        // Recorded at the given point; the game shifts the tooltip 12 px right of and up from that
        // point and keeps it on the screen.
        float[] p = matrices.apply(x, y);
        drawn.add("tooltip " + Math.round(p[0]) + "," + Math.round(p[1]) + " " + String.join(" | ", quoted));
    }

    /** drawItemTooltip: the stack's name, then its lore. */
    public void method_51446(class_327 tr, class_1799 stack, int x, int y) {
        // Only the name and lore here; the game's item tooltip also lists other lines, such as
        // enchantments and attributes.
        List<class_2561> lines = new ArrayList<>(List.of(stack.method_7964()));
        class_9290 lore = stack.method_57824(class_9334.field_49632);
        if (lore != null) lines.addAll(lore.lines());
        method_51434(tr, lines, x, y);
    }

    /** The text's own colour wins over the given one; an alpha of 0-3 means opaque, as in the game. */
    private int text(class_327 tr, String text, class_2583 style, int x, int y, int color) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (style.color != null) color = color & 0xFF000000 | style.color.rgb;
        int width = tr.method_1727(text);
        float[] p = matrices.apply(x, y);
        if (width > 0 && onWindow(p, width, 9)) drawn.add("text " + Math.round(p[0]) + "," + Math.round(p[1]) + " " + hex(color)
                + " \"" + class_327.plain(text) + "\"");
        return x + width;
    }

    private void rect(String kind, int x, int y, int width, int height, String what) {
        float[] p = matrices.apply(x, y);
        if (onWindow(p, width, height)) drawn.add(kind + " " + Math.round(p[0]) + "," + Math.round(p[1]) + " "
                + Math.round(width * p[2]) + "x" + Math.round(height * p[3]) + " " + what);
    }

    private boolean onWindow(float[] p, int width, int height) {
        return p[0] < window.method_4486() && p[1] < window.method_4502() && p[0] + width * p[2] > 0 && p[1] + height * p[3] > 0;
    }

    private static String hex(int color) {
        return String.format("#%08X", color);
    }

    /** Vanilla textures ship with the game; a mod's must be in its assets on the class path, at the drawn size. */
    private static String fileCheck(class_2960 id, int width, int height) {
        if (id.method_12836().equals("minecraft")) return "";
        try (InputStream in = class_332.class.getResourceAsStream("/assets/" + id.method_12836() + "/" + id.method_12832())) {
            if (in == null) return " MISSING";
            byte[] head = in.readNBytes(24);
            int w = (head[16] & 0xFF) << 24 | (head[17] & 0xFF) << 16 | (head[18] & 0xFF) << 8 | head[19] & 0xFF;
            int h = (head[20] & 0xFF) << 24 | (head[21] & 0xFF) << 16 | (head[22] & 0xFF) << 8 | head[23] & 0xFF;
            return w == width && h == height ? "" : " (file is " + w + "x" + h + ")";
        } catch (Exception e) {
            return " UNREADABLE";
        }
    }
}
