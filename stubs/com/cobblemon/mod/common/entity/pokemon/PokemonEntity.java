// Stand-in for Cobblemon (com.cobblemon.mod.common.entity.pokemon.PokemonEntity): a Pokémon in the world.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.CobblemonEntities;
import com.cobblemon.mod.common.api.entity.Despawner;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

import net.minecraft.class_1308;
import net.minecraft.class_1937;

public class PokemonEntity extends class_1308 {
    private final Pokemon pokemon;
    private UUID battleId;
    private boolean queuedToDespawn;
    private Despawner<PokemonEntity> despawner;

    public PokemonEntity(class_1937 world, Pokemon pokemon) {
        super(CobblemonEntities.POKEMON, world);
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() { return pokemon; }

    /** The battle it is in, or null. */
    public UUID getBattleId() { return battleId; }

    public void setBattleId(UUID battleId) { this.battleId = battleId; }

    public boolean isBattling() { return battleId != null; }

    /**
     * Always false; Cobblemon's entity is busy while any busy lock is held.
     */
    public boolean isBusy() { return false; }

    /** The pasture it is tethered to; pastures are not modelled, so null. */
    public Object getTethering() { return null; }

    public void setQueuedToDespawn(boolean queuedToDespawn) { this.queuedToDespawn = queuedToDespawn; }

    public void setDespawner(Despawner<PokemonEntity> despawner) { this.despawner = despawner; }
}
