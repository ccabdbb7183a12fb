/*
 * Loads, seeds, migrates and saves shop catalogues kept as JSON, using one shared Gson instance
 * for both reading and writing. The three loaders, load, loadPremium and loadFaction, follow the
 * same path. A missing file is filled with a catalogue built in code and written out. An existing
 * file is parsed into a ShopConfig. A parse error falls back to the built-in catalogue without
 * writing. After a successful parse, normalizePricing strips null shelves and items and hands each
 * item to its own normalizePricing. loadFaction first runs four migration steps and writes the
 * file back only when at least one of them reports a change. The private builders assemble
 * catalogues from ShopCategory and ShopItem objects with fixed prices in CRESTS, POKEGEMS or
 * POKECOINS.
 */
package com.dravorix.cobblemoneconomy.shop;

import com.dravorix.cobblemoneconomy.economy.Currency;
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
 * A shop catalogue as stored in a JSON file.
 *
 * A missing file is seeded with the built-in default catalogue. A file that
 * fails to parse is left untouched and the default catalogue is used until it
 * is fixed and reloaded.
 */
public class ShopConfig {
    /**
     * One logger serves all three catalogues, so messages about shop.json, gemshop.json and
     * factionshop.json all go to the same named logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("ConquestShop");

    /**
     * Pretty printing keeps written catalogues indented, so they can be edited by hand and
     * reloaded. The same instance reads and writes, so the keys in the file are the Java field
     * names as they stand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * The panel look, e.g. "pokemart" or "factions".
     */
    public String skin = "pokemart";

    /**
     * The categories in merchant order.
     */
    public List<ShopCategory> categories = new ArrayList<>();

