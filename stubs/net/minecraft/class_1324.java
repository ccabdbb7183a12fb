// Stand-in for Minecraft 1.21.1 (net.minecraft.entity.attribute.EntityAttributeInstance): modifiers by id.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1324 {
    /**
     * Adding a modifier whose id is already present replaces it here; Minecraft throws instead.
     */
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();

    /** getModifier */ public class_1322 method_6199(class_2960 id) { return modifiers.get(id); }
    /** removeModifier */ public boolean method_6200(class_2960 id) { return modifiers.remove(id) != null; }
    /** getModifiers */ public Collection<class_1322> method_6195() { return modifiers.values(); }
    /** addPersistentModifier */ public void method_26837(class_1322 modifier) { modifiers.put(modifier.id(), modifier); }
}
