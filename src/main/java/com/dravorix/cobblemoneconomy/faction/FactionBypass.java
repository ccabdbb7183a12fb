package com.dravorix.cobblemoneconomy.faction;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

/**
 * Who is bypassing faction restrictions right now.
 *
 * <p>Held in memory only, so a bypass never survives a restart.</p>
 */
public final class FactionBypass {

    private static final Set<UUID> bypassing = ConcurrentHashMap.newKeySet();

    private FactionBypass() {}

    public static boolean active(class_3222 player) {
        // A null player counts as not bypassing.
        return player != null && bypassing.contains(player.method_5667());
    }

    /** Flips the bypass and reports the new state. */
    public static boolean toggle(class_3222 player) {
        UUID id = player.method_5667();
        // remove() returns true only if the id was present, so one call both tests and clears.
        // Otherwise the bypass is switched on.
        if (bypassing.remove(id)) return false;
        bypassing.add(id);
        return true;
    }

    /** Drops a player's bypass, called on disconnect so a pass never outlives the session. */
    public static void clear(class_3222 player) {
        if (player != null) bypassing.remove(player.method_5667());
    }
}
