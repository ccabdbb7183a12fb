// Stand-in for Minecraft 1.21.1 (net.minecraft.text.Style): an immutable text style.
package net.minecraft;

/**
 * Has no insertion or font, which the game's Style also carries.
 */
public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null, null, null);

    public final class_5251 color;
    public final Boolean bold, italic, underlined, strikethrough, obfuscated;
    public final class_2558 clickEvent;
    public final class_2568 hoverEvent;

    public class_2583(class_5251 color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                      Boolean obfuscated, class_2558 clickEvent, class_2568 hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    /** withColor */
    public class_2583 method_27703(class_5251 c) {
        return new class_2583(c, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    /** withColor */
    public class_2583 method_10977(class_124 f) {
        return method_27703(f == null ? null : class_5251.method_27718(f));
    }

    /** withItalic */
    public class_2583 method_10978(Boolean v) {
        return new class_2583(color, bold, v, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    /** withClickEvent */
    public class_2583 method_10958(class_2558 e) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, e, hoverEvent);
    }

    /** withHoverEvent */
    public class_2583 method_10949(class_2568 e) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, e);
    }

    /** withFormatting: a colour replaces the colour, a modifier is switched on, reset clears all. */
    public class_2583 method_27706(class_124 f) {
        if (f == class_124.field_1070) return field_24360;
        if (f.method_543()) return method_10977(f);
        return new class_2583(color,
                f == class_124.field_1067 ? Boolean.TRUE : bold,
                f == class_124.field_1056 ? Boolean.TRUE : italic,
                f == class_124.field_1073 ? Boolean.TRUE : underlined,
                f == class_124.field_1055 ? Boolean.TRUE : strikethrough,
                f == class_124.field_1051 ? Boolean.TRUE : obfuscated,
                clickEvent, hoverEvent);
    }
}
