// Stand-in for Minecraft 1.21.1 (net.minecraft.text.Text): a literal text with a style and siblings.
package net.minecraft;

import com.mojang.brigadier.Message;

import java.util.List;

public interface class_2561 extends Message {

    /** The literal content of this node alone, without siblings. */
    String content();

    List<class_2561> siblings();

    /** getStyle */
    class_2583 method_10866();

    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder(content());
        for (class_2561 s : siblings()) sb.append(s.getString());
        return sb.toString();
    }

    /** Host: the text as a client shows it, each click or hover target after its text in angle brackets. */
    static String shown(class_2561 t) {
        StringBuilder sb = new StringBuilder(t.content());
        for (class_2561 s : t.siblings()) sb.append(shown(s));
        class_2583 st = t.method_10866();
        if (st.clickEvent != null) sb.append('<').append(st.clickEvent.action().id).append(' ').append(st.clickEvent.value()).append('>');
        if (st.hoverEvent != null && st.hoverEvent.value instanceof class_2561 h) sb.append("<hover ").append(h.getString()).append('>');
        return sb.toString();
    }

    /** copy */
    default class_5250 method_27661() {
        // Siblings are copied deeply here, while the game's copy puts the same sibling objects
        // into a new list.
        class_5250 copy = new class_5250(content());
        copy.method_10862(method_10866());
        for (class_2561 s : siblings()) copy.method_10852(s.method_27661());
        return copy;
    }

    /** literal */
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    /** empty */
    static class_5250 method_43473() {
        return new class_5250("");
    }
}
