// Stand-in for Minecraft 1.21.1 (net.minecraft.item.Items): the vanilla items the mod names, looked up
// in the item registry (entries from the stand-in data file).
package net.minecraft;

public final class class_1802 {
    /** IRON_BARS */ public static final class_1792 field_8076 = of("iron_bars");
    /** BARRIER */ public static final class_1792 field_8077 = of("barrier");
    /** CHEST */ public static final class_1792 field_8106 = of("chest");
    /** LIME_DYE */ public static final class_1792 field_8131 = of("lime_dye");
    /** NETHER_STAR */ public static final class_1792 field_8137 = of("nether_star");
    /** BLACK_STAINED_GLASS_PANE */ public static final class_1792 field_8157 = of("black_stained_glass_pane");
    /** AIR */ public static final class_1792 field_8162 = of("air");
    /** LIGHT_BLUE_STAINED_GLASS_PANE */ public static final class_1792 field_8196 = of("light_blue_stained_glass_pane");
    /** RED_CONCRETE */ public static final class_1792 field_8197 = of("red_concrete");
    /** HOPPER */ public static final class_1792 field_8239 = of("hopper");
    /** LIGHT_GRAY_STAINED_GLASS_PANE */ public static final class_1792 field_8240 = of("light_gray_stained_glass_pane");
    /** GRAY_DYE */ public static final class_1792 field_8298 = of("gray_dye");
    /** WRITTEN_BOOK */ public static final class_1792 field_8360 = of("written_book");
    /** LIGHT_BLUE_CONCRETE */ public static final class_1792 field_8364 = of("light_blue_concrete");
    /** IRON_SWORD */ public static final class_1792 field_8371 = of("iron_sword");
    /** NAME_TAG */ public static final class_1792 field_8448 = of("name_tag");
    /** SNOWBALL */ public static final class_1792 field_8449 = of("snowball");
    /** ROTTEN_FLESH */ public static final class_1792 field_8511 = of("rotten_flesh");
    /** BOOK */ public static final class_1792 field_8529 = of("book");
    /** EGG */ public static final class_1792 field_8543 = of("egg");
    /** CLOCK */ public static final class_1792 field_8557 = of("clock");
    /** LIME_STAINED_GLASS_PANE */ public static final class_1792 field_8581 = of("lime_stained_glass_pane");
    /** ENCHANTED_BOOK */ public static final class_1792 field_8598 = of("enchanted_book");
    /** ENDER_EYE */ public static final class_1792 field_8634 = of("ender_eye");
    /** WRITABLE_BOOK */ public static final class_1792 field_8674 = of("writable_book");
    /** YELLOW_CONCRETE */ public static final class_1792 field_8686 = of("yellow_concrete");
    /** GOLD_INGOT */ public static final class_1792 field_8695 = of("gold_ingot");
    /** WITHER_SKELETON_SKULL */ public static final class_1792 field_8791 = of("wither_skeleton_skull");
    /** DIAMOND_SWORD */ public static final class_1792 field_8802 = of("diamond_sword");
    /** TURTLE_EGG */ public static final class_1792 field_8803 = of("turtle_egg");
    /** GOLDEN_SWORD */ public static final class_1792 field_8845 = of("golden_sword");
    /** GRAY_STAINED_GLASS_PANE */ public static final class_1792 field_8871 = of("gray_stained_glass_pane");
    /** MAP */ public static final class_1792 field_8895 = of("map");

    private class_1802() {
    }

    private static class_1792 of(String path) {
        // Each item is looked up in the registry filled from the data file, and a missing one
        // fails class loading; Minecraft's Items creates and registers each item itself instead.
        class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(path));
        if (item == null || (!path.equals("air") && class_7923.field_41178.method_10221(item).method_12832().equals("air"))) {
            throw new IllegalStateException("stand-in data lacks minecraft:" + path);
        }
        return item;
    }
}
