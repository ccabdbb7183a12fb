// Stand-in for Cobblemon (com.cobblemon.mod.common.battles.actor.PlayerBattleActor): a player fighting with their party.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

import net.minecraft.class_1309;
import net.minecraft.class_3222;

public class PlayerBattleActor extends BattleActor {
    private final class_3222 player;

    /** Fights with the player's current party. */
    public PlayerBattleActor(class_3222 player) {
        super(Cobblemon.INSTANCE.getStorage().getParty(player));
        this.player = player;
    }

    public class_1309 getEntity() { return player; }
}
