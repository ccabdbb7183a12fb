// Stand-in for Accessories (io.wispforest.accessories.impl.ExpandedSimpleContainer): the stacks of an accessory slot.
package io.wispforest.accessories.impl;

import net.minecraft.class_1277;

public class ExpandedSimpleContainer extends class_1277 {
    public ExpandedSimpleContainer(int size) {
        super(size);
    }
}
