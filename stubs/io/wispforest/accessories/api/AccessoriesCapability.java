// Stand-in for Accessories (io.wispforest.accessories.api.AccessoriesCapability): an entity's accessory slots. No
// entity in the host wears accessories, so there is none.
package io.wispforest.accessories.api;

import java.util.Map;

import net.minecraft.class_1309;

public interface AccessoriesCapability {
    static AccessoriesCapability get(class_1309 entity) {
        return null;
    }

    Map<String, AccessoriesContainer> getContainers();
}
