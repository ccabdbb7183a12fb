package com.dravorix.cobblemoneconomy.quest;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the journey.
 */
public class QuestTier {

    public String id          = "";
    public String title       = "";
    public List<String> description = new ArrayList<>();

    /** The tab button — what the player sees for this stage. */
    public String icon = "minecraft:book";

    public List<Quest> quests = new ArrayList<>();

    // --- Tier-completion reward ---------------------------------------------
    public long completeCoins = 0;
    public long completeGems  = 0;
    public List<String> completeItems    = new ArrayList<>();
    public List<String> completeCommands = new ArrayList<>();
    /** Message broadcast when the tier is completed; may contain {@code %player%}. */
    public String completeBroadcast = "";

    /**
     * Gson builds tiers through this constructor, so fields missing from the JSON keep the
     * defaults above.
     */
    public QuestTier() {}

    public QuestTier(String id, String title, String icon, List<String> description) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        // The description is copied into a mutable list, so the caller's list (often List.of) is
        // not shared.
        this.description = new ArrayList<>(description);
    }
}
