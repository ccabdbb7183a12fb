/*
 * Eight fixed gyms, each carrying an id, leader and badge names, a trophy item id and the trainer
 * ids that must all be beaten. EconomyManager compares a player's stored badge count against TOTAL
 * in hasAllBadges and checks stored defeated trainers against requiredTrainerIds with containsAll.
 * fromId maps a stored id string back to its constant.
 */
package com.dravorix.cobblemoneconomy.economy;

import java.util.List;

public enum KantoGym {
    PEWTER("pewter", "Brock", "Boulder Badge", "conquestadditions:boulder_badge",
            List.of("pewter_trainer1", "pewter_trainer2", "pewter_trainer3")),
    CERULEAN("cerulean", "Misty", "Cascade Badge", "conquestadditions:cascade_badge",
            List.of("cerulean_trainer1", "cerulean_trainer2", "cerulean_trainer3")),
    VERMILION("vermilion", "Lt. Surge", "Thunder Badge", "conquestadditions:thunder_badge",
            List.of("vermilion_trainer1", "vermilion_trainer2", "vermilion_trainer3")),
    CELADON("celadon", "Erika", "Rainbow Badge", "conquestadditions:rainbow_badge",
            List.of("celadon_trainer1", "celadon_trainer2", "celadon_trainer3")),
    FUCHSIA("fuchsia", "Koga", "Soul Badge", "conquestadditions:soul_badge",
            List.of("fuchsia_trainer1", "fuchsia_trainer2", "fuchsia_trainer3")),
    SAFFRON("saffron", "Sabrina", "Marsh Badge", "conquestadditions:marsh_badge",
            List.of("saffron_trainer1", "saffron_trainer2", "saffron_trainer3")),
    CINNABAR("cinnabar", "Blaine", "Volcano Badge", "conquestadditions:volcano_badge",
            List.of("cinnabar_trainer1", "cinnabar_trainer2", "cinnabar_trainer3")),
    VIRIDIAN("viridian", "Giovanni", "Earth Badge", "conquestadditions:earth_badge",
            List.of("viridian_trainer1", "viridian_trainer2", "viridian_trainer3"));

    /**
     * Derived from values(), so it tracks the constant count (currently 8); adding a gym raises
     * the badge count hasAllBadges demands.
     */
    public static final int TOTAL = values().length;

    /** Base CustomModelData value for the gym trophies; each gym offsets
     *  from it in declaration order. */
    public static final int CUSTOM_MODEL_DATA_BASE = 1001;

    /** Returns the item id used as this gym's trophy. */
    public String trophyItemId() {
        return trophyItemId;
    }

    /** Returns the CustomModelData value assigned to this gym's trophy item. */
    public int customModelData() {
        // PEWTER (ordinal 0) gets 1001 and VIRIDIAN (ordinal 7) gets 1008, so reordering the
        // constants reassigns trophy model values.
        return CUSTOM_MODEL_DATA_BASE + this.ordinal();
    }

    private final String id;
    private final String leaderName;
    private final String badgeName;
    private final String trophyItemId;
    private final List<String> requiredTrainerIds;

    KantoGym(String id, String leaderName, String badgeName, String trophyItemId, List<String> requiredTrainerIds) {
        this.id = id;
        this.leaderName = leaderName;
        this.badgeName = badgeName;
        this.trophyItemId = trophyItemId;
        // Stored as passed; the List.of lists above are immutable, so callers of
        // requiredTrainerIds cannot change a gym's requirements.
        this.requiredTrainerIds = requiredTrainerIds;
    }

    public String id() {
        return id;
    }

    public String leaderName() {
        return leaderName;
    }

    public String badgeName() {
        return badgeName;
    }

    public List<String> requiredTrainerIds() {
        return requiredTrainerIds;
    }

    public static KantoGym fromId(String id) {
        for (KantoGym g : values()) {
            // Matching ignores case; an unknown or null id returns null, so callers must check the
            // result.
            if (g.id.equalsIgnoreCase(id)) return g;
        }
        return null;
    }
}
