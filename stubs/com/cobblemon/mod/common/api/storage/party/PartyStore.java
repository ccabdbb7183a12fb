// Stand-in for Cobblemon (com.cobblemon.mod.common.api.storage.party.PartyStore): a party of six slots.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.api.storage.PokemonStore;

import java.util.UUID;

public class PartyStore extends PokemonStore {
    /** An owner of null makes an NPC party. */
    public PartyStore(UUID ownerUUID) { super(6, ownerUUID); }
}
