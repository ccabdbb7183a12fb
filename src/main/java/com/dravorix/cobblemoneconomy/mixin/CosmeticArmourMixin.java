/*
 * Replaces the armour stack that GeckoLib passes to its armour-piece renderer, before any drawing
 * happens, so the cosmetic choice decides what shows in each slot. One static handler passes the
 * entity, slot and original stack to the client-side cosmetic lookup and returns whatever that
 * lookup answers.
 */
package com.dravorix.cobblemoneconomy.mixin;

import com.dravorix.cobblemoneconomy.client.armour.CosmeticArmourClient;

import java.util.function.BiConsumer;

import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_572;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import software.bernie.geckolib.util.InternalUtil;

/**
 * Swaps the stack GeckoLib is about to draw in an armour slot for whatever
 * {@link CosmeticArmourClient#display} says should be shown there.
 */
@Mixin(InternalUtil.class)
public abstract class CosmeticArmourMixin {

    /**
     * Ordinal 0 picks the target method's only item-stack argument. With require = 0, loading
     * still succeeds if no injection point is found, and armour then renders unchanged.
     */
    @ModifyVariable(
            method = "tryRenderGeoArmorPiece",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0,
            require = 0
    )
    private static class_1799 conquest$cosmeticStack(
            class_1799 stack, class_4587 poseStack, class_4597 bufferSource,
            class_1309 entity, class_1799 stackAgain, class_1304 slot,
            class_572<?> parentModel, class_572<?> baseModel, float partialTick, int packedLight,
            float netHeadYaw, float headPitch, float limbSwing, float limbSwingAmount, float ageInTicks,
            BiConsumer<?, ?> callback) {
        // The returned stack takes the argument's place for the rest of the render call. The cast
        // through Object is there only to satisfy the lookup's parameter type.
        return CosmeticArmourClient.display((class_1297) (Object) entity, slot, stack);
    }
}
