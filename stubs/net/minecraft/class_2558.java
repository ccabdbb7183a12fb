// Stand-in for Minecraft 1.21.1 (net.minecraft.text.ClickEvent).
package net.minecraft;

public record class_2558(class_2558.class_2559 action, String value) {

    /** ClickEvent.Action */
    public enum class_2559 {
        /**
         * Only three of the game's click actions exist here.
         */
        field_11749("open_url"), field_11750("run_command"), field_11745("suggest_command");

        public final String id;

        class_2559(String id) { this.id = id; }
    }
}
