// Stand-in for GeckoLib (software.bernie.geckolib.util.GeckoLibUtil): helpers for animatables.
package software.bernie.geckolib.util;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;

public final class GeckoLibUtil {

    private GeckoLibUtil() { }

    public static AnimatableInstanceCache createInstanceCache(GeoItem animatable) {
        // The animatable is ignored and an empty cache comes back, whereas GeckoLib picks a
        // singleton or an instanced cache for it.
        return new AnimatableInstanceCache();
    }
}
