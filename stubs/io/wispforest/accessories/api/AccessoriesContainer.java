// Stand-in for Accessories (io.wispforest.accessories.api.AccessoriesContainer): one accessory slot type's stacks.
package io.wispforest.accessories.api;

import io.wispforest.accessories.impl.ExpandedSimpleContainer;

public interface AccessoriesContainer {
    ExpandedSimpleContainer getAccessories();
}
