/*
 * Holds the tablet's title, enabled flag, ordered pages and optional opening page, read from and
 * written to a pretty-printed JSON file with Gson. load() uses the file's content when it parses
 * and has at least one page; otherwise it builds the built-in pages from defaults() and writes
 * them back to disk. Two serialisers produce the JSON sent to clients, one of which swaps in a
 * per-call opening page on a copy, and fromJson() parses such a string back, falling back to an
 * empty config instead of throwing.
 */
package com.dravorix.cobblemoneconomy.tablet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The tablet's full content, persisted as JSON. Loaded and saved directly by the server; ships a
 * default so the tablet works out of the box.
 */
public class TabletConfig {

    /**
     * When false, TabletManager.open refuses to open the tablet and tells the player it is
     * disabled.
     */
    public boolean enabled = true;
    /**
     * Used by TabletManager as the screen title; a null title there falls back to the same text as
     * this default.
     */
    public String title = "Trainer's Tablet";
    /**
     * Display order follows list order; load() drops entries that fail isValid(), while fromJson()
     * keeps them.
     */
    public List<TabletPage> pages = new ArrayList<>();

    /** Optional page id to open the tablet on. Empty = no specific page. */
    public String openPage = "";

    /**
     * Pretty printing keeps the saved file readable for hand editing; the same instance also
     * produces the client JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Editing defaults() only changes servers whose file is missing, unreadable or has no pages;
     * an existing file with pages is returned as-is after normalising.
     */
    public static TabletConfig load(Path file) {
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                TabletConfig cfg = GSON.fromJson(reader, TabletConfig.class);
                // A file that parses to null, a null list or an empty list falls through to the
                // defaults below, as does any read or parse error.
                if (cfg != null && cfg.pages != null && !cfg.pages.isEmpty()) {
                    cfg.pages.forEach(TabletPage::normalize);
                    // Invalid pages are removed only after normalising, so a page fixed by
                    // normalize() survives; if every page is removed, the config is still returned
                    // with an empty list.
                    cfg.pages.removeIf(p -> !p.isValid());
                    return cfg;
                }
            } catch (IOException | RuntimeException e) {
                System.err.println("[Tablet] could not read " + file + ", using defaults: " + e);
            }
        }
        TabletConfig cfg = defaults();
        // Falling through here overwrites the existing file on disk with the defaults, e.g. a file
        // whose pages array is empty is replaced by the built-in pages.
        cfg.save(file);
        return cfg;
    }

    public void save(Path file) {
        try {
            // Parent directories are created first so the first save into a fresh config folder
            // succeeds.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            // Write failures are only printed; load() still returns the in-memory config.
            System.err.println("[Tablet] could not write " + file + ": " + e);
        }
    }

    /** Serialises this config to the JSON string sent to the client. */
    public String toJson() {
        return GSON.toJson(this);
    }

    /**
     * Serialises this config with its {@link #openPage} overridden to {@code openPage} (null
     * becomes empty).
     */
    public String toJson(String openPage) {
        // A new object is built so the shared config's openPage is never changed by a per-player
        // open; pages is the same list reference, not a copy.
        TabletConfig copy = new TabletConfig();
        copy.enabled = this.enabled;
        copy.title = this.title;
        copy.pages = this.pages;
        copy.openPage = openPage == null ? "" : openPage;
        return GSON.toJson(copy);
    }

    /** Parses a JSON string; never throws — falls back to an empty config. */
    public static TabletConfig fromJson(String json) {
        try {
            // Unlike load(), this path normalises pages but does not drop invalid ones.
            TabletConfig cfg = GSON.fromJson(json, TabletConfig.class);
            // A null parse result becomes an empty config rather than being returned as null.
            if (cfg == null) {
                return new TabletConfig();
            }
            // A JSON object without a pages field leaves the list null, so it is replaced to keep
            // callers free of null checks.
            if (cfg.pages == null) {
                cfg.pages = new ArrayList<>();
            }
            cfg.pages.forEach(TabletPage::normalize);
            return cfg;
        } catch (RuntimeException e) {
            return new TabletConfig();
        }
    }

    /**
     * Appends one page with arguments in the order id, title, summary, colour, category; pages
     * show in the order this is called.
     */
    private static void page(TabletConfig cfg, String id, String title, String summary, String colour,
                             String category, String... lines) {
        // List.of builds an unmodifiable line list and throws NullPointerException on any null
        // line.
        cfg.pages.add(new TabletPage(id, title, summary, colour, category, List.of(lines)));
    }

    /** Built-in content: getting started, every server system, Pokémon basics. */
    public static TabletConfig defaults() {
        // Returned unsaved; load() is what writes this content to disk when it falls back.
        TabletConfig cfg = new TabletConfig();

        // pages appear in the order they are added.

        page(cfg, "start", "Getting Started", "New here? Read this first.", "GOLD", "",
                "&fWelcome to Cobblemon Conquest.", "",
                "&7You are on a server with a lot going on. This tablet",
                "&7explains all of it. Open it any time with &e/tablet&7.", "",
                "&bFirst things to do:",
                "&7 1. &fCatch a team. &7Six Pokemon fills your party.",
                "&7 2. &fPick a faction &7with &e/faction&7. It decides your",
                "&7    allies, your gear and your Crests.",
                "&7 3. &fRun &e/warp &7to reach the other worlds.",
                "&7 4. &fCheck &e/quests &7for things to do and coins to earn.", "",
                "&8Everything else is optional. Explore in any order.");

        // First page with the "YOUR SERVER" category; the start page above uses an empty category
        // string instead.
        page(cfg, "money", "Money", "Three currencies, and what each buys.", "GOLD", "YOUR SERVER",
                "&6PokeCoins &7- the everyday currency.",
                "&7 Earned from quests, battles and selling in &e/shop&7.",
                "&7 Spend on items, blocks and Safari tickets.", "",
                "&bPokeGems &7- the premium currency.",
                "&7 Spend in &e/gemshop &7on crate keys and land claims.", "",
                "&dCrests &7- the faction currency.",
                "&7 Earned by doing things for your faction. Spend in",
                "&7 &e/factionshop &7on armour, weapons and evolution items.", "",
                "&8Selling has a daily cap, so one item cannot be ground",
                "&8forever. Wood and honeycomb sell low on purpose.");

        // The faction names and the armour restriction are text only; nothing in this method reads
        // or enforces them.
        page(cfg, "factions", "Factions", "Inferno, Glacier, Tempest. Pick a side.", "RED", "YOUR SERVER",
                "&7Three factions. Join one with &e/faction&7.",
                "",
                "&cInferno &7- fire.  &bGlacier &7- ice.  &aTempest &7- storm.", "",
                "&7Membership earns &dCrests&7, which buy faction gear in",
                "&7&e/factionshop&7.", "",
                "&bFaction gear:",
                "&7 Armour is diamond-tier. Weapons are netherite-tier",
                "&7 and carry an effect - burn, stagger or chill.",
                "&7 Only your own faction can wear its armour.", "",
                "&bCosmetic armour:",
                "&7 Put a faction piece in a &fCosmetic &7slot on the",
                "&7 Accessories screen to LOOK like you are wearing it",
                "&7 while keeping your real armour on.");

        // The id here is factionwars while the title is Faction Wars; openPage carries a page id,
        // so this is the value that targets the page.
        page(cfg, "factionwars", "Faction Wars", "The shared board your faction fills in.", "RED", "YOUR SERVER",
                "&7Open it with &e/bingo&7.", "",
                "&7A grid of tasks. Complete one and the tile is claimed",
                "&7for your faction. Columns unlock as the board fills,",
                "&7and finishing a column pays the whole faction.", "",
                "&7Tiles are shared, so anyone in your faction can claim",
                "&7one. Coordinate instead of racing each other.", "",
                "&8/bingo list shows the same board as plain text.");

        // The wipe interval and keepInventory worlds are written as plain text, so they must be
        // edited here by hand if the worlds change.
        page(cfg, "worlds", "The Worlds", "Where to build, mine and explore.", "GREEN", "YOUR SERVER",
                "&7Travel between them with &e/warp&7.", "",
                "&aSpawn &7- the hub. Permanent day, no hostile mobs.",
                "&7 Shops, NPCs and the Safari counter are here.", "",
                "&aZapdos &7- the home realm. &fBuild here.&7 Peaceful, so",
                "&7 nothing attacks you. Claim land with gems.", "",
                "&aResource &7- for mining and gathering.",
                "&c This world is WIPED every two weeks.",
                "&c Never build here. Never store anything here.", "",
                "&aNether &7and &aEnd &7- as you would expect, with hostile",
                "&7 mobs and their own loot.", "",
                "&8keepInventory is ON in Resource, Nether and End.");

        // The ticket price, time, ball count and top-up limit are literal text, not read from any
        // setting; changing the Safari rules means editing these lines too.
        page(cfg, "safari", "Safari Zone", "A paid hunt with rare spawns.", "LIGHT_PURPLE", "YOUR SERVER",
                "&7Buy a ticket at the Safari counter at spawn.", "",
                "&bHow it works:",
                "&7 A ticket costs &e5000 PokeCoins &7and gives you",
                "&7 &f10 minutes &7inside and &f10 Safari Balls&7.", "",
                "&c Only Safari Balls work in there. &7Any other ball is",
                "&c refused and handed straight back to you.", "",
                "&7 Running low? Buy &f10 more balls &7or &f5 more minutes",
                "&7 &7at the counter, up to three times.", "",
                "&bWhy bother:",
                "&7 175 species spawn in there, including every starter,",
                "&7 all the fossil Pokemon and - rarely - legendaries.",
                "&7 Catch rates are boosted inside the zone.");

        // The cost, interval, egg chance and hatch time are literal text and will not follow any
        // change to daycare settings.
        page(cfg, "daycare", "Daycare", "The only way to breed.", "LIGHT_PURPLE", "YOUR SERVER",
                "&7Open it with &e/daycare&7.", "",
                "&7Deposit two Pokemon. They gain EXP over time and may",
                "&7produce an egg. Pasture breeding is disabled, so this",
                "&7is the only route.", "",
                "&bThe numbers:",
                "&7 Every &f10 minutes &7costs &e50 PokeCoins&7, grants EXP,",
                "&7 and has a &f20% &7chance of an egg.",
                "&7 An egg hatches after &f20 minutes &7- one full",
                "&7 Minecraft day.", "",
                "&8Collect eggs promptly. The slots stay busy until you do.");

        // Shares the YELLOW colour with the raids and training pages that follow.
        page(cfg, "battling", "Gyms & Elite Four", "The progression ladder.", "YELLOW", "YOUR SERVER",
                "&7Eight gym leaders are spread across the server, each",
                "&7with a badge and a type.", "",
                "&bThe ladder:",
                "&7 1. Beat all &f8 gyms &7to earn their badges.",
                "&7 2. Badges unlock the &fElite Four&7.",
                "&7 3. Beat all four to face the &6Champion&7.", "",
                "&7Winning pays coins and gems, and the Champion run",
                "&7grants a title other players can see.", "",
                "&8Check progress with /badges.");

        // The raid command appears here as text only; it is not checked against any registered
        // command.
        page(cfg, "raids", "Raids", "Server-wide boss fights.", "YELLOW", "YOUR SERVER",
                "&7A raid boss appears at the den periodically and is",
                "&7announced in chat.", "",
                "&7Join with &e/raid join &7before the timer runs out.", "",
                "&7Everyone fights their own copy of the boss, so you are",
                "&7never locked out by someone else being mid-battle, and",
                "&7the boss is caught with a Premier Ball.", "",
                "&8Higher tiers hit harder and pay better.");

        // Refers to the EV Training page in text only; that page is the one with id evs, added
        // later under POKEMON BASICS.
        page(cfg, "training", "Training Grounds", "EVs and the Gauntlet.", "YELLOW", "YOUR SERVER",
                "&7At spawn you will find the &fEV Dojo&7: six trainers,",
                "&7one per stat, each with a daily cap.", "",
                "&7This is the fast way to EV train. See the EV Training",
                "&7page for what EVs actually do.", "",
                "&7The &fGauntlet &7is a ladder that resets daily. It is the",
                "&7only source of power items - they are never sold.");

        // Last page added with the "YOUR SERVER" category.
        page(cfg, "auction", "Auction House", "Trade with other players.", "AQUA", "YOUR SERVER",
                "&7Open it with &e/auction&7.", "",
                "&7List items or Pokemon straight from your PC. Other",
                "&7players bid, and the payout arrives in your mailbox.", "",
                "&7Collect winnings and deliveries with &e/mail&7.", "",
                "&8Listing slots depend on playtime and rank.");

        // --- Pokemon basics ---

        page(cfg, "catching", "Catching", "Rates, balls and the basics.", "AQUA", "POKEMON BASICS",
                "&7A catch is likeliest when the target is at &flow HP",
                "&7and has a &fstatus condition&7. Sleep and freeze help",
                "&7most, then paralysis, burn and poison.", "",
                "&bBalls worth knowing:",
                "&7 &fPoke Ball &7- baseline.",
                "&7 &fGreat Ball &7- better.",
                "&7 &fUltra Ball &7- better again.",
                "&7 &fSafari Ball &7- Safari Zone only.", "",
                "&7The first three are sold in &e/shop&7.", "",
                "&8A low-level Pokemon is easier to catch than a",
                "&8high-level one of the same species.");

        // The EV limits of 252, 510 and 4 EVs per stat point are plain text.
        page(cfg, "evs", "EV Training", "The stat boosts you choose.", "AQUA", "POKEMON BASICS",
                "&7Every Pokemon you defeat gives &fEffort Values &7in a",
                "&7particular stat. EVs are the part of a Pokemon's",
                "&7strength that YOU control.", "",
                "&bThe rules:",
                "&7 Max &f252 &7EVs in one stat.",
                "&7 Max &f510 &7EVs in total - so roughly two stats maxed.",
                "&7 Every &f4 &7EVs is &f1 &7point of that stat at level 100.", "",
                "&bThe fast way:",
                "&7 Use the &fEV Dojo &7at spawn. Six trainers, one per",
                "&7 stat, each capped daily. Far quicker than hunting for",
                "&7 the right wild Pokemon.", "",
                "&8Pick two stats that suit the Pokemon. Spreading EVs",
                "&8thinly across all six wastes them.");

        // The 0 to 31 range and the claim that candies cannot be crafted are text only.
        page(cfg, "ivs", "IVs & Hyper Training", "The stats you are born with.", "AQUA", "POKEMON BASICS",
                "&7&fIndividual Values &7are rolled when a Pokemon is",
                "&7created and never change naturally. Each stat gets a",
                "&7number from 0 to 31, and 31 is perfect.", "",
                "&bHow to improve them:",
                "&7 &fHyper Training &7candies raise one stat to the max.",
                "&7 They cannot be crafted on this server - they are",
                "&7 handed out as &frewards&7.", "",
                "&7 Look for them in crates, raid payouts and events.", "",
                "&bOr breed for them:",
                "&7 Eggs from the &e/daycare &7inherit IVs from the",
                "&7 parents, so better parents make better children.", "",
                "&8IVs matter far less than EVs and nature until you are",
                "&8competing at the very top.");

        // The 10 percent figure is text only and is not computed anywhere in this method.
        page(cfg, "natures", "Natures", "A permanent 10 percent swing.", "AQUA", "POKEMON BASICS",
                "&7Every Pokemon has a nature. Most raise one stat by",
                "&f10% &7and lower another by &f10%&7.", "",
                "&7Getting this right matters more than IVs. A physical",
                "&7attacker with a nature that lowers Attack is fighting",
                "&7itself.", "",
                "&bRules of thumb:",
                "&7 Physical attacker - raise Attack, lower Sp. Atk.",
                "&7 Special attacker - raise Sp. Atk, lower Attack.",
                "&7 Fast and frail - raise Speed.", "",
                "&8Some natures are neutral and change nothing at all.");

        // The list of stones and items sold is literal text and has to be kept in line with the
        // faction shop by hand.
        page(cfg, "evolving", "Evolving", "Stones, trades and held items.", "AQUA", "POKEMON BASICS",
                "&7Most Pokemon evolve by level. The rest need an item.", "",
                "&bWhere to get them:",
                "&7 &e/factionshop &7sells evolution stones, trade items",
                "&7 and held items for &dCrests&7.", "",
                "&7 That covers fire, water, thunder, leaf, moon, sun,",
                "&7 shiny, dusk, dawn and ice stones, plus link cables,",
                "&7 metal coats, kings rocks and the rest.", "",
                "&8An Everstone stops a Pokemon evolving. Useful when you",
                "&8want the pre-evolution to finish learning its moves.");

        // Added last, so it is the final page in the list; its command list repeats commands named
        // on the earlier pages and has to be updated alongside them.
        page(cfg, "commands", "All Commands", "The full list.", "WHITE", "POKEMON BASICS",
                "&e/tablet &7- this guide",
                "&e/shop &7- buy and sell for coins",
                "&e/gemshop &7- premium shop",
                "&e/factionshop &7- spend Crests",
                "&e/auction &7- player trading",
                "&e/mail &7- collect deliveries",
                "&e/warp &7- travel between worlds",
                "&e/faction &7- join and manage your faction",
                "&e/bingo &7- the Faction Wars board",
                "&e/daycare &7- breeding",
                "&e/raid join &7- join the active raid",
                "&e/quests &7- your quest log",
                "&e/badges &7- gym progress", "",
                "&8Stuck? Ask in chat - someone will know.");

        // Callers get a config with every page added above, in that order, and the default enabled
        // flag, title and empty openPage.
        return cfg;
    }
}
