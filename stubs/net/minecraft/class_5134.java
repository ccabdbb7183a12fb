// Stand-in for Minecraft 1.21.1 (net.minecraft.entity.attribute.EntityAttributes): the attributes the mod changes, by id.
package net.minecraft;

public final class class_5134 {
    /** MOVEMENT_SPEED */ public static final class_6880<String> field_23719 = new class_6880.class_6883<>(null, "minecraft:generic.movement_speed");

    private class_5134() {
    }
}
