// Stand-in for Cobblemon (com.cobblemon.mod.common.api.moves.MoveTemplate): a move's data; 0 power for status moves.
package com.cobblemon.mod.common.api.moves;

public class MoveTemplate {
    private final double power;

    public MoveTemplate(double power) { this.power = power; }

    public double getPower() { return power; }
}
