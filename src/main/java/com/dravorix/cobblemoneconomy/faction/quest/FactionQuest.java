/*
 * One step of a faction questline: what to do (type, param, amount) and what it pays in coins,
 * gems, crests, items and commands. Every field has a default, so a Gson-loaded entry that omits a
 * key still holds a usable value.
 */
package com.dravorix.cobblemoneconomy.faction.quest;

import com.dravorix.cobblemoneconomy.quest.Quest;

import java.util.ArrayList;
import java.util.List;

public class FactionQuest {
    public String  id            = "";
    public String  title         = "";
    public List<String> description = new ArrayList<>();
    public Quest.Type type       = Quest.Type.CATCH;
    public String  param         = "";
    public int     amount        = 1;
    public long    rewardCoins   = 0;
    public long    rewardGems    = 0;
    public long    rewardCrests  = 0;
    public List<String> rewardItems    = new ArrayList<>();
    public List<String> rewardCommands = new ArrayList<>();
    public String  icon          = "minecraft:book";

    public FactionQuest() {}

    /**
     * Treats an amount below 1 as 1. With amount 30, progress 45 gives 30 and -3 gives 0; with
     * amount 0, progress 5 gives 1.
     */
    public int clamp(int progress) {
        return Math.max(0, Math.min(progress, Math.max(1, amount)));
    }

    /**
     * Uses the same floor of 1 as clamp, so a clamped value at the cap always counts as complete.
     */
    public boolean isComplete(int progress) {
        return progress >= Math.max(1, amount);
    }
}
