// Stand-in for Minecraft 1.21.1 (net.minecraft.text.MutableText): the one Text implementation.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String content;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String content) {
        // Null content becomes an empty string, and content is only literal text.
        this.content = content == null ? "" : content;
    }

    @Override public String content() { return content; }
    @Override public List<class_2561> siblings() { return siblings; }
    @Override public class_2583 method_10866() { return style; }

    /** append */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** setStyle */
    public class_5250 method_10862(class_2583 style) {
        // Null becomes the empty style here; the game stores whatever it is given.
        this.style = style == null ? class_2583.field_24360 : style;
        return this;
    }

    /** styled */
    public class_5250 method_27694(UnaryOperator<class_2583> op) {
        return method_10862(op.apply(style));
    }

    /** formatted */
    public class_5250 method_27692(class_124 formatting) {
        return method_10862(style.method_27706(formatting));
    }

    /** formatted */
    public class_5250 method_27695(class_124... formattings) {
        for (class_124 f : formattings) method_27692(f);
        return this;
    }

    @Override
    public String toString() {
        return getString();
    }
}
