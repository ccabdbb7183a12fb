// Stand-in for Cobblemon (com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon): an active battle slot
// on the client, holding the Pokémon in it (null when empty).
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.battles.Targetable;

public class ActiveClientBattlePokemon implements Targetable {
    private final ClientBattlePokemon battlePokemon;

    public ActiveClientBattlePokemon(ClientBattlePokemon battlePokemon) { this.battlePokemon = battlePokemon; }

    public ClientBattlePokemon getBattlePokemon() { return battlePokemon; }
}
