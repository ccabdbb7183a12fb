package com.dravorix.cobblemoneconomy.faction.armour;

import com.dravorix.cobblemoneconomy.faction.Faction;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1738;
import net.minecraft.class_1740;
import net.minecraft.class_1741;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

/**
 * Per-faction armour materials that copy the diamond material's defence,
 * enchantability, equip sound, repair ingredient, toughness and knockback
 * resistance (so each faction armour piece grants the same protection as the
 * diamond set), each with its own texture layer named after the faction.
 */
public final class FactionArmourMaterials {
    private FactionArmourMaterials() {}

    /**
     * An EnumMap, so lookups for a null or unregistered faction return null instead of throwing.
     */
    private static final Map<Faction, class_6880<class_1741>> MATERIALS =
            new EnumMap<>(Faction.class);

    public static void register() {
        for (Faction faction : Faction.values()) {
            MATERIALS.put(faction, create(faction));
        }
    }

    /**
     * Returns null until register() has run.
     */
    public static class_6880<class_1741> of(Faction faction) {
        return MATERIALS.get(faction);
    }

    private static class_6880<class_1741> create(Faction faction) {
        class_1741 diamond = class_1740.field_7889.comp_349();
        Map<class_1738.class_8051, Integer> defence = new EnumMap<>(class_1738.class_8051.class);
        // Every enum type gets a defence entry, not just the four worn pieces, so the material
        // answers for any type asked.
        for (class_1738.class_8051 type : class_1738.class_8051.values()) {
            defence.put(type, diamond.method_48403(type));
        }
        class_1741 material = new class_1741(
                defence,
                diamond.comp_2299(),
                diamond.comp_2300(),
                diamond.comp_2301(),
                List.of(new class_1741.class_9196(class_2960.method_60655("conquestadditions", faction.id()))),
                diamond.comp_2303(),
                diamond.comp_2304());
        // Registered as conquestadditions:<faction id>_armour. The returned holder is what the
        // armour items use as their material.
        return class_2378.method_47985(class_7923.field_48976,
                class_2960.method_60655("conquestadditions", faction.id() + "_armour"), material);
    }
}
