/*
 * Loads, saves and supplies the faction questline configuration, stored as pretty-printed JSON.
 * load writes the built-in defaults when the file is absent. Otherwise it parses the file and
 * merges in any default questline whose id is missing, saving only when something was added. Read
 * or parse failures fall back to defaults and leave the file as it is. defaults assembles an
 * initiation trial and an armoury line for each of glacier, inferno and tempest, through the q,
 * trial and armoury helpers.
 */
package com.dravorix.cobblemoneconomy.faction.quest;

import com.dravorix.cobblemoneconomy.quest.Quest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FactionQuestConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger("conquestadditions");

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * Serialised as the top-level keys "enabled" and "lines".
     */
    public boolean enabled = true;
    public List<FactionQuestLine> lines = new ArrayList<>();

    public FactionQuestConfig() {}

    /**
     * Never throws and never returns null. Every failure path logs and hands back a freshly built
     * default config.
     */
    public static FactionQuestConfig load(File file) {
        try {
            // On first run the defaults are written before being returned, so the file and the
            // in-memory config match.
            if (!file.exists()) {
                FactionQuestConfig defaults = defaults();
                defaults.save(file);
                return defaults;
            }
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                FactionQuestConfig cfg = GSON.fromJson(reader, FactionQuestConfig.class);
                // Gson returns null for an empty file. Defaults are returned without saving, so
                // the empty file stays as it is.
                if (cfg == null) return defaults();
                // Rewrites an existing file only when questlines were appended, and the rewrite
                // reformats the whole file through GSON.
                if (cfg.addMissingLines()) cfg.save(file);
                return cfg;
            }
        } catch (JsonParseException e) {
            LOGGER.error("[FactionQuests] faction_quests.json is not valid JSON, so DEFAULTS are in use and your file was left untouched. Fix it and reload. Parser said: {}", e.getMessage());
            return defaults();
        } catch (Exception e) {
            LOGGER.error("[FactionQuests] Could not read faction_quests.json: {}", e.toString());
            return defaults();
        }
    }

    // Appends default questlines whose ids are not yet present; returns true if any were added.
    boolean addMissingLines() {
        // Guards against an explicit "lines": null in the file. A missing key keeps the field's
        // initial empty list.
        if (lines == null) lines = new ArrayList<>();
        Set<String> have = new HashSet<>();
        for (FactionQuestLine line : lines) {
            // Ids are lowercased with Locale.ROOT so matching ignores case: a file entry
            // "Initiation_Glacier" blocks the default "initiation_glacier". Null entries and null
            // ids are skipped.
            if (line != null && line.id != null) have.add(line.id.toLowerCase(Locale.ROOT));
        }
        List<String> added = new ArrayList<>();
        // A file line whose id matches a default keeps the file's version even if its contents
        // differ. Example: a file holding only initiation_glacier gets the other five appended in
        // defaults order.
        for (FactionQuestLine line : defaults().lines) {
            if (have.contains(line.id.toLowerCase(Locale.ROOT))) continue;
            lines.add(line);
            added.add(line.id);
        }
        if (!added.isEmpty()) {
            LOGGER.info("[FactionQuests] Added {} new questline(s) to faction_quests.json: {}", added.size(), added);
            return true;
        }
        return false;
    }

    /**
     * Failures are logged, not thrown, so load still returns its config when the write fails.
     */
    public void save(File file) {
        try {
            file.getParentFile().mkdirs();
            try (Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(this, w);
            }
        } catch (Exception e) {
            LOGGER.error("[FactionQuests] Could not write faction_quests.json: {}", e.toString());
        }
    }

    /**
     * Builds a quest with a one-line description and crests as its only reward; coins, gems, items
     * and commands keep FactionQuest's empty defaults.
     */
    private static FactionQuest q(String id, String title, String desc, Quest.Type type, String param, int amount, long crests, String icon) {
        FactionQuest fq = new FactionQuest();
        fq.id = id; fq.title = title; fq.description = List.of(desc); fq.type = type; fq.param = param;
        fq.amount = amount; fq.rewardCrests = crests; fq.icon = icon;
        return fq;
    }

    /**
     * Builds the line with id "initiation_<factionId>", open to non-members and with no
     * prerequisite line. Its only completion payout is the broadcast, whose text carries & colour
     * codes and a %player% token.
     */
    private static FactionQuestLine trial(String factionId, String factionName, String title, String icon, String flavour, String element, List<FactionQuest> quests) {
        FactionQuestLine line = new FactionQuestLine();
        line.id = "initiation_" + factionId; line.faction = factionId; line.requiresMembership = false;
        line.title = title; line.icon = icon;
        line.description = List.of(flavour, "Finish this to earn your place.");
        line.quests = quests;
        line.completeBroadcast = "&6%player% &7has earned their place with &b" + factionName + "&7!";
        return line;
    }

    /**
     * Builds the line with id "armoury_<factionId>", which needs membership and names
     * "initiation_<factionId>" as its prerequisite. That is the id trial builds, so both must be
     * called with the same factionId. It pays 150 crests and one item string such as
     * "conquestadditions:glacier_axe:1".
     */
    private static FactionQuestLine armoury(String factionId, String factionName, String title, String icon, String flavour, String weaponId, String weaponName, List<FactionQuest> quests) {
        FactionQuestLine line = new FactionQuestLine();
        line.id = "armoury_" + factionId; line.faction = factionId; line.requiresMembership = true;
        line.requiresLine = "initiation_" + factionId;
        line.title = title; line.icon = icon;
        line.description = List.of(flavour, "Finish this to earn the " + weaponName + ".");
        line.quests = quests;
        line.completeItems = List.of("conquestadditions:" + weaponId + ":1");
        line.completeCrests = 150;
        line.completeBroadcast = "&6%player% &7has claimed the &b" + weaponName + "&7 for &b" + factionName + "&7!";
        return line;
    }

    /**
     * Adds the three trials before the three armouries. This is also the order in which
     * addMissingLines appends whatever is missing.
     */
    public static FactionQuestConfig defaults() {
        FactionQuestConfig cfg = new FactionQuestConfig();

        // Each trial has four quests. Glacier pays 5 + 10 + 10 + 15 = 40 crests in total, and
        // inferno and tempest pay the same.
        cfg.lines.add(trial("glacier", "Team Glacier", "The Glacier Trial", "minecraft:blue_ice",
                "Glacier does not rush.", "ice", List.of(
                        q("glacier_1", "Cold Open", "Catch 30 Pokemon.", Quest.Type.CATCH, "", 30, 5, "minecraft:snowball"),
                        q("glacier_2", "Frozen Study", "Catch 15 Ice-type Pokemon.", Quest.Type.CATCH_TYPE, "ice", 15, 10, "minecraft:packed_ice"),
                        q("glacier_3", "The Long Watch", "Spend 240 minutes online.", Quest.Type.PLAYTIME, "", 240, 10, "minecraft:clock"),
                        q("glacier_4", "Hold the Line", "Win 60 battles.", Quest.Type.BATTLE_WIN, "", 60, 15, "minecraft:shield"))));

        cfg.lines.add(trial("inferno", "Team Inferno", "The Inferno Trial", "minecraft:blaze_powder",
                "Inferno does not wait.", "fire", List.of(
                        q("inferno_1", "First Spark", "Catch 30 Pokemon.", Quest.Type.CATCH, "", 30, 5, "minecraft:fire_charge"),
                        q("inferno_2", "Trial by Fire", "Catch 15 Fire-type Pokemon.", Quest.Type.CATCH_TYPE, "fire", 15, 10, "minecraft:magma_block"),
                        q("inferno_3", "No Quarter", "Win 90 battles.", Quest.Type.BATTLE_WIN, "", 90, 10, "minecraft:iron_sword"),
                        q("inferno_4", "Proving Ground", "Earn 2 gym badges.", Quest.Type.BADGES, "", 2, 15, "conquestadditions:boulder_badge"))));

        cfg.lines.add(trial("tempest", "Team Tempest", "The Tempest Trial", "minecraft:lightning_rod",
                "Tempest does not stay still.", "electric", List.of(
                        q("tempest_1", "First Gust", "Catch 30 Pokemon.", Quest.Type.CATCH, "", 30, 5, "minecraft:feather"),
                        q("tempest_2", "Storm Chaser", "Catch 15 Electric-type Pokemon.", Quest.Type.CATCH_TYPE, "electric", 15, 10, "minecraft:lightning_rod"),
                        q("tempest_3", "Ground Covered", "Hatch 8 eggs.", Quest.Type.HATCH_EGG, "", 8, 10, "minecraft:egg"),
                        q("tempest_4", "Scatter Them", "Clear 250 mobs.", Quest.Type.MOB_KILL, "", 250, 15, "minecraft:bow"))));

        // Each armoury has eight quests worth 20 + 25 + 30 + 40 + 50 + 60 + 75 + 100 = 400 crests,
        // on top of the 150 for completing the line.
        cfg.lines.add(armoury("glacier", "Team Glacier", "The Glacier Armoury", "minecraft:blue_ice",
                "The ice gives nothing up quickly.", "glacier_axe", "Glacier Axe", List.of(
                        q("armoury_glacier_1", "Cold Study", "Catch 40 Ice-type Pokemon.", Quest.Type.CATCH_TYPE, "ice", 40, 20, "minecraft:packed_ice"),
                        q("armoury_glacier_2", "First Thaw", "Win 150 battles.", Quest.Type.BATTLE_WIN, "", 150, 25, "minecraft:iron_sword"),
                        q("armoury_glacier_3", "The Long Winter", "Spend 600 minutes online.", Quest.Type.PLAYTIME, "", 600, 30, "minecraft:clock"),
                        q("armoury_glacier_4", "Eight Trials", "Earn all 8 gym badges.", Quest.Type.BADGES, "", 8, 40, "conquestadditions:boulder_badge"),
                        q("armoury_glacier_5", "Deep Ice", "Catch 100 more Ice-type Pokemon.", Quest.Type.CATCH_TYPE, "ice", 100, 50, "minecraft:blue_ice"),
                        q("armoury_glacier_6", "Cold Trade", "Earn 15,000 PokeCoins.", Quest.Type.EARN_COINS, "", 15000, 60, "minecraft:gold_ingot"),
                        q("armoury_glacier_7", "Unbroken", "Win 400 more battles.", Quest.Type.BATTLE_WIN, "", 400, 75, "minecraft:shield"),
                        q("armoury_glacier_8", "The Glacier Remembers", "Contribute 4,000 faction points in your career.", Quest.Type.FACTION_POINTS, "", 4000, 100, "minecraft:heart_of_the_sea"))));

        cfg.lines.add(armoury("inferno", "Team Inferno", "The Inferno Armoury", "minecraft:blaze_powder",
                "The forge asks for everything.", "inferno_sword", "Inferno Sword", List.of(
                        q("armoury_inferno_1", "Burning Study", "Catch 40 Fire-type Pokemon.", Quest.Type.CATCH_TYPE, "fire", 40, 20, "minecraft:magma_block"),
                        q("armoury_inferno_2", "First Blood", "Win 150 battles.", Quest.Type.BATTLE_WIN, "", 150, 25, "minecraft:iron_sword"),
                        q("armoury_inferno_3", "Scorched Earth", "Clear 1,500 mobs.", Quest.Type.MOB_KILL, "", 1500, 30, "minecraft:blaze_rod"),
                        q("armoury_inferno_4", "Eight Trials", "Earn all 8 gym badges.", Quest.Type.BADGES, "", 8, 40, "conquestadditions:boulder_badge"),
                        q("armoury_inferno_5", "White Heat", "Catch 100 more Fire-type Pokemon.", Quest.Type.CATCH_TYPE, "fire", 100, 50, "minecraft:fire_charge"),
                        q("armoury_inferno_6", "Spoils", "Earn 15,000 PokeCoins.", Quest.Type.EARN_COINS, "", 15000, 60, "minecraft:gold_ingot"),
                        q("armoury_inferno_7", "No Quarter", "Win 400 more battles.", Quest.Type.BATTLE_WIN, "", 400, 75, "minecraft:diamond_sword"),
                        q("armoury_inferno_8", "The Inferno Remembers", "Contribute 4,000 faction points in your career.", Quest.Type.FACTION_POINTS, "", 4000, 100, "minecraft:blaze_powder"))));

        cfg.lines.add(armoury("tempest", "Team Tempest", "The Tempest Armoury", "minecraft:lightning_rod",
                "The storm does not wait to be ready.", "tempest_hammer", "Tempest Hammer", List.of(
                        q("armoury_tempest_1", "Charged Study", "Catch 40 Electric-type Pokemon.", Quest.Type.CATCH_TYPE, "electric", 40, 20, "minecraft:lightning_rod"),
                        q("armoury_tempest_2", "First Strike", "Win 150 battles.", Quest.Type.BATTLE_WIN, "", 150, 25, "minecraft:iron_sword"),
                        q("armoury_tempest_3", "Far Afield", "Hatch 30 eggs.", Quest.Type.HATCH_EGG, "", 30, 30, "minecraft:egg"),
                        q("armoury_tempest_4", "Eight Trials", "Earn all 8 gym badges.", Quest.Type.BADGES, "", 8, 40, "conquestadditions:boulder_badge"),
                        q("armoury_tempest_5", "Full Charge", "Catch 100 more Electric-type Pokemon.", Quest.Type.CATCH_TYPE, "electric", 100, 50, "minecraft:copper_block"),
                        q("armoury_tempest_6", "Fast Hands", "Earn 15,000 PokeCoins.", Quest.Type.EARN_COINS, "", 15000, 60, "minecraft:gold_ingot"),
                        q("armoury_tempest_7", "Rolling Thunder", "Win 400 more battles.", Quest.Type.BATTLE_WIN, "", 400, 75, "minecraft:trident"),
                        q("armoury_tempest_8", "The Tempest Remembers", "Contribute 4,000 faction points in your career.", Quest.Type.FACTION_POINTS, "", 4000, 100, "minecraft:lightning_rod"))));

        return cfg;
    }
}
