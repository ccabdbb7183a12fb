// Stand-in for GeckoLib (software.bernie.geckolib.animatable.GeoItem): an item with a GeckoLib model.
package software.bernie.geckolib.animatable;

import java.util.function.Consumer;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

/**
 * GeckoLib's GeoItem extends its GeoAnimatable; this one extends nothing.
 */
public interface GeoItem {

    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    void createGeoRenderer(Consumer<GeoRenderProvider> consumer);
}
