// Stand-in for Minecraft 1.21.1 (net.minecraft.item.SwordItem).
package net.minecraft;

public class class_1829 extends class_1792 {
    public class_1829(class_1832 material, class_1792.class_1793 settings) {
        super(settings.method_7895(material.method_8025()));
    }

    /** createAttributeModifiers: attributes are not simulated here. */
    public static Object method_57394(class_1832 material, int baseAttackDamage, float attackSpeed) {
        return null;
    }
}
