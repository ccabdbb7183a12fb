// Stand-in for Minecraft 1.21.1 (net.minecraft.entity.LivingEntity): health, effects, attributes, equipment.
package net.minecraft;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class class_1309 extends class_1297 {
    private float health = 20.0f;
    private final Map<class_6880<?>, class_1293> effects = new HashMap<>();
    /** The attribute instances with their persistent modifiers (the host keeps a player's across sessions). */
    public final Map<class_6880<?>, class_1324> attributes = new HashMap<>();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);

    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    /** An entity of a type the stand-ins do not register (Cobblemon's). */
    protected class_1309(class_1937 world) {
        this(null, world);
    }

    /** getHealth */ public float method_6032() { return health; }
    /** setHealth */ public void method_6033(float health) { this.health = Math.max(0, Math.min(health, method_6063())); }
    /** getMaxHealth */ public float method_6063() { return 20.0f; }

    /** addStatusEffect */
    public boolean method_6092(class_1293 effect) {
        // An existing effect of the same type is always replaced and true returned; Minecraft
        // upgrades the existing one instead, and returns false when nothing changed.
        effects.put(effect.type(), effect);
        return true;
    }

    /** removeStatusEffect */
    public boolean method_6016(class_6880<?> type) {
        return effects.remove(type) != null;
    }

    /** getStatusEffects */
    public Collection<class_1293> method_6026() {
        return effects.values();
    }

    /** hasStatusEffect */
    public boolean method_6059(class_6880<?> type) {
        return effects.containsKey(type);
    }

    /** getAttributeInstance */
    public class_1324 method_5996(class_6880<?> attribute) {
        // A missing attribute instance is created here; Minecraft returns null for an attribute
        // the entity does not have.
        return attributes.computeIfAbsent(attribute, a -> new class_1324());
    }

    /** getEquippedStack */
    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    /** equipStack */
    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack);
    }

    /** getStackInHand */
    public class_1799 method_5998(class_1268 hand) {
        return method_6118(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
    }

    /** getMainHandStack */ public class_1799 method_6047() { return method_5998(class_1268.field_5808); }
    /** getOffHandStack */ public class_1799 method_6079() { return method_5998(class_1268.field_5810); }
}
