/*
 * Holds the quest journey read from a JSON file: an ordered list of tiers, a top-level list of
 * daily quests, and the bonus for clearing a set number of dailies. load parses the file with one
 * shared Gson, then normalise repairs null lists, drops tiers and quests without ids or types, and
 * sets each quest's daily flag from where it sits. A missing file gets the built-in defaults
 * written out. An empty, tier-less, unparsable or unreadable file yields fresh defaults in memory
 * and leaves the file untouched. defaults builds three tiers and eight dailies through the reward,
 * rewardItems and daily helpers.
 */
package com.dravorix.cobblemoneconomy.quest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code quests.json} — the whole journey.
 *
 * <p>{@code tiers} is an ordered list of chapters. Daily quests live at the top level of
 * the file rather than in a chapter.
 *
 * <p>An empty or corrupt file falls back to the built-in journey, and the file is left
 * alone.
 */
public class QuestConfig {

    /**
     * Warnings and errors on this logger are the only report of a bad file, because load and save
     * catch their IOException and parse errors instead of rethrowing them.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("ConquestQuests");
    /**
     * Shared by load and save; pretty printing makes save write indented, multi-line JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Order follows the file, or for the defaults the order of adding: journey, gym challenge,
     * then champion's path.
     */
    public List<QuestTier> tiers = new ArrayList<>();

    /** Daily quests. */
    public List<Quest> dailies = new ArrayList<>();

    /** Extra reward for clearing {@code allDailiesRequired} dailies. */
    public long allDailiesGems = 25;
    /**
     * Together with allDailiesGems, this pays the bonus for clearing allDailiesRequired dailies;
     * with the defaults that is 25 gems and no coins for 6 of the 8 built-in dailies.
     */
    public long allDailiesCoins = 0;
    public int  allDailiesRequired = 6;
    public List<String> allDailiesItems    = new ArrayList<>();
    public List<String> allDailiesCommands = new ArrayList<>();

