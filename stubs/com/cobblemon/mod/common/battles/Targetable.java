// Stand-in for Cobblemon (com.cobblemon.mod.common.battles.Targetable): something a move can be aimed at.
package com.cobblemon.mod.common.battles;

public interface Targetable { }
