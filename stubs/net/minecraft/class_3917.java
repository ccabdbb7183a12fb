// Stand-in for Minecraft 1.21.1 (net.minecraft.screen.ScreenHandlerType): a kind of menu and how the client builds it.
package net.minecraft;

public final class class_3917<T extends class_1703> {
    /** GENERIC_9X3 */ public static final class_3917<class_1707> field_17326 = new class_3917<>(null, null);
    /** GENERIC_9X4 */ public static final class_3917<class_1707> field_18666 = new class_3917<>(null, null);
    /** GENERIC_9X6 */ public static final class_3917<class_1707> field_17327 = new class_3917<>(null, null);

    private final class_3918<T> factory;

    public class_3917(class_3918<T> factory, Object featureSet) {
        this.factory = factory;
    }

    /** The client's copy of the menu. */
    public T create(int syncId, class_1661 playerInventory) {
        // The generic types above hold no factory here; the game's build container menus with
        // their row counts.
        return factory.create(syncId, playerInventory);
    }

    /** ScreenHandlerType.Factory */
    public interface class_3918<T extends class_1703> {
        T create(int syncId, class_1661 playerInventory);
    }
}
