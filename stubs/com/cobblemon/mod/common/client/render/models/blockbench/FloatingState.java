// Stand-in for Cobblemon (com.cobblemon.mod.common.client.render.models.blockbench.FloatingState): the animation
// state of a model drawn outside the world.
package com.cobblemon.mod.common.client.render.models.blockbench;

public class FloatingState {
}
