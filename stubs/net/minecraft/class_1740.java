// Stand-in for Minecraft 1.21.1 (net.minecraft.item.ArmorMaterials): the diamond material the mod copies.
package net.minecraft;

import java.util.List;
import java.util.Map;

/**
 * Diamond's equip sound and repair ingredient are null here, unlike Minecraft, which gives it the
 * diamond equip sound and diamonds as repair ingredient.
 */
public final class class_1740 {
    /** DIAMOND */
    public static final class_6880<class_1741> field_7889 = class_2378.method_47985(class_7923.field_48976,
            class_2960.method_60654("diamond"), new class_1741(Map.of(
                    class_1738.class_8051.field_41937, 3, class_1738.class_8051.field_41936, 6,
                    class_1738.class_8051.field_41935, 8, class_1738.class_8051.field_41934, 3,
                    class_1738.class_8051.field_48838, 11),
                    10, null, () -> null, List.of(new class_1741.class_9196(class_2960.method_60654("diamond"))),
                    2.0f, 0.0f));

    private class_1740() {
    }
}
