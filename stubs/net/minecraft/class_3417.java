// Stand-in for Minecraft 1.21.1 (net.minecraft.sound.SoundEvents): the sounds the mod plays.
package net.minecraft;

public final class class_3417 {
    /** ENTITY_PLAYER_LEVELUP */
    public static final class_3414 field_14709 = class_7923.field_41172.method_10223(class_2960.method_60654("entity.player.levelup"));
    /** BLOCK_NOTE_BLOCK_PLING */
    public static final class_6880.class_6883<class_3414> field_14725 = reference("block.note_block.pling");
    /** UI_BUTTON_CLICK */
    public static final class_6880.class_6883<class_3414> field_15015 = reference("ui.button.click");

    private class_3417() {
    }

    private static class_6880.class_6883<class_3414> reference(String id) {
        class_2960 key = class_2960.method_60654(id);
        return new class_6880.class_6883<>(null, class_7923.field_41172.method_10223(key));
    }
}
