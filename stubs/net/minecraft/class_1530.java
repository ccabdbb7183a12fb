// Stand-in for Minecraft 1.21.1 (net.minecraft.entity.decoration.AbstractDecorationEntity).
package net.minecraft;

public abstract class class_1530 extends class_1297 {
    protected class_1530(class_1299<?> type, class_1937 world) {
        super(type, world);
    }
}
