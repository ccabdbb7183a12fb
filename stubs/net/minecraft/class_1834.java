// Stand-in for Minecraft 1.21.1 (net.minecraft.item.ToolMaterials).
package net.minecraft;

/**
 * Only netherite exists in this stub, while the game's enum also lists the other tool materials.
 */
public enum class_1834 implements class_1832 {
    /** NETHERITE */ field_22033(2031);

    private final int durability;

    class_1834(int durability) {
        this.durability = durability;
    }

    @Override
    public int method_8025() {
        return durability;
    }
}
