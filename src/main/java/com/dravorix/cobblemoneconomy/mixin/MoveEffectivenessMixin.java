package com.dravorix.cobblemoneconomy.mixin;

import com.dravorix.cobblemoneconomy.client.battle.TypeChart;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.Targetable;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection;

import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the type effectiveness multiplier on each move tile the player can
 * pick.
 *
 * <p>Injecting at the tail of {@code MoveTile.render} draws into the same
 * context after the base render, so the text layers over the tile.
 *
 * <p>The defender is read off the tile's {@code targetList}, ie who the move
 * will actually hit.
 *
 * <p>Every failure path returns silently: a broken overlay is acceptable; a
 * crash inside Cobblemon's own battle GUI is not.
 */
@Mixin(BattleMoveSelection.MoveTile.class)
public abstract class MoveEffectivenessMixin {

    /**
     * With require = 0, the tiles stay plain instead of failing to load if render changes shape.
     */
    @Inject(method = "render", at = @At("TAIL"), require = 0)
    private void conquest$drawEffectiveness(class_332 context, int mouseX, int mouseY,
                                            float delta, CallbackInfo ci) {
        try {
            BattleMoveSelection.MoveTile tile = (BattleMoveSelection.MoveTile) (Object) this;

            if (tile.getMoveTemplate() == null || tile.getMoveTemplate().getPower() <= 0.0) return; // status moves have no multiplier

            String moveType = tile.getElementalType() == null
                    ? null : tile.getElementalType().getName();
            if (moveType == null) return;

            ClientBattlePokemon target = firstTarget(tile);
            if (target == null || target.getSpecies() == null) return;

            String primary = typeName(target.getSpecies().getPrimaryType());
            String secondary = typeName(target.getSpecies().getSecondaryType());
            if (primary == null) return;

            double multiplier = TypeChart.against(moveType, primary, secondary);
            if (multiplier == 1.0) return; // a plain hit is not worth drawing

            String label = TypeChart.format(multiplier);

            class_310 mc = class_310.method_1551();
            if (mc == null || mc.field_1772 == null) return;

            // With the tile at x 10 and a 20-pixel label, x = 10 + 92 - 20 - 4 = 78, so the text
            // ends 4 pixels short of tile x + 92.
            int width = mc.field_1772.method_1727(label);
            // Flush against the top right of the tile.
            int x = Math.round(tile.getX()) + 92 - width - 4;
            int y = Math.round(tile.getY()) + 3;

            context.method_25303(mc.field_1772, label, x, y, colourFor(multiplier));
        } catch (Throwable ignored) {
            // Missing type data or shifted internals skip the overlay
            // rather than crash the battle.
        }
    }

    /** The first live Pokemon a move actually picks — null if none can be read. */
    private static ClientBattlePokemon firstTarget(BattleMoveSelection.MoveTile tile) {
        try {
            for (Targetable t : tile.getTargetList()) {
                // The cast through Object lets instanceof compile whatever the static relation
                // between the two types. Targets of any other kind are skipped.
                if ((Object) t instanceof ActiveClientBattlePokemon active) {
                    ClientBattlePokemon p = active.getBattlePokemon();
                    // A target with no battle Pokemon falls through to the next one.
                    if (p != null) return p;
                }
            }
        } catch (Throwable ignored) {}
        return null;
    }

    /** A type's lowercase name, or null if it cannot be read. */
    private static String typeName(ElementalType type) {
        try {
            // Locale.ROOT keeps the lowercase form independent of the default locale (eg Turkish
            // dotted i), so a type always yields the same string.
            return type == null ? null : type.getName().toLowerCase(Locale.ROOT);
        } catch (Throwable t) {
            return null;
        }
    }

    /** 0 is reachable and reads as a hard block, never a plain hit. */
    private static int colourFor(double multiplier) {
        // Order matters: 0 must be tested before < 0.5, or an immunity would draw red. 0.25 draws
        // red, 0.5 pale red, 1.5 pale green, 2 and 4 green.
        if (multiplier == 0.0) return 0xFF7F7F7F;
        if (multiplier >= 2.0) return 0xFF55FF55;
        if (multiplier > 1.0)  return 0xFFAAFFAA;
        if (multiplier < 0.5)  return 0xFFFF5555;
        if (multiplier < 1.0)  return 0xFFFFAAAA;
        // Reached only for exactly 1.0, which render never draws, or NaN, since every comparison
        // above is false for it.
        return 0xFFD0D0D0;
    }
}
