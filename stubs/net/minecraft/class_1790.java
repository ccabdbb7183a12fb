// Stand-in for Minecraft 1.21.1 (net.minecraft.item.DecorationItem): only its kind matters to the mod.
package net.minecraft;

public class class_1790 extends class_1792 {
    public class_1790(class_1792.class_1793 settings) {
        super(settings);
    }
}
