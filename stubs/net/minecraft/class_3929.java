// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.screen.ingame.HandledScreens): the screen bound to each
// menu type, and opening it when the server opens such a menu.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_3929 {
    private static final Map<class_3917<?>, class_3930<?, ?>> PROVIDERS = new HashMap<>();

    private class_3929() {
    }

    /** register */
    public static <M extends class_1703, U extends class_437> void method_17542(class_3917<? extends M> type, class_3930<M, U> provider) {
        if (PROVIDERS.put(type, provider) != null) throw new IllegalStateException("Duplicate registration for " + type);
    }

    /**
     * open: the client builds its own copy of the menu from the type (same sync id) and shows the bound screen with
     * the title; false when no screen is bound to the type.
     */
    @SuppressWarnings("unchecked")
    public static <M extends class_1703> boolean open(class_3917<M> type, class_310 client, int syncId, class_2561 title) {
        class_3930<M, ?> provider = (class_3930<M, ?>) PROVIDERS.get(type);
        if (provider == null) return false;
        class_1661 inventory = client.field_1724.method_31548();
        client.method_1507(provider.create(type.create(syncId, inventory), inventory, title));
        return true;
    }

    /** Provider */
    public interface class_3930<T extends class_1703, U extends class_437> {
        U create(T handler, class_1661 inventory, class_2561 title);
    }
}
