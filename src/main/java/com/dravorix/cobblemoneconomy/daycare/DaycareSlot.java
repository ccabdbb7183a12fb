package com.dravorix.cobblemoneconomy.daycare;

/**
 * A Pokémon deposited into the daycare, stored as SNBT together with a
 * snapshot of a few of its details.
 */
public class DaycareSlot {
    public String pokemonNbt;                  // SNBT of the deposited Pokémon
    /**
     * These defaults keep the display fields non-null until a deposit assigns them.
     */
    public String pokemonName = "Pokémon";

    // Snapshot captured at deposit
    public String speciesId = "";
    public String aspects = "";
    public long depositedAt;
    public int depositedLevel;
}
