// Stand-in for Cobblemon (com.cobblemon.mod.common.api.events.pokemon.CollectEggEvent): a player collects a pasture egg; cancel to stop it.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.api.events.Cancelable;

public class CollectEggEvent extends Cancelable {
}