    /**
     * Reads shop.json, freshly, every time it is called - that is what makes
     * /shop reload pick up an edit.
     *
     * A missing file is seeded with the default catalog. A file that will
     * not parse is NOT touched and NOT replaced; the default catalog is used
     * in its place.
     */
    public static ShopConfig load(File file) {
        try {
            // The seeded catalogue is saved and returned as built. If the save fails, save throws
            // a RuntimeException, which neither catch clause below handles, so it leaves load.
            if (!file.exists()) {
                ShopConfig defaults = defaultCatalog();
                defaults.save(file);
                return defaults;
            }
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                // Gson builds the object through the implicit no-argument constructor. Keys absent
                // from the file keep their field defaults: the pokemart skin and an empty list. An
                // explicit null for categories sets the field to null, which normalizePricing then
                // replaces.
                ShopConfig cfg = GSON.fromJson(reader, ShopConfig.class);
                if (cfg == null) {
                    // The file parsed to nothing (e.g. whitespace only).
                    cfg = defaultCatalog();
                }
                // Runs on every successful parse, so null shelves or items left by stray commas
                // never reach callers. The cleaned result is not written back to the file.
                cfg.normalizePricing();
                return cfg;
            }
        } catch (JsonParseException e) {
            // Deliberately NOT overwriting the file. See class comment.
            LOGGER.error("[Shop] shop.json is not valid JSON, so the DEFAULT catalog is in use and your "
                    + "file was left untouched. Fix it (usually a stray or missing comma) and run "
                    + "/shop reload. Parser said: {}", e.getMessage());
            // Each failed load builds a fresh default catalogue that lives only in memory. The
            // next reload that parses cleanly replaces it.
            return defaultCatalog();
        } catch (IOException e) {
            // Read errors other than bad JSON, such as a denied permission, stop the load with an
            // unchecked exception instead of falling back to the defaults.
            throw new RuntimeException("Failed to load shop config", e);
        }
    }

    /**
     * Same job as {@link #load}, for gemshop.json, seeded from the premium
     * (Pokegem) catalog.
     */
    public static ShopConfig loadPremium(File file) {
        try {
            if (!file.exists()) {
                // Same seeding rule as load, but from premiumCatalog, which leaves the skin at its
                // pokemart field default.
                ShopConfig defaults = premiumCatalog();
                defaults.save(file);
                return defaults;
            }
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                ShopConfig cfg = GSON.fromJson(reader, ShopConfig.class);
                if (cfg == null) {
                    // A file that parses to null, such as a whitespace-only one, gets the premium
                    // catalogue in memory only; it is not saved over the file.
                    cfg = premiumCatalog();
                }
                // The same null-shelf and null-item cleanup as load, done before the catalogue is
                // handed back.
                cfg.normalizePricing();
                return cfg;
            }
        } catch (JsonParseException e) {
            LOGGER.error("[Shop] gemshop.json is not valid JSON, so the DEFAULT gem catalog is in use "
                    + "and your file was left untouched. Fix it and run /gemshop reload. Parser said: {}",
                    e.getMessage());
            // Parse failures fall back to premiumCatalog, not to defaultCatalog, so the gem shop
            // never shows the coin shelves.
            return premiumCatalog();
        } catch (IOException e) {
            // As in load, I/O errors propagate instead of falling back.
            throw new RuntimeException("Failed to load gem shop config", e);
        }
    }

    /**
     * Writes this object as indented UTF-8 JSON, replacing any existing file. Failures are
     * rethrown unchecked, so a loader that seeds a file fails or falls back according to its own
     * catch clauses.
     */
    public void save(File file) {
        try {
            // Parent folders are created first so a first-run seed works in a fresh config
            // directory. The boolean result is ignored, because the writer below reports any real
            // failure.
            file.getParentFile().mkdirs();
            try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                // Serializes skin and categories. Static fields such as LOGGER and GSON are
                // skipped by Gson's defaults.
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to save shop config", e);
        }
    }

    /**
     * Reads factionshop.json, seeding a missing file with the faction
     * catalogue. A loaded file is brought up to date (missing shelves, merged
     * armour, earned armour, faction skin) and written back if anything
     * changed. A file that will not parse or cannot be read is left untouched
     * and the faction catalogue is used instead.
     */
    public static ShopConfig loadFaction(File file) {
        try {
            if (!file.exists()) {
                // A missing file gets the full faction catalogue, which already has every shelf
                // and the factions skin, so it skips the migration steps.
                ShopConfig defaults = factionCatalog();
                defaults.save(file);
                return defaults;
            }
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                ShopConfig cfg = GSON.fromJson(reader, ShopConfig.class);
                if (cfg == null) {
                    // An empty file falls back to the faction catalogue and still passes through
                    // the steps below. They find nothing to add, merge or reskin, so changed stays
                    // false and nothing is written.
                    cfg = factionCatalog();
                }
                // Order matters. Shelves are added first, so when the merge runs an armoury shelf
                // is present, either from the file or appended from factionCatalog, and
                // premium_armour is folded into it. The |= form still calls every step and keeps
                // changed true if any one of them reported a change.
                boolean changed = cfg.addMissingFactionShelves();
                changed |= cfg.mergePremiumArmourIntoArmoury();
                changed |= cfg.addBasicArmourToArmoury();
                changed |= cfg.useFactionSkin();
                // Normalizing after the migrations means a write-back below holds the cleaned
                // catalogue, with the null shelves and items the steps above skipped over removed.
                cfg.normalizePricing();
                // Only a migration change triggers a write. Cleanup by normalizePricing alone does
                // not rewrite the file.
                if (changed) {
                    cfg.save(file);
                }
                return cfg;
            }
        } catch (JsonParseException e) {
            LOGGER.error("[Shop] factionshop.json is not valid JSON, so the DEFAULT faction catalogue is in "
                    + "use and your file was left untouched. Fix it and run /factionshop reload. Parser said: {}",
                    e.getMessage());
            return factionCatalog();
        } catch (Exception e) {
            LOGGER.error("[Shop] Could not read factionshop.json: {}", e.toString());
            return factionCatalog();
        }
    }

    /**
     * The enchanted-book shelf. Every enchantment here goes on any blade.
     */
    private static ShopCategory enchants() {
        ShopCategory cat = new ShopCategory();
        cat.id = "enchants";
        cat.title = "Weapon Enchants";
        cat.iconItemId = "minecraft:enchanting_table";
        cat.titleColor = "LIGHT_PURPLE";

        // { enchantment, short name, level, crest price }
        Object[][] books = {
            {"mending", "Mending", 1, 300L},
            {"sharpness", "Sharpness V", 5, 250L},
            {"looting", "Looting III", 3, 250L},
            {"fire_aspect", "Fire Aspect II", 2, 150L},
            {"sweeping_edge", "Sweeping Edge III", 3, 150L},
            {"unbreaking", "Unbreaking III", 3, 150L},
            {"smite", "Smite V", 5, 100L},
            {"bane_of_arthropods", "Bane of Arthropods V", 5, 100L},
            {"knockback", "Knockback II", 2, 100L}
        };
        // Each row is cast back from Object, so the price must stay a long literal with the L
        // suffix and the level an int. A plain 300 would box to Integer and the (Long) cast would
        // throw ClassCastException.
        for (Object[] b : books) {
            // The enchanted book is the item itself, named by the row's short name. The
            // enchantment id and level are carried on separate fields below.
            ShopItem item = new ShopItem("minecraft:enchanted_book", 1, (String) b[1],
                    java.util.List.of("Goes on any blade, faction or not."), (Long) b[3], 0L,
                    Currency.CRESTS);
            // Books are buy-only in CRESTS with a zero sell price.
            item.sellable = false;
            // The row holds the bare path, so mending becomes minecraft:mending.
            item.enchantment = "minecraft:" + b[0];
            item.enchantLevel = (Integer) b[2];
            item.nameColor = "LIGHT_PURPLE";
            cat.items.add(item);
        }
        return cat;
    }

    /**
     * Folds premium_armour INTO armoury and deletes the premium_armour
     * category. Without an armoury shelf, premium_armour is renamed to it.
     *
     * Runs on every load; once merged it is a no-op.
     */
    boolean mergePremiumArmourIntoArmoury() {
        // A file may set categories to null, and with no list there is nothing to merge.
        if (categories == null) return false;
        ShopCategory premium = null;
        ShopCategory armoury = null;
        // Both ids are matched case-insensitively. If several shelves share an id, the last one in
        // the list wins.
        for (ShopCategory c : categories) {
            if (c == null || c.id == null) continue;
            if (c.id.equalsIgnoreCase("premium_armour")) premium = c;
            if (c.id.equalsIgnoreCase("armoury")) armoury = c;
        }
        // Once premium_armour is gone this returns false, so later loads report no change from
        // this step.
        if (premium == null) return false;

        if (armoury == null) {
            // No shelf to merge into: keep the items and rename the shelf.
            premium.id = "armoury";
            // Only the id and title change; the icon, title colour and items stay as they were.
            premium.title = "Armoury";
            LOGGER.info("[Shop] Renamed the premium_armour shelf to armoury.");
            return true;
        }

        // Skip anything already on armoury: rerunning must not stack up
        // duplicate listings of the same set.
        java.util.Set<String> have = new java.util.HashSet<>();
        // Items without an id are left out of the set and, in the loop below, are never moved.
        for (ShopItem i : armoury.items) {
            if (i != null && i.itemId != null) have.add(i.itemId);
        }
        int moved = 0;
        for (ShopItem i : premium.items) {
            // have.add returns false for an id already present, so one call both checks and
            // records. A premium list holding the same piece twice moves it once, and pieces
            // already on armoury are skipped.
            if (i != null && i.itemId != null && have.add(i.itemId)) {
                armoury.items.add(i);
                moved++;
            }
        }
        // The premium shelf is removed even when every item was a duplicate and moved is 0; its
        // skipped items go with it. For example, an armoury already holding all 12 premium pieces,
        // next to a premium shelf with those 12 plus one other item, gives moved = 1.
        categories.remove(premium);
        LOGGER.info("[Shop] Moved {} premium armour item(s) onto the Armoury shelf and removed the "
                + "separate premium_armour category - it sat below the five visible tabs.", moved);
        // True even with nothing moved, because removing the shelf itself changes the file.
        return true;
    }

    /**
     * Adds any missing EARNED faction armour to the Armoury shelf.
     * Idempotent: items already on the shelf are not added again.
     */
    boolean addBasicArmourToArmoury() {
        if (categories == null) return false;
        ShopCategory armoury = null;
        // Only the armoury shelf is looked up here; if several ids match, the last one is used.
        for (ShopCategory c : categories) {
            if (c != null && c.id != null && c.id.equalsIgnoreCase("armoury")) {
                armoury = c;
            }
        }
        // Without an armoury shelf the earned armour has nowhere to go, so nothing changes.
        if (armoury == null) {
            return false;
        }
        java.util.Set<String> have = new java.util.HashSet<>();
        for (ShopItem i : armoury.items) {
            if (i != null && i.itemId != null) have.add(i.itemId);
        }
        // Gather what is missing first and insert it as one block, so the
        // set keeps its helmet-to-boots order.
        List<ShopItem> missing = new ArrayList<>();
        // basicArmourItems builds 12 fresh items (3 factions x 4 pieces), compared only by item
        // id. A piece already on the shelf with a different price or name counts as present and is
        // left alone.
        for (ShopItem i : basicArmourItems()) {
            if (!have.contains(i.itemId)) missing.add(i);
        }
        if (missing.isEmpty()) return false;

        // Insert above the first premium listing, or at the end if there is none.
        int at = armoury.items.size();
        // For example, with weapons at indexes 0 to 2 and premium pieces from index 3, at becomes
        // 3. The missing earned pieces then land between the weapons and the premium set, matching
        // the order armoury() builds.
        for (int i = 0; i < armoury.items.size(); i++) {
            ShopItem item = armoury.items.get(i);
            if (item != null && item.itemId != null
                    && item.itemId.startsWith("conquestadditions:premium_")) {
                at = i;
                break;
            }
        }
        // Inserting at an index shifts the premium listings down; when at equals the size, the
        // block is appended.
        armoury.items.addAll(at, missing);
        LOGGER.info("[Shop] Added {} earned-armour item(s) to the Armoury shelf.", missing.size());
        return true;
    }

    /**
     * Moves a catalogue still on the pokemart skin to the factions skin.
     */
    boolean useFactionSkin() {
        // Only the word pokemart, in any case, is replaced. A null skin or any other skin name is
        // kept and reports no change.
        if (skin != null && skin.equalsIgnoreCase("pokemart")) {
            skin = "factions";
            LOGGER.info("[Shop] Faction shop moved to its own skin.");
            return true;
        }
        return false;
    }

    /**
     * Appends any category of factionCatalog() whose id the file does not
     * have (compared case-insensitively). Existing shelves are never touched
     * and keep their order; new shelves go at the end.
     */
    boolean addMissingFactionShelves() {
        // A null list becomes an empty one, after which every faction shelf is appended.
        if (categories == null) categories = new ArrayList<>();
        java.util.Set<String> have = new java.util.HashSet<>();
        for (ShopCategory c : categories) {
            // Ids are lower-cased with Locale.ROOT so the comparison does not depend on the
            // default locale, for example the Turkish dotless i.
            if (c != null && c.id != null) have.add(c.id.toLowerCase(java.util.Locale.ROOT));
        }
        List<String> added = new ArrayList<>();
        // A new factionCatalog is built per call, so appended shelves are fresh objects. For
        // example, a file with only stones and trade_items gains held_items, sweets, enchants and
        // armoury, in that order.
        for (ShopCategory c : factionCatalog().categories) {
            if (have.contains(c.id.toLowerCase(java.util.Locale.ROOT))) continue;
            categories.add(c);
            added.add(c.id);
        }
        if (!added.isEmpty()) {
            LOGGER.info("[Shop] Added {} new faction shelf/shelves to factionshop.json: {}",
                    added.size(), added);
        }
        // The return value tells loadFaction that the file needs writing back.
        return !added.isEmpty();
    }

    /**
     * The Armoury shelf: weapon replacements, then the earned armour, then
     * the premium armour.
     */
    private static ShopCategory armoury() {
        ShopCategory cat = new ShopCategory();
        cat.id = "armoury";
        cat.title = "Armoury";
        cat.iconItemId = "minecraft:netherite_sword";
        cat.titleColor = "RED";
        // Each row holds the item path, the display name and the id stored in requiresFactionLine;
        // for example, inferno_sword carries armoury_inferno.
        String[][] weapons = {
            {"inferno_sword", "Inferno Sword", "armoury_inferno"},
            {"glacier_axe", "Glacier Axe", "armoury_glacier"},
            {"tempest_hammer", "Tempest Hammer", "armoury_tempest"},
        };
        for (String[] w : weapons) {
            // All three weapons cost 750 CRESTS and cannot be sold back.
            ShopItem item = new ShopItem("conquestadditions:" + w[0], 1, w[1],
                    java.util.List.of("A replacement, for those who have already earned one."),
                    750L, 0L, Currency.CRESTS);
            item.sellable = false;
            item.requiresFactionLine = w[2];
            item.nameColor = "RED";
            cat.items.add(item);
        }
        // Weapons, then earned, then premium is the layout addBasicArmourToArmoury reproduces when
        // it inserts earned pieces above the first premium_ item.
        cat.items.addAll(basicArmourItems());
        cat.items.addAll(premiumArmourItems());
        return cat;
    }

    /**
     * Builds the 12 earned pieces faction by faction, helmet to boots. Each call returns new
     * objects, so callers can add them to a shelf directly.
     */
    private static List<ShopItem> basicArmourItems() {
        List<ShopItem> out = new ArrayList<>();
        // { piece suffix, crest price }
        Object[][] slots = {
            {"helmet", 200L}, {"chestplate", 300L}, {"leggings", 250L}, {"boots", 200L}
        };
        // For example, inferno with helmet gives the item conquestadditions:inferno_helmet, named
        // Inferno Helmet, at 200 CRESTS, with initiation_inferno in requiresFactionLine.
        for (String faction : new String[]{"inferno", "glacier", "tempest"}) {
            for (Object[] slot : slots) {
                String id = faction + "_" + slot[0];
                // slot[1] must stay a long literal for the (Long) cast, as in enchants.
                ShopItem item = new ShopItem("conquestadditions:" + id, 1,
                        pretty(faction) + " " + pretty((String) slot[0]),
                        java.util.List.of("The earned set. Same protection as the premium look."),
                        (Long) slot[1], 0L, Currency.CRESTS);
                item.sellable = false;
                // Requires the faction's initiation line.
                item.requiresFactionLine = "initiation_" + faction;
                item.nameColor = "WHITE";
                out.add(item);
            }
        }
        return out;
    }

    private static List<ShopItem> premiumArmourItems() {
        List<ShopItem> out = new ArrayList<>();
        // One immutable rank list is shared by all 12 premium items.
        List<String> SAPPHIRE_UP = java.util.List.of("sapphire", "ruby", "emerald");
        // { piece suffix, crest price }
        Object[][] slots = {
            {"helmet", 400L}, {"chestplate", 600L}, {"leggings", 500L}, {"boots", 400L}
        };
        for (String faction : new String[]{"inferno", "glacier", "tempest"}) {
            for (Object[] slot : slots) {
                // The premium_ prefix is what addBasicArmourToArmoury looks for when choosing
                // where to insert earned pieces.
                String id = "premium_" + faction + "_" + slot[0];
                // Each premium piece costs twice its earned counterpart: 400, 600, 500 and 400
                // against 200, 300, 250 and 200.
                ShopItem item = new ShopItem("conquestadditions:" + id, 1,
                        pretty(faction) + " " + pretty((String) slot[0]),
                        java.util.List.of("Premium. Same protection as the earned set."),
                        (Long) slot[1], 0L, Currency.CRESTS);
                item.sellable = false;
                // Premium pieces carry both requiresRank and requiresFactionLine, while earned
                // pieces set only requiresFactionLine.
                item.requiresRank = SAPPHIRE_UP;
                item.requiresFactionLine = "initiation_" + faction;
                item.nameColor = "LIGHT_PURPLE";
                out.add(item);
            }
        }
        return out;
    }

    /** Builds one shelf of Cobblemon items, all at the same Crest price. */
    private static ShopCategory category(String id, String title, String icon,
                                         String colour, long price, String[] items) {
        // colour goes to titleColor. Items get no lore, a sell price of 0 and names from pretty;
        // for example, kings_rock becomes Kings Rock.
        ShopCategory cat = new ShopCategory();
        cat.id = id;
        cat.title = title;
        cat.iconItemId = icon;
        cat.titleColor = colour;
        for (String item : items) {
            ShopItem shopItem = new ShopItem("cobblemon:" + item, 1, pretty(item),
                    java.util.List.of(), price, 0L, Currency.CRESTS);
            shopItem.sellable = false; // bought only, never sold back
            cat.items.add(shopItem);
        }
        return cat;
    }

    /** "fire_stone" becomes "Fire Stone" for the panel. */
    private static String pretty(String id) {
        StringBuilder out = new StringBuilder();
        // Splitting on underscores and skipping empty pieces means doubled or edge underscores add
        // no extra spaces: _deep__sea_ gives Deep Sea. Only the first letter of each word changes,
        // so pp_up becomes Pp Up, and an empty id returns an empty string.
        for (String word : id.split("_")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    /**
     * The faction merchant's catalogue: evolution items priced in Crests,
     * weapon enchants and the armoury.
     */
    private static ShopConfig factionCatalog() {
        ShopConfig cfg = new ShopConfig();
        // Set explicitly because the field default is the pokemart skin.
        cfg.skin = "factions";

        // Twelve stones at 25 CRESTS each. The trade and held-item shelves cost 40 per item and
        // sweets 30.
        String[] stones = {
            "fire_stone", "water_stone", "thunder_stone", "leaf_stone",
            "moon_stone", "sun_stone", "shiny_stone", "dusk_stone", "dawn_stone",
            "ice_stone", "oval_stone", "everstone",
        };
        cfg.categories.add(category("stones", "Evolution Stones",
                "cobblemon:fire_stone", "LIGHT_PURPLE", 25, stones));

        cfg.categories.add(category("trade_items", "Trade Evolution",
                "cobblemon:link_cable", "AQUA", 40, new String[]{
                "link_cable", "metal_coat", "kings_rock", "dragon_scale",
                "upgrade", "dubious_disc", "protector", "reaper_cloth",
                "electirizer", "magmarizer", "deep_sea_tooth", "deep_sea_scale",
                "prism_scale", "sachet", "whipped_dream",
        }));

        cfg.categories.add(category("held_items", "Evolution Items",
                "cobblemon:razor_claw", "GOLD", 40, new String[]{
                "razor_claw", "razor_fang", "black_augurite", "peat_block",
                "metal_alloy", "chipped_pot", "cracked_pot", "masterpiece_teacup",
                "unremarkable_teacup", "malicious_armor", "auspicious_armor",
                "syrupy_apple", "tart_apple", "sweet_apple",
        }));

        cfg.categories.add(category("sweets", "Alcremie Sweets",
                "cobblemon:strawberry_sweet", "RED", 30, new String[]{
                "strawberry_sweet", "berry_sweet", "love_sweet", "star_sweet",
                "clover_sweet", "flower_sweet", "ribbon_sweet",
        }));

        // Six shelves in all, in this order. addMissingFactionShelves appends any of these ids
        // that a file lacks.
        cfg.categories.add(enchants());
        cfg.categories.add(armoury());
        return cfg;
    }

    /**
     * The default claim-tile / key / boost shelves, priced in Pokegems.
     */
    private static ShopConfig premiumCatalog() {
        // No skin is set, so this catalogue keeps the pokemart default.
        ShopConfig cfg = new ShopConfig();

        // This ShopCategory constructor takes the id, title and icon; no title colour is set here.
        ShopCategory crates = new ShopCategory("crates", "Crate Keys", "conquestadditions:sapphire_key");
        crates.items.add(crateKey("conquestadditions:sapphire_key", 1,
                "Sapphire Crate Key", 210L,
                List.of("Opens the Sapphire Crate.", "Cosmetic Pokemon & goodies.")));
        crates.items.add(crateKey("conquestadditions:ruby_key", 1,
                "Ruby Crate Key", 450L,
                List.of("Opens the Ruby Crate.", "Better cosmetic odds.")));
        crates.items.add(crateKey("conquestadditions:emerald_key", 1,
                "Emerald Crate Key", 750L,
                List.of("Opens the Emerald Crate.", "Cosmetic legendaries inside!")));
        // A 5-pack at a 10% discount: exactly five singles, minus the saving.
        crates.items.add(crateKey("conquestadditions:emerald_key", 5,
                "Emerald Key Bundle (x5)", 3375L,
                List.of("Five Emerald Crate Keys.", "10% off vs buying singles.")));
        cfg.categories.add(crates);

        ShopCategory claims = new ShopCategory("claims", "Land Claims", "conquestadditions:poke_gem");
        // Per chunk the packs cost 6, 4.8, 4.5 and 4.2 gems, so larger packs are cheaper per
        // chunk.
        claims.items.add(claimTiles("minecraft:grass_block", 1, "1 Claim Chunk",
                List.of("Expand your claimable land", "by 1 chunk (16x16)."), 6L));
        claims.items.add(claimTiles("minecraft:dirt_path", 5, "5 Claim Chunks",
                List.of("Expand your claimable land", "by 5 chunks."), 24L));
        claims.items.add(claimTiles("minecraft:grass_block", 10, "10 Claim Chunks",
                List.of("Expand your claimable land", "by 10 chunks."), 45L));
        claims.items.add(claimTiles("minecraft:diamond_block", 25, "25 Claim Chunks",
                List.of("Expand your claimable land", "by 25 chunks. Best value."), 105L));
        cfg.categories.add(claims);

        ShopCategory boosts = new ShopCategory("boosts", "Shiny Boost", "conquestadditions:shiny_charm");
        // The command text is fixed with the item id written in, while {player} and {amount} stay
        // in the string as placeholders.
        boosts.items.add(gemCommand("conquestadditions:shiny_charm", 1, "Shiny Charm", 100L,
                List.of("Right-click to start a", "server-wide 2x Shiny Boost!"),
                "give {player} conquestadditions:shiny_charm {amount}"));
        // 5 x 100 = 500 gems, and 10% off gives 450.
        boosts.items.add(gemCommand("conquestadditions:shiny_charm", 5, "Shiny Charm (x5)", 450L,
                List.of("Five Shiny Charms.", "10% off vs buying singles."),
                "give {player} conquestadditions:shiny_charm {amount}"));
        cfg.categories.add(boosts);

        return cfg;
    }

    /**
     * A claim-chunk pack. {@code action: claim_tiles}; {@code amount} is the
     * chunk count and the {@code itemId} is the icon only. Gem prices:
     *   x1 -> 6  |  x5 -> 24  |  x10 -> 45  |  x25 -> 105
     */
    private static ShopItem claimTiles(String iconItemId, int chunks, String displayName,
                                       List<String> lore, long gemPrice) {
        // The chunk count fills the amount argument. The sell price is 0 and the currency is
        // POKEGEMS.
        ShopItem item = new ShopItem(iconItemId, chunks, displayName, lore,
                gemPrice, 0L, Currency.POKEGEMS);
        item.action = "claim_tiles";
        item.sellable = false; // it grants tiles, it is not a sellable item
        item.nameColor = "LIGHT_PURPLE";
        item.priceColor = "LIGHT_PURPLE";
        return item;
    }

    /**
     * A crate key bought for Pokegems, handed out by a give command with
     * {amount} as the keys per purchase.
     */
    private static ShopItem crateKey(String keyItemId, int keysPerBuy, String displayName,
                                     long gemPrice, List<String> lore) {
        // The key id serves as both the icon and the item in the give command, so the two always
        // match.
        return gemCommand(keyItemId, keysPerBuy, displayName, gemPrice, lore,
                "give {player} " + keyItemId + " {amount}");
    }

    /**
     * A Pokegem good delivered by a command ({@code action: run_command}),
     * with {player} and {amount} placeholders.
     */
    private static ShopItem gemCommand(String iconItemId, int amount, String displayName,
                                       long gemPrice, List<String> lore, String command) {
        // Name and price are both styled LIGHT_PURPLE, the same styling claimTiles uses.
        ShopItem item = new ShopItem(iconItemId, amount, displayName, lore,
                gemPrice, 0L, Currency.POKEGEMS);
        item.action = "run_command";
        item.sellable = false; // delivered by command, never sold back
        item.command = command;
        item.nameColor = "LIGHT_PURPLE";
        item.priceColor = "LIGHT_PURPLE";
        return item;
    }

    /**
     * Makes the loaded catalogue safe, in place: drops null categories and
     * items (left by stray commas), gives every category an item list, and
     * normalizes each item's pricing.
     */
    public void normalizePricing() {
        // A JSON null or a direct caller may leave categories null; an empty list keeps the loops
        // below from failing.
        if (categories == null) {
            categories = new ArrayList<>();
        }
        // A stray comma in shop.json parses into a null element.
        categories.removeIf(shelf -> {
            if (shelf == null) {
                LOGGER.warn("[Shop] Dropped an empty category — check shop.json for a stray comma.");
                return true;
            }
            return false;
        });
        for (ShopCategory category : categories) {
            // A shelf whose items field is null gets an empty list, so the item loop below can run
            // on it.
            if (category.items == null) {
                category.items = new ArrayList<>();
            }
            // Same accident, one level down: a stray comma inside "items".
            category.items.removeIf(entry -> {
                if (entry == null) {
                    // category.id may itself be null here, and SLF4J then prints it as null.
                    LOGGER.warn("[Shop] Dropped an empty item in category '{}' — "
                            + "check shop.json for a stray comma.", category.id);
                    return true;
                }
                return false;
            });
            // By this point no item is null, so each can be normalized without a check.
            for (ShopItem item : category.items) {
                item.normalizePricing();
            }
        }
    }

    /**
     * The catalog written when shop.json does not exist yet, and used when
     * it cannot be parsed.
     */
    private static ShopConfig defaultCatalog() {
        ShopConfig cfg = new ShopConfig();
        // This first shelf has the id pokeballs but also holds medicine and candies.
        ShopCategory cat = new ShopCategory("pokeballs", "Cobblemon", "conquestadditions:conquest_key");
        // The Conquest Key row has a sell price of 0.
        add(cat, "conquestadditions:conquest_key", 1, "Conquest Key",
                List.of("Opens the Conquest Crate!", "Random Pokemon, items & jackpots."), 10000, 0, Currency.POKECOINS);
        // Most rows sell back at 40% of the buy price; for example, great balls buy at 250 and
        // sell at 100. A few use other ratios, such as rare candy at 1200 and 300.
        add(cat, "cobblemon:poke_ball", 10, "10x Poke Ball", List.of(), 100, 40, Currency.POKECOINS);
        add(cat, "cobblemon:great_ball", 10, "10x Great Ball", List.of(), 250, 100, Currency.POKECOINS);
        add(cat, "cobblemon:ultra_ball", 10, "10x Ultra Ball", List.of(), 600, 240, Currency.POKECOINS);
        add(cat, "cobblemon:premier_ball", 5, "5x Premier Ball", List.of(), 180, 70, Currency.POKECOINS);
        add(cat, "cobblemon:heal_ball", 5, "5x Heal Ball", List.of(), 200, 80, Currency.POKECOINS);
        add(cat, "cobblemon:net_ball", 5, "5x Net Ball", List.of(), 350, 140, Currency.POKECOINS);
        add(cat, "cobblemon:nest_ball", 5, "5x Nest Ball", List.of(), 350, 140, Currency.POKECOINS);
        add(cat, "cobblemon:dive_ball", 5, "5x Dive Ball", List.of(), 350, 140, Currency.POKECOINS);
        add(cat, "cobblemon:dusk_ball", 5, "5x Dusk Ball", List.of(), 450, 180, Currency.POKECOINS);
        add(cat, "cobblemon:luxury_ball", 3, "3x Luxury Ball", List.of(), 600, 240, Currency.POKECOINS);
        add(cat, "cobblemon:quick_ball", 5, "5x Quick Ball", List.of(), 500, 200, Currency.POKECOINS);
        add(cat, "cobblemon:repeat_ball", 5, "5x Repeat Ball", List.of(), 400, 160, Currency.POKECOINS);
        add(cat, "cobblemon:timer_ball", 5, "5x Timer Ball", List.of(), 400, 160, Currency.POKECOINS);
        add(cat, "cobblemon:level_ball", 3, "3x Level Ball", List.of(), 700, 280, Currency.POKECOINS);
        add(cat, "cobblemon:lure_ball", 3, "3x Lure Ball", List.of(), 700, 280, Currency.POKECOINS);
        add(cat, "cobblemon:moon_ball", 3, "3x Moon Ball", List.of(), 700, 280, Currency.POKECOINS);
        add(cat, "cobblemon:friend_ball", 3, "3x Friend Ball", List.of(), 800, 320, Currency.POKECOINS);
        add(cat, "cobblemon:love_ball", 3, "3x Love Ball", List.of(), 800, 320, Currency.POKECOINS);
        add(cat, "cobblemon:heavy_ball", 3, "3x Heavy Ball", List.of(), 700, 280, Currency.POKECOINS);
        add(cat, "cobblemon:fast_ball", 3, "3x Fast Ball", List.of(), 700, 280, Currency.POKECOINS);
        add(cat, "cobblemon:dream_ball", 1, "Dream Ball", List.of(), 600, 240, Currency.POKECOINS);
        add(cat, "cobblemon:beast_ball", 1, "Beast Ball", List.of(), 900, 360, Currency.POKECOINS);
        add(cat, "cobblemon:safari_ball", 3, "3x Safari Ball", List.of(), 650, 260, Currency.POKECOINS);
        add(cat, "cobblemon:sport_ball", 3, "3x Sport Ball", List.of(), 650, 260, Currency.POKECOINS);
        add(cat, "cobblemon:park_ball", 1, "Park Ball", List.of(), 750, 300, Currency.POKECOINS);
        add(cat, "cobblemon:ancient_poke_ball", 10, "10x Ancient Poke Ball", List.of(), 120, 48, Currency.POKECOINS);
        add(cat, "cobblemon:ancient_great_ball", 10, "10x Ancient Great Ball", List.of(), 280, 112, Currency.POKECOINS);
        add(cat, "cobblemon:ancient_ultra_ball", 10, "10x Ancient Ultra Ball", List.of(), 650, 260, Currency.POKECOINS);
        add(cat, "cobblemon:ancient_heavy_ball", 5, "5x Ancient Heavy Ball", List.of(), 450, 180, Currency.POKECOINS);
        add(cat, "cobblemon:ancient_leaden_ball", 5, "5x Ancient Leaden Ball", List.of(), 550, 220, Currency.POKECOINS);
        add(cat, "cobblemon:ancient_gigaton_ball", 3, "3x Ancient Gigaton Ball", List.of(), 800, 320, Currency.POKECOINS);
        add(cat, "cobblemon:ancient_feather_ball", 5, "5x Ancient Feather Ball", List.of(), 450, 180, Currency.POKECOINS);
        add(cat, "cobblemon:ancient_wing_ball", 5, "5x Ancient Wing Ball", List.of(), 550, 220, Currency.POKECOINS);
        add(cat, "cobblemon:ancient_jet_ball", 3, "3x Ancient Jet Ball", List.of(), 800, 320, Currency.POKECOINS);
        add(cat, "cobblemon:ancient_origin_ball", 1, "Ancient Origin Ball", List.of(), 1500, 600, Currency.POKECOINS);
        add(cat, "cobblemon:potion", 5, "5x Potion", List.of(), 150, 60, Currency.POKECOINS);
        add(cat, "cobblemon:super_potion", 5, "5x Super Potion", List.of(), 400, 160, Currency.POKECOINS);
        add(cat, "cobblemon:hyper_potion", 3, "3x Hyper Potion", List.of(), 600, 240, Currency.POKECOINS);
        add(cat, "cobblemon:max_potion", 1, "Max Potion", List.of(), 350, 140, Currency.POKECOINS);
        add(cat, "cobblemon:full_restore", 1, "Full Restore", List.of(), 500, 200, Currency.POKECOINS);
        add(cat, "cobblemon:antidote", 5, "5x Antidote", List.of(), 100, 40, Currency.POKECOINS);
        add(cat, "cobblemon:paralyze_heal", 5, "5x Paralyze Heal", List.of(), 120, 48, Currency.POKECOINS);
        add(cat, "cobblemon:awakening", 5, "5x Awakening", List.of(), 120, 48, Currency.POKECOINS);
        add(cat, "cobblemon:burn_heal", 5, "5x Burn Heal", List.of(), 120, 48, Currency.POKECOINS);
        add(cat, "cobblemon:ice_heal", 5, "5x Ice Heal", List.of(), 120, 48, Currency.POKECOINS);
        add(cat, "cobblemon:full_heal", 3, "3x Full Heal", List.of(), 300, 120, Currency.POKECOINS);
        add(cat, "cobblemon:revive", 1, "Revive", List.of(), 300, 120, Currency.POKECOINS);
        add(cat, "cobblemon:max_revive", 1, "Max Revive", List.of(), 900, 360, Currency.POKECOINS);
        add(cat, "cobblemon:remedy", 3, "3x Remedy", List.of(), 180, 72, Currency.POKECOINS);
        add(cat, "cobblemon:superb_remedy", 1, "Superb Remedy", List.of(), 350, 140, Currency.POKECOINS);
        add(cat, "cobblemon:revival_herb", 1, "Revival Herb", List.of(), 650, 260, Currency.POKECOINS);
        add(cat, "cobblemon:rare_candy", 1, "Rare Candy", List.of(), 1200, 300, Currency.POKECOINS);
        add(cat, "cobblemon:pp_up", 1, "Pp Up", List.of(), 1600, 600, Currency.POKECOINS);
        add(cat, "cobblemon:pp_max", 1, "Pp Max", List.of(), 4000, 1500, Currency.POKECOINS);
        cfg.categories.add(cat);
        // cat is reused for each new shelf after the previous one has been added to cfg.
        cat = new ShopCategory("blocks", "Blocks", "minecraft:grass_block");
        add(cat, "minecraft:stone", 64, "64x Stone", List.of(), 200, 80, Currency.POKECOINS);
        add(cat, "minecraft:cobblestone", 64, "64x Cobblestone", List.of(), 150, 60, Currency.POKECOINS);
        add(cat, "minecraft:dirt", 64, "64x Dirt", List.of(), 80, 30, Currency.POKECOINS);
        add(cat, "minecraft:sand", 64, "64x Sand", List.of(), 120, 48, Currency.POKECOINS);
        add(cat, "minecraft:red_sand", 64, "64x Red Sand", List.of(), 120, 48, Currency.POKECOINS);
        add(cat, "minecraft:gravel", 64, "64x Gravel", List.of(), 100, 40, Currency.POKECOINS);
        add(cat, "minecraft:oak_log", 64, "64x Oak Log", List.of(), 300, 120, Currency.POKECOINS);
        add(cat, "minecraft:oak_planks", 64, "64x Oak Planks", List.of(), 180, 70, Currency.POKECOINS);
        add(cat, "minecraft:glass", 64, "64x Glass", List.of(), 250, 100, Currency.POKECOINS);
        add(cat, "minecraft:bricks", 64, "64x Bricks", List.of(), 280, 110, Currency.POKECOINS);
        add(cat, "minecraft:sandstone", 64, "64x Sandstone", List.of(), 160, 64, Currency.POKECOINS);
        add(cat, "minecraft:clay", 64, "64x Clay", List.of(), 200, 80, Currency.POKECOINS);
        add(cat, "minecraft:netherrack", 64, "64x Netherrack", List.of(), 100, 40, Currency.POKECOINS);
        cfg.categories.add(cat);
        cat = new ShopCategory("ores", "Ores", "minecraft:diamond");
        // Ores can only be sold: the buy price is 0 and sellOnly is set.
        addSellOnly(cat, "minecraft:iron_ingot", 1, "Iron Ingot", 40, Currency.POKECOINS);
        addSellOnly(cat, "minecraft:gold_ingot", 1, "Gold Ingot", 60, Currency.POKECOINS);
        addSellOnly(cat, "minecraft:diamond", 1, "Diamond", 220, Currency.POKECOINS);
        addSellOnly(cat, "minecraft:netherite_ingot", 1, "Netherite Ingot", 1800, Currency.POKECOINS);
        addSellOnly(cat, "minecraft:netherite_scrap", 1, "Netherite Scrap", 450, Currency.POKECOINS);
        cfg.categories.add(cat);
        cat = new ShopCategory("drops", "Mob Drops", "minecraft:bone");
        add(cat, "minecraft:bone", 16, "16x Bone", List.of(), 200, 80, Currency.POKECOINS);
        add(cat, "minecraft:leather", 8, "8x Leather", List.of(), 180, 70, Currency.POKECOINS);
        add(cat, "minecraft:slime_ball", 8, "8x Slime Ball", List.of(), 220, 90, Currency.POKECOINS);
        add(cat, "minecraft:string", 16, "16x String", List.of(), 150, 60, Currency.POKECOINS);
        add(cat, "minecraft:gunpowder", 8, "8x Gunpowder", List.of(), 200, 80, Currency.POKECOINS);
        add(cat, "minecraft:spider_eye", 8, "8x Spider Eye", List.of(), 160, 64, Currency.POKECOINS);
        add(cat, "minecraft:feather", 16, "16x Feather", List.of(), 120, 48, Currency.POKECOINS);
        add(cat, "minecraft:ender_pearl", 4, "4x Ender Pearl", List.of(), 400, 160, Currency.POKECOINS);
        cfg.categories.add(cat);
        cat = new ShopCategory("plants", "Plants", "minecraft:oak_sapling");
        add(cat, "minecraft:oak_sapling", 4, "4x Oak Sapling", List.of(), 60, 24, Currency.POKECOINS);
        add(cat, "minecraft:spruce_sapling", 4, "4x Spruce Sapling", List.of(), 60, 24, Currency.POKECOINS);
        add(cat, "minecraft:birch_sapling", 4, "4x Birch Sapling", List.of(), 60, 24, Currency.POKECOINS);
        add(cat, "minecraft:jungle_sapling", 4, "4x Jungle Sapling", List.of(), 60, 24, Currency.POKECOINS);
        add(cat, "minecraft:acacia_sapling", 4, "4x Acacia Sapling", List.of(), 60, 24, Currency.POKECOINS);
        add(cat, "minecraft:dark_oak_sapling", 4, "4x Dark Oak Sapling", List.of(), 60, 24, Currency.POKECOINS);
        add(cat, "minecraft:mangrove_propagule", 4, "4x Mangrove Propagule", List.of(), 80, 32, Currency.POKECOINS);
        add(cat, "minecraft:cherry_sapling", 4, "4x Cherry Sapling", List.of(), 80, 32, Currency.POKECOINS);
        add(cat, "cobblemon:red_apricorn_seed", 4, "4x Red Apricorn Seed", List.of(), 120, 40, Currency.POKECOINS);
        add(cat, "cobblemon:yellow_apricorn_seed", 4, "4x Yellow Apricorn Seed", List.of(), 120, 40, Currency.POKECOINS);
        add(cat, "cobblemon:blue_apricorn_seed", 4, "4x Blue Apricorn Seed", List.of(), 120, 40, Currency.POKECOINS);
        add(cat, "cobblemon:green_apricorn_seed", 4, "4x Green Apricorn Seed", List.of(), 120, 40, Currency.POKECOINS);
        add(cat, "cobblemon:pink_apricorn_seed", 4, "4x Pink Apricorn Seed", List.of(), 120, 40, Currency.POKECOINS);
        add(cat, "cobblemon:black_apricorn_seed", 4, "4x Black Apricorn Seed", List.of(), 120, 40, Currency.POKECOINS);
        add(cat, "cobblemon:white_apricorn_seed", 4, "4x White Apricorn Seed", List.of(), 120, 40, Currency.POKECOINS);
        // Five shelves in all: pokeballs, blocks, ores, drops and plants.
        cfg.categories.add(cat);
        return cfg;
    }

    /**
     * A thin wrapper so each catalogue row reads as one call. Items are appended in call order,
     * which sets their place on the shelf.
     */
    private static void add(ShopCategory category, String itemId, int amount, String displayName, List<String> lore, long price, long sellPrice, Currency currency) {
        category.items.add(new ShopItem(itemId, amount, displayName, lore, price, sellPrice, currency));
    }

    /** A buy-less row: the item exists and can be sold, never purchased. */
    private static void addSellOnly(ShopCategory category, String itemId, int amount, String displayName, long sellPrice, Currency currency) {
        // The buy price is 0 and the lore is empty; sellOnly marks the row for selling only.
        ShopItem item = new ShopItem(itemId, amount, displayName, List.of(), 0, sellPrice, currency);
        item.sellOnly = true;
        category.items.add(item);
    }
}
