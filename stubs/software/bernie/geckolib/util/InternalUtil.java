// Stand-in for GeckoLib (software.bernie.geckolib.util.InternalUtil): draws a worn GeckoLib armour piece.
package software.bernie.geckolib.util;

import java.util.function.BiConsumer;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_572;

public final class InternalUtil {

    private InternalUtil() { }

    /** CosmeticArmourMixin's target; the host draws no models, so nothing is drawn. */
    public static boolean tryRenderGeoArmorPiece(class_4587 poseStack, class_4597 bufferSource, class_1309 entity,
            class_1799 stack, class_1304 slot, class_572<?> parentModel, class_572<?> baseModel, float partialTick,
            int packedLight, float netHeadYaw, float headPitch, float limbSwing, float limbSwingAmount, float ageInTicks,
            BiConsumer<?, ?> callback) {
        return false;
    }
}
