// Stand-in for Cobblemon (com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity): a thrown Poké Ball in flight.
package com.cobblemon.mod.common.entity.pokeball;

import com.cobblemon.mod.common.pokeball.PokeBall;

import net.minecraft.class_1297;
import net.minecraft.class_1937;

public class EmptyPokeBallEntity extends class_1297 {
    private final PokeBall pokeBall;
    private final class_1297 owner;

    public EmptyPokeBallEntity(class_1937 world, PokeBall pokeBall, class_1297 owner) {
        super(world);
        this.pokeBall = pokeBall;
        // getOwner always returns this entity; Minecraft's projectile getOwner looks the owner up
        // by id and may give null.
        this.owner = owner;
    }

    public PokeBall getPokeBall() { return pokeBall; }

    /** getOwner: the thrower. */
    public class_1297 method_24921() { return owner; }
}
