// Stand-in for Cobblemon (com.cobblemon.mod.common.api.storage.PokemonStoreManager): each player's party and PC, in memory.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

public class PokemonStoreManager {
    private final Map<UUID, PlayerPartyStore> parties = new ConcurrentHashMap<>();
    private final Map<UUID, PCStore> pcs = new ConcurrentHashMap<>();

    /**
     * Stores are made empty on first request and never saved, while Cobblemon loads and saves each
     * player's stores.
     */
    public PlayerPartyStore getParty(class_3222 player) {
        return parties.computeIfAbsent(player.method_5667(), PlayerPartyStore::new);
    }

    public PCStore getPC(class_3222 player) {
        return pcs.computeIfAbsent(player.method_5667(), PCStore::new);
    }
}
