package com.dravorix.cobblemoneconomy.faction.armour;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;

/**
 * Hook through which client code supplies the GeckoLib render provider for
 * {@link FactionArmourItem}. Until a supplier is installed, supplying is a no-op.
 */
public final class FactionArmourRendererHook {
    private FactionArmourRendererHook() {}

    /**
     * Volatile, so a supplier installed on one thread is seen by render calls on another.
     */
    private static volatile BiConsumer<FactionArmourItem, Consumer<GeoRenderProvider>> supplier;

    /**
     * Installs the function invoked when a {@link FactionArmourItem} needs its
     * renderer registered.
     */
    public static void install(BiConsumer<FactionArmourItem, Consumer<GeoRenderProvider>> impl) {
        // A later install replaces the earlier one, and installing null turns supplying back into
        // a no-op.
        supplier = impl;
    }

    /** Internal: deferred to the installed supplier, if any. */
    static void supply(FactionArmourItem item, Consumer<GeoRenderProvider> consumer) {
        // Read once into a local so the null check and the call use the same supplier, even if
        // install runs in between.
        BiConsumer<FactionArmourItem, Consumer<GeoRenderProvider>> impl = supplier;
        if (impl != null) impl.accept(item, consumer);
    }
}
