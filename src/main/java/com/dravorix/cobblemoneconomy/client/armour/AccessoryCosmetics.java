package com.dravorix.cobblemoneconomy.client.armour;

import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;
import io.wispforest.accessories.impl.ExpandedSimpleContainer;

import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1309;
import net.minecraft.class_1738;
import net.minecraft.class_1799;

/**
 * Client-side reader of cosmetic overrides from the Accessories mod.
 *
 * <p>Accessories is optional; {@link #available()} gates it and the Accessories
 * classes are only touched once it is confirmed present.
 */
public final class AccessoryCosmetics {

    /**
     * Null until the first available() call, then caches the loader's answer so the mod lookup
     * runs once.
     */
    private static Boolean present;

    private AccessoryCosmetics() {
    }

    public static boolean available() {
        if (present == null) {
            present = FabricLoader.getInstance().isModLoaded("accessories");
        }
        return present;
    }

    /** Accessories slot name for an armour type, or null for any other type. */
    public static String slotFor(class_1738.class_8051 slot) {
        // A switch on a null enum throws, so null must return here first.
        if (slot == null) return null;
        return switch (slot) {
            case field_41934 -> "cosmetic_head";
            case field_41935 -> "cosmetic_chest";
            case field_41936 -> "cosmetic_legs";
            case field_41937 -> "cosmetic_feet";
            default -> null;
        };
    }

    /**
     * The cosmetic accessory worn in the given armour slot, or an empty stack if
     * Accessories is absent, nothing is equipped, or the lookup fails.
     */
    public static class_1799 inSlot(class_1309 wearer, class_1738.class_8051 slot) {
        // available() is checked before anything else, so the Accessories classes are never
        // touched when the mod is absent.
        if (!available() || wearer == null) return class_1799.field_8037;
        String accessorySlot = slotFor(slot);
        if (accessorySlot == null) return class_1799.field_8037;
        try {
            AccessoriesCapability capability = AccessoriesCapability.get(wearer);
            if (capability == null) return class_1799.field_8037;
            Map<String, AccessoriesContainer> containers = capability.getContainers();
            if (containers == null) return class_1799.field_8037;
            AccessoriesContainer container = containers.get(accessorySlot);
            if (container == null) return class_1799.field_8037;
            ExpandedSimpleContainer stacks = container.getAccessories();
            // Only the first stack of the container is read. Any further stacks in the same
            // cosmetic slot are ignored.
            if (stacks == null || stacks.method_5439() == 0) return class_1799.field_8037;
            class_1799 stack = stacks.method_5438(0);
            return stack == null ? class_1799.field_8037 : stack;
        } catch (Throwable t) {
            return class_1799.field_8037;
        }
    }
}
