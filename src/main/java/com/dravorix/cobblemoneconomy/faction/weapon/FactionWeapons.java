/*
 * Builds and registers one FactionWeaponItem for each faction that has an entry in NAMES, under
 * the conquestadditions namespace, and keeps each item in an enum map for lookup. register must
 * run before of or all return anything; until then of gives null and all is empty.
 */
package com.dravorix.cobblemoneconomy.faction.weapon;

import com.dravorix.cobblemoneconomy.faction.Faction;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1829;
import net.minecraft.class_1834;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * The three faction-exclusive weapons, registered into the Conquest
 * Additions namespace.
 */
public final class FactionWeapons {

    private FactionWeapons() { }

    private static final Map<Faction, class_1792> WEAPONS = new EnumMap<>(Faction.class);

    private static final int ATTACK_DAMAGE = 3;
    private static final float ATTACK_SPEED = -2.4F;

    /** Registry name + display name per faction. */
    private static final Map<Faction, String[]> NAMES = new EnumMap<>(Faction.class);
    static {
        // Index 0 is the registry path, and index 1 is the text passed to FactionWeaponItem as its
        // tooltip label line.
        NAMES.put(Faction.INFERNO,   new String[] { "inferno_sword",  "Inferno Sword" });
        NAMES.put(Faction.GLACIER,   new String[] { "glacier_axe",    "Glacier Axe" });
        NAMES.put(Faction.TEMPEST,   new String[] { "tempest_hammer", "Tempest Hammer" });
    }

    public static void register() {
        for (Faction faction : Faction.values()) {
            String[] name = NAMES.get(faction);
            // A faction with no NAMES entry gets no weapon, and of returns null for it.
            if (name == null) continue;
            FactionWeaponItem item = new FactionWeaponItem(
                    faction, name[1], class_1834.field_22033,
                    new class_1792.class_1793()
                            .method_24359()
                            .method_57348(class_1829.method_57394(
                                    class_1834.field_22033, ATTACK_DAMAGE, ATTACK_SPEED)));
            // The item is registered as conquestadditions:<index 0>, for example
            // conquestadditions:glacier_axe.
            class_2378.method_10230(class_7923.field_41178,
                    class_2960.method_60655("conquestadditions", name[0]), item);
            WEAPONS.put(faction, item);
        }
    }

    public static class_1792 of(Faction faction) {
        return WEAPONS.get(faction);
    }

    /**
     * Returns the map's live values view, in Faction declaration order.
     */
    public static Iterable<class_1792> all() {
        return WEAPONS.values();
    }
}
