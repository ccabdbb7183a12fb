package com.dravorix.cobblemoneconomy.mixin;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.class_1542;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Replaces the vanilla 6000-tick item lifetime with the configured
 * {@code itemDespawnMinutes}; zero or less keeps the vanilla value.
 */
@Mixin(class_1542.class)
public abstract class ItemEntityDespawnMixin {

    @ModifyExpressionValue(
            method = "method_5773",
            at = @At(value = "CONSTANT", args = "intValue=6000"),
            require = 0
    )
    private int conquest$extendItemDespawn(int original) {
        int minutes = CobblemonEconomy.config().itemDespawnMinutes;
        if (minutes <= 0) return original;
        // At 20 ticks per second, 10 minutes gives 10 * 60 * 20 = 12000 ticks. Only values up to
        // 1,789,569 minutes fit in an int.
        return minutes * 60 * 20;
    }
}
