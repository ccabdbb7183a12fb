/*
 * Holds the collectible skins loaded from skins.json under the mod's config folder, and each load
 * replaces the list as a whole. When the file is missing, load writes two default entries and
 * adopts them. Otherwise it parses the file with Gson. all and size read whatever list was last
 * swapped in, and that list is an unmodifiable copy, never the parsed one.
 */
package com.dravorix.cobblemoneconomy.skindex;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The collectible skins, read from {@code skins.json} in the mod's config folder. Each skin is a
 * species, the Cobblemon aspect that marks it, and the name players see.
 */
public final class SkinRegistry {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * The list starts empty, so all and size report an empty registry until load succeeds once.
     */
    private static List<Skin> skins = List.of();

    private SkinRegistry() {}

    public static class Skin {
        /** Species id as Cobblemon's showdown id, e.g. "beedrill". */
        public String species = "";
        /** The aspect a Pokemon carries when it wears this skin, e.g. "mega". */
        public String aspect = "";
        public String displayName = "";

        /**
         * Gson uses this public no-argument constructor, so a field absent from the JSON keeps ""
         * rather than null.
         */
        public Skin() {}

        Skin(String species, String aspect, String displayName) {
            this.species = species;
            this.aspect = aspect;
            this.displayName = displayName;
        }

        /** The key stored per player, e.g. "beedrill:mega". */
        public String key() {
            // Only the species is lowercased while the aspect is kept as written, so species
            // "Beedrill" with aspect "Mega" gives "beedrill:Mega".
            return species.toLowerCase(Locale.ROOT) + ":" + aspect;
        }
    }

    /** The file's layout: {@code {"skins": [...]}}. */
    private static class Data {
        List<Skin> skins = new ArrayList<>();
    }

    /**
     * Reads skins.json, writing the defaults when it is missing. A file that does not parse is
     * left untouched and the skins already loaded stay in use.
     */
    public static void load() {
        File file = FabricLoader.getInstance().getConfigDir().resolve(CobblemonEconomy.MOD_ID)
                .resolve("skins.json").toFile();
        try {
            if (!file.exists()) {
                Data defaults = new Data();
                defaults.skins.add(new Skin("beedrill", "mega", "Mega Beedrill"));
                defaults.skins.add(new Skin("eevee", "shiny", "Shiny Eevee"));
                File parent = file.getParentFile();
                if (parent != null) parent.mkdirs();
                try (Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                    GSON.toJson(defaults, w);
                }
                // The defaults are adopted only after the write succeeds; an I/O failure jumps to
                // the catch and the previous list stays in use.
                skins = List.copyOf(defaults.skins);
                return;
            }
            Data data = GSON.fromJson(Files.readString(file.toPath(), StandardCharsets.UTF_8), Data.class);
            // Gson returns null for an empty file, and an explicit null skins value leaves the
            // list null; both give an empty registry, while a missing skins key keeps Data's empty
            // list.
            skins = data == null || data.skins == null ? List.of() : List.copyOf(data.skins);
        } catch (Exception e) {
            CobblemonEconomy.LOGGER.error("[Skindex] Could not load skins.json, keeping {} skin(s): {}",
                    skins.size(), e.toString());
        }
    }

    /** Every registered skin, in file order. */
    public static List<Skin> all() {
        return skins;
    }

    public static int size() {
        return skins.size();
    }
}
