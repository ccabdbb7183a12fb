// Stand-in for Minecraft 1.21.1 (net.minecraft.entity.EntityType): a kind of entity, also a type filter.
package net.minecraft;

public final class class_1299<T extends class_1297> {
    /** TEXT_DISPLAY */
    public static final class_1299<class_8113.class_8123> field_42457 = new class_1299<>("Text Display", class_8113.class_8123.class);

    /** ARMOR_STAND */
    public static final class_1299<class_1531> field_6131 = new class_1299<>("Armor Stand", class_1531.class);

    final String name;
    final Class<T> entityClass;

    public class_1299(String name, Class<T> entityClass) {
        this.name = name;
        this.entityClass = entityClass;
    }
}
