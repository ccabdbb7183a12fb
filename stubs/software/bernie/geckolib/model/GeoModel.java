// Stand-in for GeckoLib (software.bernie.geckolib.model.GeoModel): names an animatable's geometry, texture and
// animation files.
package software.bernie.geckolib.model;

import net.minecraft.class_2960;

/**
 * Only the three resource lookups are present; GeckoLib's GeoModel also bakes and animates the
 * model.
 */
public abstract class GeoModel<T> {
    public abstract class_2960 getModelResource(T animatable);

    public abstract class_2960 getTextureResource(T animatable);

    public abstract class_2960 getAnimationResource(T animatable);
}
