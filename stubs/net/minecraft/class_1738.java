// Stand-in for Minecraft 1.21.1 (net.minecraft.item.ArmorItem).
package net.minecraft;

public class class_1738 extends class_1792 {
    private final class_6880<class_1741> material;
    private final class_8051 type;

    public class_1738(class_6880<class_1741> material, class_8051 type, class_1792.class_1793 settings) {
        super(settings);
        this.material = material;
        this.type = type;
    }

    /** getType */
    public class_8051 method_48398() { return type; }

    /** getSlotType */
    public class_1304 method_7685() { return type.slot; }

    /** use: puts the held piece on, handing back what was worn. */
    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // Unlike the game, this swap always happens: there is no check for a worn piece that
        // prevents armor change, no equip sound and no creative-mode copy of the held stack.
        class_1799 worn = user.method_6118(method_7685());
        user.method_5673(method_7685(), user.method_5998(hand));
        return class_1271.method_29237(worn, false);
    }

    /** ArmorItem.Type */
    public enum class_8051 {
        /** HELMET */ field_41934("helmet", 11, class_1304.field_6169),
        /** CHESTPLATE */ field_41935("chestplate", 16, class_1304.field_6174),
        /** LEGGINGS */ field_41936("leggings", 15, class_1304.field_6172),
        /** BOOTS */ field_41937("boots", 13, class_1304.field_6166),
        /** BODY */ field_48838("body", 16, class_1304.field_48824);

        private final String name;
        private final int baseDurability;
        final class_1304 slot;

        class_8051(String name, int baseDurability, class_1304 slot) {
            this.name = name;
            this.baseDurability = baseDurability;
            this.slot = slot;
        }

        /** getName */
        public String method_48400() { return name; }

        /** getMaxDamage */
        public int method_56690(int multiplier) { return baseDurability * multiplier; }
    }
}
