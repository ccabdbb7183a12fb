package com.dravorix.cobblemoneconomy.client.armour;

import com.dravorix.cobblemoneconomy.faction.armour.FactionArmourItem;
import com.dravorix.cobblemoneconomy.faction.armour.FactionArmourRendererHook;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_572;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

/**
 * Client entry for faction armour: binds every {@link FactionArmourItem} to the
 * shared GeckoLib geometry/animation renderer.
 */
public final class FactionArmourClient {

    private FactionArmourClient() {
    }

    public static void init() {
        // Each call of the hook's callback builds a new provider. A renderer is shared only by the
        // requests made through that one provider.
        FactionArmourRendererHook.install((item, consumer) -> consumer.accept(new GeoRenderProvider() {
            private GeoArmorRenderer<?> renderer;

            @Override
            public <T extends class_1309> class_572<?> getGeoArmorRenderer(
                    T livingEntity, class_1799 itemStack, class_1304 slot, class_572<T> original) {
                // Generic id-driven renderer: geometry/texture/animation are resolved
                // from the armour's faction id + tier, so all pieces share one.
                if (this.renderer == null) {
                    // Built lazily on the first render request, not when init() runs.
                    this.renderer = new GeoArmorRenderer<>(new FactionArmourModel());
                }
                return this.renderer;
            }
        }));
    }
}
