// Stand-in for Cobblemon (com.cobblemon.mod.common.battles.BattleFormat): the rules a battle runs under.
package com.cobblemon.mod.common.battles;

public class BattleFormat {
    public static final BattleFormat GEN_9_SINGLES = new BattleFormat(new BattleType("singles"));

    private final BattleType battleType;

    public BattleFormat(BattleType battleType) { this.battleType = battleType; }

    public BattleType getBattleType() { return battleType; }
}
