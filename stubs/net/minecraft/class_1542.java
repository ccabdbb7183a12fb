// Stand-in for Minecraft 1.21.1 (net.minecraft.entity.ItemEntity): a dropped stack lying in the world.
package net.minecraft;

public class class_1542 extends class_1297 {
    private final class_1799 stack;
    private int age;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(new class_1299<>("Item", class_1542.class), world);
        this.stack = stack;
        method_5808(x, y, z, 0, 0);
    }

    /** tick: the item ages and goes at 6000 ticks, the lifetime ItemEntityDespawnMixin changes. */
    public void method_5773() {
        if (++age >= 6000) method_31472();
    }

    /** getStack */
    public class_1799 method_6983() { return stack; }

    @Override
    public class_2561 method_5477() {
        return method_16914() ? super.method_5477() : stack.method_7964();
    }
}
