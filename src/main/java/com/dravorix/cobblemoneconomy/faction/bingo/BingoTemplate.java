/*
 * Describes one kind of bingo tile: a task, a difficulty tier, an inclusive target range and
 * optional parameter choices. rollTarget and rollParam draw concrete values from these with a
 * Random supplied by the caller. tierForColumn maps a board column to a tier, and defaults builds
 * the stock pool of templates. Fields are public and mutable, and one TYPES list is shared by all
 * three CATCH_TYPE templates.
 */
package com.dravorix.cobblemoneconomy.faction.bingo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BingoTemplate {
    public static final int TIER_EASY = 1;
    public static final int TIER_MEDIUM = 2;
    public static final int TIER_HARD = 3;

    /**
     * Identifier that tiles keep as templateId; each template in the default pool has a distinct
     * one.
     */
    public String id;
    public BingoTask task;
    /**
     * Holds one of TIER_EASY, TIER_MEDIUM or TIER_HARD, which tierForColumn compares against board
     * columns.
     */
    public int tier;
    public long minTarget;
    public long maxTarget;
    /**
     * Choices for the task's {param}; null or empty means the rolled tile gets a null param.
     */
    public List<String> params;

    public BingoTemplate(String id, BingoTask task, int tier, long minTarget, long maxTarget, List<String> params) {
        this.id = id;
        this.task = task;
        this.tier = tier;
        this.minTarget = minTarget;
        this.maxTarget = maxTarget;
        this.params = params;
    }

    /**
     * Draws uniformly from minTarget to maxTarget inclusive. Example: 40..80 calls nextInt(41),
     * which yields 0..40, giving 40..80. If max is not above min it returns min, which also covers
     * the fixed 1..1 shiny template. The width is cast to int, so it has to fit in an int.
     */
    public long rollTarget(Random rng) {
        if (maxTarget <= minTarget) return minTarget;
        return minTarget + rng.nextInt((int) (maxTarget - minTarget + 1));
    }

    /**
     * Picks one entry uniformly. A single-entry list, like each delivery template's, always
     * returns that entry.
     */
    public String rollParam(Random rng) {
        if (params == null || params.isEmpty()) return null;
        return params.get(rng.nextInt(params.size()));
    }

    // Columns 0-2 are easy, 3-5 medium, the rest hard.
    public static int tierForColumn(int column) {
        // With BingoTile.COLUMNS at 9, columns 6, 7 and 8 fall through to hard, and a negative
        // column counts as easy.
        if (column <= 2) return TIER_EASY;
        if (column <= 5) return TIER_MEDIUM;
        return TIER_HARD;
    }

    /**
     * Species pools for the three CATCH_SPECIES templates, as bare lowercase names with no
     * namespace, which describe capitalises directly.
     */
    private static final List<String> SPECIES_COMMON = List.of(
            "caterpie", "weedle", "pidgey", "rattata", "zubat", "geodude",
            "magikarp", "psyduck", "poliwag", "tentacool", "spearow",
            "sentret", "hoothoot", "wurmple");
    private static final List<String> SPECIES_UNCOMMON = List.of(
            "growlithe", "machop", "abra", "gastly", "onix", "eevee",
            "scyther", "cubone", "ponyta", "seel", "doduo", "shellder",
            "krabby", "sandshrew");
    private static final List<String> SPECIES_RARE = List.of(
            "dratini", "larvitar", "bagon", "beldum", "gible", "riolu",
            "chansey", "lapras", "snorlax", "aerodactyl", "porygon",
            "skarmory");

    /**
     * Type names used as the param of the CATCH_TYPE templates and shown as e.g. "Fire-type".
     */
    private static final List<String> TYPES = List.of(
            "fire", "water", "grass", "electric", "psychic",
            "rock", "ground", "flying", "bug", "poison",
            "fighting", "ice", "dragon", "dark", "steel", "fairy",
            "ghost", "normal");

    /**
     * Returns a new list of 36 new templates on each call: 10 easy, 13 medium and 13 hard. The
     * lists are grouped by task family, not by tier, so tier has to be read from each template's
     * field. The param lists are immutable List.of instances.
     */
    public static List<BingoTemplate> defaults() {
        List<BingoTemplate> pool = new ArrayList<>();
        pool.add(new BingoTemplate("catch_easy", BingoTask.CATCH, TIER_EASY, 40, 80, null));
        pool.add(new BingoTemplate("battles_easy", BingoTask.BATTLE_WIN, TIER_EASY, 25, 50, null));
        pool.add(new BingoTemplate("mobs_easy", BingoTask.MOB_KILL, TIER_EASY, 60, 120, null));
        pool.add(new BingoTemplate("type_easy", BingoTask.CATCH_TYPE, TIER_EASY, 10, 20, TYPES));
        pool.add(new BingoTemplate("trainers_easy", BingoTask.TRAINER_WIN, TIER_EASY, 8, 15, null));
        pool.add(new BingoTemplate("playtime_easy", BingoTask.PLAYTIME, TIER_EASY, 180, 360, null));
        pool.add(new BingoTemplate("eggs_easy", BingoTask.EGG_HATCH, TIER_EASY, 3, 6, null));

        pool.add(new BingoTemplate("catch_med", BingoTask.CATCH, TIER_MEDIUM, 120, 220, null));
        pool.add(new BingoTemplate("battles_med", BingoTask.BATTLE_WIN, TIER_MEDIUM, 80, 140, null));
        pool.add(new BingoTemplate("type_med", BingoTask.CATCH_TYPE, TIER_MEDIUM, 30, 55, TYPES));
        pool.add(new BingoTemplate("trainers_med", BingoTask.TRAINER_WIN, TIER_MEDIUM, 25, 45, null));
        pool.add(new BingoTemplate("mobs_med", BingoTask.MOB_KILL, TIER_MEDIUM, 200, 350, null));
        pool.add(new BingoTemplate("pvp_med", BingoTask.PVP_WIN, TIER_MEDIUM, 6, 12, null));
        pool.add(new BingoTemplate("eggs_med", BingoTask.EGG_HATCH, TIER_MEDIUM, 10, 18, null));
        pool.add(new BingoTemplate("gym_med", BingoTask.GYM_WIN, TIER_MEDIUM, 5, 10, null));
        pool.add(new BingoTemplate("playtime_med", BingoTask.PLAYTIME, TIER_MEDIUM, 600, 1000, null));
        // Min and max are both 1, so rollTarget always returns 1.
        pool.add(new BingoTemplate("shiny_any", BingoTask.CATCH_SHINY, TIER_MEDIUM, 1, 1, null));

        pool.add(new BingoTemplate("catch_hard", BingoTask.CATCH, TIER_HARD, 350, 600, null));
        pool.add(new BingoTemplate("type_hard", BingoTask.CATCH_TYPE, TIER_HARD, 80, 140, TYPES));
        pool.add(new BingoTemplate("battles_hard", BingoTask.BATTLE_WIN, TIER_HARD, 220, 380, null));

        // Each delivery template has one namespaced item id as its only param. describe drops the
        // prefix, so a roll of 1000 reads "delivered 1,000 Raw iron".
        pool.add(new BingoTemplate("deliver_iron", BingoTask.DELIVER, TIER_HARD, 1000, 2000,
                List.of("minecraft:raw_iron")));
        pool.add(new BingoTemplate("deliver_wheat", BingoTask.DELIVER, TIER_HARD, 8000, 12000,
                List.of("minecraft:wheat")));
        pool.add(new BingoTemplate("deliver_bamboo", BingoTask.DELIVER, TIER_HARD, 4000, 6000,
                List.of("minecraft:bamboo")));
        pool.add(new BingoTemplate("deliver_coal", BingoTask.DELIVER, TIER_MEDIUM, 1500, 2500,
                List.of("minecraft:coal")));
        pool.add(new BingoTemplate("deliver_copper", BingoTask.DELIVER, TIER_MEDIUM, 1200, 2000,
                List.of("minecraft:raw_copper")));
        pool.add(new BingoTemplate("deliver_logs", BingoTask.DELIVER, TIER_EASY, 600, 1200,
                List.of("minecraft:oak_log")));
        pool.add(new BingoTemplate("deliver_stone", BingoTask.DELIVER, TIER_EASY, 2000, 3500,
                List.of("minecraft:cobblestone")));

        // Every roll of these picks one species from the tier's pool, so two tiles from the same
        // template can ask for different species.
        pool.add(new BingoTemplate("species_common", BingoTask.CATCH_SPECIES, TIER_EASY, 80, 150, SPECIES_COMMON));
        pool.add(new BingoTemplate("species_uncommon", BingoTask.CATCH_SPECIES, TIER_MEDIUM, 30, 60, SPECIES_UNCOMMON));
        pool.add(new BingoTemplate("species_rare", BingoTask.CATCH_SPECIES, TIER_HARD, 8, 16, SPECIES_RARE));

        pool.add(new BingoTemplate("pvp_hard", BingoTask.PVP_WIN, TIER_HARD, 18, 30, null));
        pool.add(new BingoTemplate("raid_hard", BingoTask.RAID_CLEAR, TIER_HARD, 6, 12, null));
        pool.add(new BingoTemplate("safari_hard", BingoTask.SAFARI_TRIP, TIER_HARD, 10, 18, null));
        pool.add(new BingoTemplate("eggs_hard", BingoTask.EGG_HATCH, TIER_HARD, 25, 40, null));
        pool.add(new BingoTemplate("gym_hard", BingoTask.GYM_WIN, TIER_HARD, 16, 24, null));
        pool.add(new BingoTemplate("mobs_hard", BingoTask.MOB_KILL, TIER_HARD, 600, 1000, null));
        return pool;
    }
}
