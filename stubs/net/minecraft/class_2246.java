// Stand-in for Minecraft 1.21.1 (net.minecraft.block.Blocks): the blocks the mod names and those of the flat world.
package net.minecraft;

/**
 * Only these blocks exist here, and none is put in a registry, whereas the game's Blocks registers
 * every vanilla block when the class loads.
 */
public final class class_2246 {
    static final class_2248 AIR = new class_2248("air");
    static final class_2248 BEDROCK = new class_2248("bedrock");
    static final class_2248 STONE = new class_2248("stone");
    static final class_2248 DIRT = new class_2248("dirt");
    static final class_2248 GRASS_BLOCK = new class_2248("grass_block");
    /** MAGMA_BLOCK */ public static final class_2248 field_10092 = new class_2248("magma_block");
    /** CACTUS */ public static final class_2248 field_10029 = new class_2248("cactus");
    /** POINTED_DRIPSTONE */ public static final class_2248 field_27879 = new class_2248("pointed_dripstone");
    /** FIRE */ public static final class_2248 field_10036 = new class_2248("fire");
    /** SOUL_FIRE */ public static final class_2248 field_22089 = new class_2248("soul_fire");
    /** CAMPFIRE */ public static final class_2248 field_17350 = new class_2248("campfire");
    /** SOUL_CAMPFIRE */ public static final class_2248 field_23860 = new class_2248("soul_campfire");
    /** SWEET_BERRY_BUSH */ public static final class_2248 field_16999 = new class_2248("sweet_berry_bush");
    /** WITHER_ROSE */ public static final class_2248 field_10606 = new class_2248("wither_rose");
    /** POWDER_SNOW */ public static final class_2248 field_28048 = new class_2248("powder_snow");

    private class_2246() {
    }
}
