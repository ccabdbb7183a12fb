// Stand-in for Cobblemon (com.cobblemon.mod.common.api.storage.PokemonStore): numbered slots of Pokémon, the base of party and PC.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;

public abstract class PokemonStore implements Iterable<Pokemon> {
    private final Pokemon[] slots;
    private final UUID ownerUUID;

    protected PokemonStore(int size, UUID ownerUUID) {
        this.slots = new Pokemon[size];
        this.ownerUUID = ownerUUID;
    }

    /** The owning player, null for an NPC. */
    public UUID getOwnerUUID() { return ownerUUID; }

    /** The Pokémon in a slot, null when empty or out of range. */
    public Pokemon get(int slot) { return slot >= 0 && slot < slots.length ? slots[slot] : null; }

    /** Puts the Pokémon in the first free slot; false when full. */
    public boolean add(Pokemon pokemon) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = pokemon;
                pokemon.setStore(this);
                return true;
            }
        }
        return false;
    }

    /** Takes the Pokémon (same UUID) out; false when it is not here. */
    public boolean remove(Pokemon pokemon) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].getUuid().equals(pokemon.getUuid())) {
                slots[i].setStore(null);
                slots[i] = null;
                return true;
            }
        }
        return false;
    }

    /** Restores every Pokémon here to full health. */
    public void heal() {
        for (Pokemon p : this) p.heal();
    }

    /** The Pokémon held, in slot order, skipping empty slots. */
    @Override
    public Iterator<Pokemon> iterator() {
        return Arrays.stream(slots).filter(Objects::nonNull).iterator();
    }
}
