// Stand-in for Minecraft 1.21.1 (net.minecraft.text.HoverEvent).
package net.minecraft;

public final class class_2568 {
    public final class_5247<?> action;
    public final Object value;

    public <T> class_2568(class_5247<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    /** HoverEvent.Action */
    public static final class class_5247<T> {
        /**
         * Only show_text exists here; the game also has item and entity hover actions.
         */
        public static final class_5247<class_2561> field_24342 = new class_5247<>("show_text");

        public final String id;

        private class_5247(String id) { this.id = id; }
    }
}
