// Stand-in for Accessories (io.wispforest.accessories.api.AccessoriesCapability): a living entity's accessory slots,
// one container of one stack for each slot type the mod reads (the cosmetic armour slots).
package io.wispforest.accessories.api;

import io.wispforest.accessories.impl.ExpandedSimpleContainer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1309;

public final class AccessoriesCapability {
    private static final Map<class_1309, AccessoriesCapability> OF = new WeakHashMap<>();

    private final Map<String, AccessoriesContainer> containers = new LinkedHashMap<>();

    private AccessoriesCapability() {
        for (String slot : new String[] {"cosmetic_head", "cosmetic_chest", "cosmetic_legs", "cosmetic_feet"}) {
            ExpandedSimpleContainer stacks = new ExpandedSimpleContainer(1);
            containers.put(slot, () -> stacks);
        }
    }

    /** The entity's slots, made empty the first time they are asked for. */
    public static synchronized AccessoriesCapability get(class_1309 entity) {
        return OF.computeIfAbsent(entity, e -> new AccessoriesCapability());
    }

    public Map<String, AccessoriesContainer> getContainers() {
        return containers;
    }
}
