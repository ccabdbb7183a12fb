// Stand-in for Cobblemon (com.cobblemon.mod.common.api.events.pokemon.PokedexDataChangedEvent): a player's Pokédex changed.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.api.pokedex.AbstractPokedexManager;

import java.util.UUID;

public abstract class PokedexDataChangedEvent {
    /** Fired after the change is stored. */
    public static class Post extends PokedexDataChangedEvent {
        private final UUID playerUUID;
        private final AbstractPokedexManager pokedexManager;

        public Post(UUID playerUUID, AbstractPokedexManager pokedexManager) {
            this.playerUUID = playerUUID;
            this.pokedexManager = pokedexManager;
        }

        public UUID getPlayerUUID() { return playerUUID; }

        public AbstractPokedexManager getPokedexManager() { return pokedexManager; }
    }
}
