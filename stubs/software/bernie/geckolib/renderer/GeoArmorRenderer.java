// Stand-in for GeckoLib (software.bernie.geckolib.renderer.GeoArmorRenderer): the armour model drawn from a GeoModel.
package software.bernie.geckolib.renderer;

import net.minecraft.class_1309;
import net.minecraft.class_572;

import software.bernie.geckolib.model.GeoModel;

public class GeoArmorRenderer<T> extends class_572<class_1309> {
    /**
     * The model is stored, but this renderer draws nothing, unlike GeckoLib's.
     */
    private final GeoModel<T> model;

    public GeoArmorRenderer(GeoModel<T> model) {
        this.model = model;
    }
}
