// Stand-in for GeckoLib (software.bernie.geckolib.animatable.client.GeoRenderProvider): supplies an item's renderers.
package software.bernie.geckolib.animatable.client;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_572;

public interface GeoRenderProvider {
    /** The armour model for the stack, or null for the vanilla one. */
    default <T extends class_1309> class_572<?> getGeoArmorRenderer(T livingEntity, class_1799 itemStack, class_1304 slot, class_572<T> original) {
        return null;
    }
}
