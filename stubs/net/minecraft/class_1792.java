// Stand-in for Minecraft 1.21.1 (net.minecraft.item.Item): an item kind with its settings and overridable hooks.
package net.minecraft;

import java.util.List;

public class class_1792 {
    private final int maxCount;
    final int maxDamage;
    final boolean fireproof;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.maxDamage = settings.maxDamage;
        this.fireproof = settings.fireproof;
    }

    /** use: passes by default. */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22430(user.method_5998(hand));
    }

    /** getName: the English name made from the registry id ("diamond_sword" → "Diamond Sword"). */
    public class_2561 method_7848() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        StringBuilder sb = new StringBuilder();
        for (String w : id.method_12832().split("_")) {
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return class_2561.method_43470(sb.toString());
    }

    /** appendTooltip */
    public void method_7851(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 type) {
    }

    /** postHit */
    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        return false;
    }

    /** getMaxCount */
    public int method_7882() {
        return maxCount;
    }

    /** inventoryTick */
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }

    /** Item.Settings */
    public static class class_1793 {
        int maxCount = 64;
        int maxDamage;
        boolean fireproof;

        /** maxCount */
        public class_1793 method_7889(int count) {
            this.maxCount = count;
            return this;
        }

        /** maxDamage: a damageable item stacks to 1. */
        public class_1793 method_7895(int damage) {
            this.maxDamage = damage;
            this.maxCount = 1;
            return this;
        }

        /** fireproof */
        public class_1793 method_24359() {
            this.fireproof = true;
            return this;
        }

        /** attributeModifiers */
        public class_1793 method_57348(Object modifiers) {
            // Ignores its argument in this stub, unlike Minecraft, which records the modifiers as
            // the item's attribute modifiers component.
            return this;
        }
    }

    /** Item.TooltipContext */
    public interface class_9635 {
    }
}
