/*
 * Registers a base and a premium armour item for each faction and each of four armour slots under
 * the "conquestadditions" namespace, and keeps them in per-faction maps keyed by slot for later
 * lookup. register() must run before any lookup, and it first registers the faction materials,
 * because each item's constructor fetches its faction's material. Until then, or for an absent
 * slot, the lookups return an empty map or null.
 */
package com.dravorix.cobblemoneconomy.faction.armour;

import com.dravorix.cobblemoneconomy.faction.Faction;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1738;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * The faction armour pieces: a base and a premium set of four slots per faction.
 * Registered once on common init.
 */
public final class FactionArmour {
    private FactionArmour() {}

    // The armour wears the diamond set's protection values and durability.
    private static final int DIAMOND_BASE_DURABILITY = 33;

    private static final Map<Faction, Map<class_1738.class_8051, FactionArmourItem>> PIECES =
            new EnumMap<>(Faction.class);
    private static final Map<Faction, Map<class_1738.class_8051, FactionArmourItem>> PREMIUM_PIECES =
            new EnumMap<>(Faction.class);

    public static void register() {
        // Materials must exist before any item is built, since the FactionArmourItem constructor
        // reads its faction's material and would otherwise get none.
        FactionArmourMaterials.register();
        for (Faction faction : Faction.values()) {
            // LinkedHashMap keeps the slot order of the array below, so set iteration and all()
            // yield pieces in that order.
            Map<class_1738.class_8051, FactionArmourItem> set = new LinkedHashMap<>();
            Map<class_1738.class_8051, FactionArmourItem> premiumSet = new LinkedHashMap<>();
            for (class_1738.class_8051 type : new class_1738.class_8051[]{
                    class_1738.class_8051.field_41934, class_1738.class_8051.field_41935,
                    class_1738.class_8051.field_41936, class_1738.class_8051.field_41937}) {
                // The registry path is the faction id, an underscore and the slot name; premium
                // pieces add a "premium_" prefix to the same path.
                String name = faction.id() + "_" + type.method_48400();
                // The slot type scales DIAMOND_BASE_DURABILITY into this piece's max damage, so
                // durability differs per slot.
                FactionArmourItem item = new FactionArmourItem(faction, type,
                        new class_1792.class_1793().method_7895(type.method_56690(DIAMOND_BASE_DURABILITY)));
                class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("conquestadditions", name), item);
                set.put(type, item);

                String premiumName = "premium_" + name;
                FactionArmourItem premium = new FactionArmourItem(faction, type,
                        FactionArmourItem.Tier.PREMIUM,
                        new class_1792.class_1793().method_7895(type.method_56690(DIAMOND_BASE_DURABILITY)));
                class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("conquestadditions", premiumName), premium);
                premiumSet.put(type, premium);
            }
            PIECES.put(faction, set);
            PREMIUM_PIECES.put(faction, premiumSet);
        }
    }

    public static Map<class_1738.class_8051, FactionArmourItem> premiumSet(Faction faction) {
        // Gives an empty immutable map for a faction with no entry, such as before register() has
        // run.
        return PREMIUM_PIECES.getOrDefault(faction, Map.of());
    }

    public static Map<class_1738.class_8051, FactionArmourItem> setFor(Faction faction) {
        return PIECES.getOrDefault(faction, Map.of());
    }

    public static FactionArmourItem piece(Faction faction, class_1738.class_8051 type) {
        // Null when the faction's set lacks that slot, including before registration.
        return setFor(faction).get(type);
    }

    /** Every registered base piece. */
    public static Iterable<FactionArmourItem> all() {
        List<FactionArmourItem> out = new ArrayList<>();
        // Collects base pieces only, into a new list on each call; premium pieces are left out.
        for (Map<class_1738.class_8051, FactionArmourItem> set : PIECES.values()) out.addAll(set.values());
        return out;
    }
}
