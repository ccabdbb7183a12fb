/*
 * A questline: an ordered list of FactionQuest steps tied to a faction, with entry conditions
 * (membership and a prerequisite line id) and completion rewards. Every field has a default, so a
 * Gson-loaded entry that omits keys still holds empty lists and zero rewards.
 */
package com.dravorix.cobblemoneconomy.faction.quest;

import java.util.ArrayList;
import java.util.List;

public class FactionQuestLine {
    public String  id                 = "";
    public String  title              = "";
    public List<String> description   = new ArrayList<>();
    public String  icon               = "minecraft:book";
    public String  faction            = "";
    public boolean requiresMembership = true;
    /**
     * The defaults leave this empty on trial lines and set it to the matching initiation line's id
     * on armoury lines.
     */
    public String  requiresLine       = "";
    public List<FactionQuest> quests  = new ArrayList<>();
    public long    completeCoins      = 0;
    public long    completeGems       = 0;
    public long    completeCrests     = 0;
    /**
     * The defaults use the "namespace:id:count" form here, e.g.
     * "conquestadditions:tempest_hammer:1".
     */
    public List<String> completeItems    = new ArrayList<>();
    public List<String> completeCommands = new ArrayList<>();
    public String  completeBroadcast  = "";

    public FactionQuestLine() {}
}
