package com.dravorix.cobblemoneconomy.quest;

import java.util.ArrayList;
import java.util.List;

/**
 * One objective inside a tier — or a daily challenge (minus the tier wrapper).
 * Each has a type (what the player has to DO), a count, and a reward.
 */
public class Quest {

    public String id          = "";
    public String title       = "";
    public List<String> description = new ArrayList<>();

    public Type   type     = Type.CATCH;
    /** How many of {@link #type} that have to happen before this completes. */
    public int    amount   = 1;

    public long rewardCoins = 0;
    public long rewardGems  = 0;
    /** Granted when the quest completes. Lines are {@code "item:count"}. */
    public List<String> rewardItems    = new ArrayList<>();
    /** Commands run as part of the reward. */
    public List<String> rewardCommands = new ArrayList<>();

    /** GUI icon — what the card looks like in the menu. */
    public String icon = "minecraft:book";

    /** A specific advancement id (only for {@link Type#ADVANCEMENT}). */
    public String advancement = "";
    /** Optional extra qualifier, such as a Pokemon type. */
    public String param = "";

    /** {@code true} for entries in the top-level {@code dailies} list. */
    public boolean daily = false;

    public enum Type {
        // --- Pokemon -----------------------------------------------------------
        CATCH,
        /** Catch a specific {@link #param} type — "catch a Water". */
        CATCH_TYPE,
        /** A shiny and nothing else. */
        CATCH_SHINY,
        BATTLE_WIN,
        MOB_KILL,
        HATCH_EGG,
        /** {@code amount} = minutes played. */
        PLAYTIME,

        // --- Economy -----------------------------------------------------------
        /** PokeCoins earned. */
        EARN_COINS,
        SHOP_BUY,
        SHOP_SELL,

        // --- The world ---------------------------------------------------------
        CLAIM_LAND,
        /** Gym badges earned. */
        BADGES,
        /** Coins held. */
        BALANCE,
        /** Elite Four members defeated. */
        ELITE_FOUR,
        /** Beat the Champion. */
        CHAMPION,
        FACTION_POINTS,
        /** Earn the advancement named in {@link #advancement}. */
        ADVANCEMENT
    }

    /**
     * Gson builds quests through this constructor, so fields missing from the JSON keep the
     * defaults above.
     */
    public Quest() {}

    public Quest(String id, String title, Type type, int amount, String icon, List<String> description) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.amount = amount;
        this.icon = icon;
        // The description is copied into a new mutable list, so the caller's list (often an
        // immutable List.of) is not shared.
        this.description = new ArrayList<>(description);
    }

    /** Progress, capped at what's needed — a quest never shows 12/10. */
    public int clamp(int progress) {
        // Amount of zero or less counts as 1 and negative progress becomes 0. With amount 10,
        // progress 12 shows 10; with amount 0, progress 5 shows 1.
        return Math.max(0, Math.min(progress, Math.max(1, amount)));
    }

    public boolean isComplete(int progress) {
        // Uses the same floor of 1 as clamp, so a quest with amount 0 still needs one event before
        // it completes.
        return progress >= Math.max(1, amount);
    }
}
