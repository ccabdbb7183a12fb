// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.widget.TextFieldWidget): a one-line text box. When focused
// it takes typed characters at the cursor up to its maximum length, backspace and delete, the arrow keys, home and end.
package net.minecraft;

public class class_342 implements class_364, class_4068 {
    private final class_327 textRenderer;
    private final int x, y, width, height;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private boolean focused;
    private boolean drawsBackground = true;
    private int editableColor = 0xE0E0E0;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        this.textRenderer = textRenderer;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** setText */
    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = this.text.length();
    }

    /** getText */
    public String method_1882() { return text; }

    /** setMaxLength */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) method_1852(text);
    }

    /** setDrawsBackground */ public void method_1858(boolean draws) { drawsBackground = draws; }
    /** setEditableColor */ public void method_1868(int color) { editableColor = color; }
    /** setPlaceholder */ public void method_47404(class_2561 text) { placeholder = text; }
    @Override public void method_25365(boolean focused) { this.focused = focused; }
    @Override public boolean method_25370() { return focused; }

    /** A click inside puts the cursor at the character clicked. */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0 || mouseX < x || mouseX >= x + width || mouseY < y || mouseY >= y + height) return false;
        cursor = Math.min(text.length(), (int) ((mouseX - textX()) / class_327.GLYPH_WIDTH));
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!focused) return false;
        // Only these keys are handled here: there is no selection, no shift-select and no Ctrl
        // shortcuts such as copy and paste, which the game's text field supports.
        switch (keyCode) {
            case 259 -> { if (cursor > 0) text = text.substring(0, cursor - 1) + text.substring(cursor--); }
            case 261 -> { if (cursor < text.length()) text = text.substring(0, cursor) + text.substring(cursor + 1); }
            case 262 -> cursor = Math.min(text.length(), cursor + 1);
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = text.length();
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!focused || chr < ' ' || chr == '\u00a7' || chr == 127) return false;
        if (text.length() < maxLength) text = text.substring(0, cursor) + chr + text.substring(cursor++);
        return true;
    }

    /** render: the text, or the placeholder while empty and not focused (the box's sprite is not drawn here). */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        int textY = drawsBackground ? y + (height - 8) / 2 : y;
        // The whole text is drawn from the left edge with no cursor; the game's field trims the
        // text to the box, scrolls to keep the cursor in view and draws the cursor.
        if (!text.isEmpty()) context.method_25303(textRenderer, text, textX(), textY, editableColor);
        else if (placeholder != null && !focused) context.method_27535(textRenderer, placeholder, textX(), textY, editableColor);
    }

    private int textX() {
        return drawsBackground ? x + 4 : x;
    }
}
