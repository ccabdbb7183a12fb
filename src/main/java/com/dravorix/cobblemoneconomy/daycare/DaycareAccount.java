package com.dravorix.cobblemoneconomy.daycare;

import java.util.ArrayList;
import java.util.List;

/** One player's daycare account: deposited slots, a pending egg and the time of the next charge. */
public class DaycareAccount {
    public List<DaycareSlot> slots = new ArrayList<>();
    public long nextChargeAt;            // ms timestamp of the next fee
    public String pendingEggNbt;         // a finished egg waiting to be taken
    public String pendingEggSpeciesName; // its species, for display

    /**
     * True only when the egg string is both non-null and non-empty, so an empty string counts as
     * no pending egg.
     */
    public boolean hasPendingEgg() {
        return pendingEggNbt != null && !pendingEggNbt.isEmpty();
    }
}
