package com.dravorix.cobblemoneconomy.client.armour;

import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1738;
import net.minecraft.class_1799;

/**
 * Picks the armour stack to render for a worn piece: a cosmetic equipped in the
 * matching Accessories slot replaces the real armour. Any missing piece, absent
 * Accessories mod, or failed lookup falls straight through to the real armour.
 */
public final class CosmeticArmourClient {

    private CosmeticArmourClient() {
    }

    /**
     * The armour item {@code entity} should show in {@code slot}: a fresh stack of the
     * cosmetic's item if a cosmetic is equipped in the matching accessory slot,
     * otherwise just {@code real}. Never throws.
     */
    public static class_1799 display(class_1297 entity, class_1304 slot, class_1799 real) {
        try {
            // Non-living entities and null or empty stacks come back unchanged. A null real is
            // returned as null.
            if (!(entity instanceof class_1309 living) || real == null || real.method_7960()) {
                return real;
            }
            // Only armour whose own slot matches the slot being drawn is replaced. Otherwise a
            // piece could pick up the cosmetic meant for a different slot.
            if (!(real.method_7909() instanceof class_1738 armor) || armor.method_7685() != slot) {
                return real;
            }
            class_1799 cosmetic = AccessoryCosmetics.inSlot(living, armor.method_48398());
            if (cosmetic == null || cosmetic.method_7960()) {
                return real;
            }
            // Render the cosmetic item itself as a plain new stack of its item.
            return new class_1799(cosmetic.method_7909());
        } catch (Throwable t) {
            // Anything thrown while looking up the cosmetic falls back to the real piece.
            return real;
        }
    }
}
