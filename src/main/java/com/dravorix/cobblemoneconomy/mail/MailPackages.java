/*
 * Holds named item presets read from a JSON file with Gson, and turns a preset into ready item
 * stacks. load writes and returns a default set when the file is missing. It returns the defaults
 * in memory, without writing them, when the file parses to nothing; otherwise it returns the
 * parsed contents as they are. buildContents looks up each entry's id in the item registry, drops
 * ids that resolve to the empty item, and splits counts into stacks no bigger than the item's
 * maximum. The public fields define the JSON shape: a packages object keyed by preset id, where
 * each preset has label, items and expiresDays.
 */
package com.dravorix.cobblemoneconomy.mail;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Item presets loaded from a JSON file, delivered by id through
 * {@link MailManager#sendPreset}.
 */
public class MailPackages {

    /**
     * Pretty printing makes the written file indented and readable when edited by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * For the defaults, LinkedHashMap keeps the presets in the order they are put, which is also
     * the order in which they are written.
     */
    public Map<String, Preset> packages = new LinkedHashMap<>();

    public static class Preset {
        /**
         * Gson builds presets through the no-argument constructor, so these initializers apply to
         * any key missing from the JSON.
         */
        public String label = "Package";
        public List<Entry> items = new ArrayList<>();
        /** Days until the package expires; 0 = never. */
        public int expiresDays = 0;
    }

    public static class Entry {
        /**
         * An entry with no id in the JSON falls back to this value, and one with no count falls
         * back to 1.
         */
        public String id = "minecraft:stone";
        public int count = 1;
    }

    public Preset get(String presetId) {
        return packages.get(presetId);
    }

    /** Builds the preset's item stacks, splitting counts by each item's max stack size. */
    public List<class_1799> buildContents(String presetId) {
        Preset preset = packages.get(presetId);
        // An unknown preset id returns null, which sendPreset treats as failure.
        if (preset == null) return null;
        List<class_1799> out = new ArrayList<>();
        for (Entry entry : preset.items) {
            class_2960 id = class_2960.method_12829(entry.id);
            // An id that fails to parse is treated as the empty item; the registry result is
            // compared with the empty item too, and either way the entry is skipped.
            class_1792 item = id == null ? class_1802.field_8162 : class_7923.field_41178.method_10223(id);
            if (item == class_1802.field_8162) continue;
            // A count of zero or below still delivers one item.
            int remaining = Math.max(1, entry.count);
            // The floor of 1 stops the loop from spinning; with a maximum of 64 and a count of
            // 150, the loop adds stacks of 64, 64 and 22.
            int max = Math.max(1, item.method_7882());
            while (remaining > 0) {
                int take = Math.min(remaining, max);
                out.add(new class_1799(item, take));
                remaining -= take;
            }
        }
        return out;
    }

    public static MailPackages load(File file) {
        try {
            // Only a missing file is written to disk; the defaults are saved first and then
            // returned.
            if (!file.exists()) {
                MailPackages defaults = withDefaults();
                defaults.save(file);
                return defaults;
            }
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                MailPackages loaded = GSON.fromJson(reader, MailPackages.class);
                // An empty file makes Gson return null, and "packages": null leaves the map null;
                // both cases return the defaults without overwriting the file.
                if (loaded == null || loaded.packages == null) {
                    return withDefaults();
                }
                return loaded;
            }
        } catch (IOException e) {
            // Only I/O errors are wrapped here; a JSON syntax error from Gson is already unchecked
            // and passes through as it is.
            throw new RuntimeException("Failed to load mail packages", e);
        }
    }

    public void save(File file) {
        try {
            // Missing parent directories are created, so the first save works on a fresh server.
            file.getParentFile().mkdirs();
            try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to save mail packages", e);
        }
    }

    /**
     * The defaults are one starter kit, five rank boxes and three bi-weekly rewards, and none of
     * them expire.
     */
    private static MailPackages withDefaults() {
        MailPackages def = new MailPackages();
        Preset starter = new Preset();
        starter.label = "Starter Kit";
        starter.items.add(entry("minecraft:stone_sword", 1));
        starter.items.add(entry("minecraft:stone_pickaxe", 1));
        starter.items.add(entry("minecraft:stone_axe", 1));
        starter.items.add(entry("minecraft:stone_shovel", 1));
        starter.items.add(entry("cobblemon:pokedex", 1));
        starter.items.add(entry("cobblemon:poke_ball", 10));
        starter.items.add(entry("cobblemon:potion", 5));
        def.packages.put("starter_kit", starter);

        def.packages.put("rank_soulsilver_box", box("Soul Silver Rank Box",
                entry("conquestadditions:sapphire_key", 1), entry("cobblemon:rare_candy", 30),
                entry("cobblemon:master_ball", 2), entry("conquestadditions:shiny_charm", 2)));
        def.packages.put("rank_heartgold_box", box("Heart Gold Rank Box",
                entry("conquestadditions:ruby_key", 1), entry("cobblemon:rare_candy", 50),
                entry("cobblemon:master_ball", 3), entry("conquestadditions:shiny_charm", 3)));
        def.packages.put("rank_sapphire_box", box("Sapphire Rank Box",
                entry("conquestadditions:emerald_key", 1), entry("conquestadditions:sapphire_key", 1),
                entry("cobblemon:rare_candy", 75), entry("cobblemon:master_ball", 5),
                entry("conquestadditions:shiny_charm", 4)));
        def.packages.put("rank_ruby_box", box("Ruby Rank Box",
                entry("conquestadditions:emerald_key", 2), entry("conquestadditions:ruby_key", 1),
                entry("cobblemon:rare_candy", 110), entry("cobblemon:master_ball", 7),
                entry("conquestadditions:shiny_charm", 5)));
        def.packages.put("rank_emerald_box", box("Emerald Rank Box",
                entry("conquestadditions:emerald_key", 3), entry("conquestadditions:ruby_key", 1),
                entry("conquestadditions:sapphire_key", 1), entry("cobblemon:rare_candy", 150),
                entry("cobblemon:master_ball", 10), entry("conquestadditions:shiny_charm", 6)));

        def.packages.put("biweekly_sapphire", box("Sapphire Bi-Weekly Reward",
                entry("conquestadditions:sapphire_key", 1), entry("conquestadditions:shiny_charm", 2),
                entry("cobblemon:rare_candy", 15)));
        def.packages.put("biweekly_ruby", box("Ruby Bi-Weekly Reward",
                entry("conquestadditions:ruby_key", 1), entry("conquestadditions:shiny_charm", 3),
                entry("cobblemon:rare_candy", 20)));
        def.packages.put("biweekly_emerald", box("Emerald Bi-Weekly Reward",
                entry("conquestadditions:emerald_key", 1), entry("conquestadditions:shiny_charm", 4),
                entry("cobblemon:rare_candy", 30)));
        return def;
    }

    /**
     * Builds a preset with the given label and entries in order, leaving expiresDays at 0.
     */
    private static Preset box(String label, Entry... items) {
        Preset p = new Preset();
        p.label = label;
        for (Entry e : items) p.items.add(e);
        return p;
    }

    private static Entry entry(String id, int count) {
        Entry e = new Entry();
        e.id = id;
        e.count = count;
        return e;
    }
}