    /**
     * Only a missing file is written to disk; every other fallback returns new defaults without
     * saving, so a broken file is kept as it is.
     */
    public static QuestConfig load(File file) {
        try {
            if (!file.exists()) {
                QuestConfig defaults = defaults();
                // save logs its own IOException, so a failed write still returns the defaults
                // here.
                defaults.save(file);
                return defaults;
            }
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                // Gson creates the object with the no-argument constructor, so keys absent from
                // the JSON keep their field initialisers, such as allDailiesGems 25, while keys
                // written as null arrive as null for normalise to repair.
                QuestConfig cfg = GSON.fromJson(reader, QuestConfig.class);
                // An empty file makes fromJson return null; a file whose tiers are missing or
                // empty is rejected as a whole, so any dailies it lists are discarded too.
                if (cfg == null || cfg.tiers == null || cfg.tiers.isEmpty()) {
                    LOGGER.warn("[Quests] quests.json has no tiers — using the built-in journey.");
                    return defaults();
                }
                // The defaults never pass through here, so they rely on the daily helper to set
                // their flag.
                cfg.normalise();
                return cfg;
            }
        } catch (JsonParseException e) {
            LOGGER.error("[Quests] quests.json is not valid JSON, so the built-in journey is in use "
                    + "and your file was left untouched. Fix it and run /quests reload. Parser said: {}",
                    e.getMessage());
            return defaults();
        } catch (IOException e) {
            LOGGER.error("[Quests] Could not read quests.json: {}", e.toString());
            return defaults();
        }
    }

    public void save(File file) {
        try {
            // Creates missing parent folders first; the writer then replaces any existing file
            // with this object's current state.
            file.getParentFile().mkdirs();
            try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            LOGGER.error("[Quests] Could not save quests.json: {}", e.toString());
        }
    }

    /**
     * Replaces null lists with empty ones so later code can iterate without null checks, and
     * forces each quest's daily flag from its position, whatever the JSON says.
     */
    private void normalise() {
        if (tiers == null)   tiers   = new ArrayList<>();
        if (dailies == null) dailies = new ArrayList<>();
        // Runs before the loop so the loop never touches a null tier; duplicate ids are not
        // checked, so both tiers stay.
        tiers.removeIf(t -> t == null || t.id == null || t.id.isBlank());
        for (QuestTier tier : tiers) {
            if (tier.quests == null)          tier.quests = new ArrayList<>();
            if (tier.description == null)     tier.description = new ArrayList<>();
            if (tier.completeItems == null)   tier.completeItems = new ArrayList<>();
            if (tier.completeCommands == null) tier.completeCommands = new ArrayList<>();
            // Runs after the lists are repaired and before the per-quest loop, so that loop never
            // meets a null quest; a tier left with no quests is still kept.
            tier.quests.removeIf(QuestConfig::isBroken);
            for (Quest q : tier.quests) {
                q.daily = false; // quests inside a tier are never dailies
                if (q.description == null)     q.description = new ArrayList<>();
                if (q.rewardItems == null)     q.rewardItems = new ArrayList<>();
                if (q.rewardCommands == null)  q.rewardCommands = new ArrayList<>();
            }
        }
        if (allDailiesItems == null)    allDailiesItems = new ArrayList<>();
        if (allDailiesCommands == null) allDailiesCommands = new ArrayList<>();
        // Each dropped daily logs its own warning through isBroken.
        dailies.removeIf(QuestConfig::isBroken);
        for (Quest q : dailies) {
            // Set unconditionally, so an entry with daily false in this list is still a daily,
            // mirroring the reset to false inside tiers.
            q.daily = true;
            if (q.description == null)    q.description = new ArrayList<>();
            if (q.rewardItems == null)    q.rewardItems = new ArrayList<>();
            if (q.rewardCommands == null) q.rewardCommands = new ArrayList<>();
        }
    }

    /** A quest without an id or type is dropped and reported; the rest of the file is kept. */
    private static boolean isBroken(Quest q) {
        // Only id and type are checked; an amount of zero or below passes, and Quest.clamp and
        // isComplete then treat it as 1, so progress 1 completes it.
        if (q == null || q.id == null || q.id.isBlank() || q.type == null) {
            LOGGER.warn("[Quests] Dropped a quest with no id or type — check quests.json.");
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------------------
    // Defaults — the built-in journey
    // ---------------------------------------------------------------------------

    public static QuestConfig defaults() {
        // A new object on every call, so each fallback in load hands out its own mutable lists.
        QuestConfig cfg = new QuestConfig();

        // ========= TIER 1 — a trainer's first steps ===========================
        QuestTier journey = new QuestTier(
                "journey", "Trainer's Journey", "minecraft:writable_book",
                List.of("Learn the ropes.", "Everything a new trainer needs."));

        journey.quests.add(reward(new Quest("first_catch", "Your First Catch", Quest.Type.CATCH, 1,
                "cobblemon:poke_ball", List.of("Throw a Poke Ball at a wild Pokemon.", "Every trainer starts here.")), 125));

        // Advancement quest: completing the named cobblemon advancement is the whole requirement.
        Quest team = new Quest("team_of_three", "Build a Team", Quest.Type.ADVANCEMENT, 1,
                "cobblemon:ultra_ball", List.of("Fill all six party slots.", "A team beats a favourite."));
        team.advancement = "cobblemon:catching/full_party";
        journey.quests.add(reward(team, 400));

        journey.quests.add(reward(new Quest("first_battles", "Learn to Battle", Quest.Type.BATTLE_WIN, 5,
                "minecraft:iron_sword", List.of("Win 5 battles.", "Wild Pokemon count.")), 375));

        journey.quests.add(reward(new Quest("first_coins", "Money Talks", Quest.Type.EARN_COINS, 2000,
                "minecraft:gold_ingot", List.of("Earn 2,000 PokeCoins.", "Catching and battling both pay.")), 250));

        journey.quests.add(reward(new Quest("visit_shop", "Stock Up", Quest.Type.SHOP_BUY, 1,
                "conquestadditions:conquest_key", List.of("Buy anything from /shop.", "Sell your spare loot there too.")), 250));

        journey.quests.add(reward(new Quest("claim_home", "Somewhere to Build", Quest.Type.CLAIM_LAND, 1,
                "minecraft:grass_block", List.of("Claim a chunk of land.", "Claimed land cannot be griefed.")), 500));

        journey.quests.add(reward(new Quest("try_daycare", "Leave Them Together", Quest.Type.HATCH_EGG, 1,
                "minecraft:egg", List.of("Hatch an Egg from the Daycare.", "The Daycare NPC is at spawn.")), 750));

        // Tier-completion reward on top of each quest's own: 2500 coins and one item, written with
        // the count after the last colon.
        journey.completeCoins = 2500;
        journey.completeItems.add("conquestadditions:sapphire_key:1");
        // %player% is the placeholder QuestTier documents for this broadcast.
        journey.completeBroadcast = "&6%player% &7finished the &eTrainer's Journey&7! &8Type /quests to start yours.";
        cfg.tiers.add(journey);

        // ========= TIER 2 — the gym challenge =================================
        QuestTier gyms = new QuestTier(
                "gym_challenge", "The Gym Challenge", "minecraft:emerald",
                List.of("Eight Gym Leaders stand between", "you and the Elite Four."));

        // All five gym quests use BADGES with amounts 1, 2, 4, 6 and 8, so they are rising
        // thresholds on one count; badge_4, for example, pays 4000 coins, 25 gems and one key.
        gyms.quests.add(rewardItems(new Quest("badge_1", "First Badge", Quest.Type.BADGES, 1,
                "minecraft:emerald", List.of("Beat any Gym Leader.", "Pewter Gym is closest to spawn.")),
                1250, 0, List.of("cobblemon:ultra_ball:10")));
        gyms.quests.add(rewardItems(new Quest("badge_2", "Two Down", Quest.Type.BADGES, 2,
                "minecraft:emerald", List.of("Earn 2 Gym Badges.")),
                2000, 0, List.of("cobblemon:rare_candy:5")));
        gyms.quests.add(rewardItems(new Quest("badge_4", "Halfway There", Quest.Type.BADGES, 4,
                "minecraft:emerald", List.of("Earn 4 Gym Badges.", "The back half hits harder.")),
                4000, 25, List.of("conquestadditions:sapphire_key:1")));
        gyms.quests.add(rewardItems(new Quest("badge_6", "Six Badges", Quest.Type.BADGES, 6,
                "minecraft:emerald", List.of("Earn 6 Gym Badges.")),
                7500, 50, List.of("cobblemon:master_ball:3")));
        gyms.quests.add(rewardItems(new Quest("badge_8", "Kanto Conquered", Quest.Type.BADGES, 8,
                "minecraft:nether_star", List.of("Earn all 8 Gym Badges.", "The Elite Four await.")),
                15000, 100, List.of("conquestadditions:ruby_key:1")));

        gyms.completeCoins = 12500;
        gyms.completeGems  = 150;
        gyms.completeItems.add("conquestadditions:emerald_key:1");
        gyms.completeBroadcast = "&e★ %player% &7has collected &eall 8 Gym Badges&7 and earned a shot at the Elite Four!";
        cfg.tiers.add(gyms);

        // ========= TIER 3 — the end of the road ===============================
        QuestTier champion = new QuestTier(
                "champions_path", "Champion's Path", "minecraft:dragon_egg",
                List.of("The Elite Four, then the Champion.", "The last thing left to beat."));

        // An empty List.of() gives coins and gems with no items; rewardItems copies it into a new
        // ArrayList, so the quest's list can still be changed.
        champion.quests.add(rewardItems(new Quest("elite_1", "Enter the Elite Four", Quest.Type.ELITE_FOUR, 1,
                "minecraft:diamond_sword", List.of("Defeat one Elite Four member.")),
                10000, 50, List.of()));
        champion.quests.add(rewardItems(new Quest("elite_4", "All Four", Quest.Type.ELITE_FOUR, 4,
                "minecraft:netherite_sword", List.of("Defeat all four Elite Four members.", "Then the Champion will see you.")),
                25000, 150, List.of("conquestadditions:emerald_key:1")));
        champion.quests.add(rewardItems(new Quest("beat_champion", "Champion", Quest.Type.CHAMPION, 1,
                "minecraft:dragon_egg", List.of("Beat the Champion.", "Nobody has done it easily.")),
                50000, 300, List.of("conquestadditions:emerald_key:2")));

        // No completion coins, gems or items are set for this tier, so finishing it pays only the
        // per-quest rewards plus this message.
        champion.completeBroadcast = "&6&l★★ %player% has walked the Champion's Path! ★★";
        cfg.tiers.add(champion);

        // ========= DAILIES — not part of any chapter ==========================
        cfg.dailies.add(daily(reward(new Quest("daily_catch", "Daily: Catch 10", Quest.Type.CATCH, 10,
                "cobblemon:poke_ball", List.of("Catch 10 Pokemon today.")), 500)));
        cfg.dailies.add(daily(reward(new Quest("daily_battles", "Daily: Win 10 Battles", Quest.Type.BATTLE_WIN, 10,
                "minecraft:iron_sword", List.of("Win 10 battles today.")), 500)));
        cfg.dailies.add(daily(reward(new Quest("daily_mobs", "Daily: Clear 20 Mobs", Quest.Type.MOB_KILL, 20,
                "minecraft:bone", List.of("Defeat 20 hostile mobs today.")), 400)));
        // PLAYTIME counts minutes, so 60 means one hour of play.
        cfg.dailies.add(daily(reward(new Quest("daily_playtime", "Daily: Stay a While", Quest.Type.PLAYTIME, 60,
                "minecraft:clock", List.of("Play for 60 minutes today.")), 600)));
        cfg.dailies.add(daily(reward(new Quest("daily_shopper", "Daily: Restock", Quest.Type.SHOP_BUY, 5,
                "minecraft:emerald", List.of("Buy 5 things from the shop.")), 250)));
        cfg.dailies.add(daily(reward(new Quest("daily_seller", "Daily: Clear the Bag", Quest.Type.SHOP_SELL, 32,
                "minecraft:hopper", List.of("Sell 32 items to the shop.")), 300)));
        cfg.dailies.add(daily(reward(new Quest("daily_breeder", "Daily: Breeder", Quest.Type.HATCH_EGG, 1,
                "minecraft:egg", List.of("Hatch an Egg from the Daycare.")), 750)));
        cfg.dailies.add(daily(rewardItems(new Quest("daily_shiny", "Daily: Shiny Hunter", Quest.Type.CATCH_SHINY, 1,
                "conquestadditions:shiny_charm", List.of("Catch a shiny Pokemon today.", "Rare — but it pays.")),
                2500, 25, List.of())));

        return cfg;
    }

    /**
     * Sets coins only; gems and items keep their defaults of 0 and an empty list.
     */
    private static Quest reward(Quest q, long coins) {
        q.rewardCoins = coins;
        return q;
    }

    /**
     * Copies the list, so the immutable List.of argument is never stored on the quest.
     */
    private static Quest rewardItems(Quest q, long coins, long gems, List<String> items) {
        q.rewardCoins = coins;
        q.rewardGems  = gems;
        q.rewardItems = new ArrayList<>(items);
        return q;
    }

    private static Quest daily(Quest q) {
        q.daily = true;
        return q;
    }
}
