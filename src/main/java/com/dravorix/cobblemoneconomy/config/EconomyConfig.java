package com.dravorix.cobblemoneconomy.config;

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

/** PokeCoin economy tunables, stored as a JSON file. */
public class EconomyConfig {

    /**
     * One shared Gson instance. Pretty printing keeps the saved file readable for hand editing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // PokeCoins earned for each event
    public long wildCatchReward = 25;
    public long pvpBattleWinReward = 100;
    public long trainerBattleWinReward = 50;
    public long gymBattleWinReward = 250;
    public long gachaCrateReward = 10;

    /** Post chat notices for passive rewards. */
    public boolean rewardMessagesInChat = true;

    /** Pay online players on a repeating interval. */
    public boolean playtimeRewardsEnabled = true;
    /** Minutes between playtime rewards. */
    public int playtimeIntervalMinutes = 10;
    /** PokeCoins per interval. */
    public long playtimeReward = 15;

    /** Shiny Charm boost multiplier. */
    public double shinyCharmMultiplier = 2.0;
    /** Cap on the multiplier when several Shiny Charms stack. */
    public double shinyCharmMaxMultiplier = 8.0;
    /** Minutes a Shiny Charm lasts. */
    public int shinyCharmDurationMinutes = 15;

    // Shop menu
    public String shopMenuTitle = "Shop";
    /** Max PokeCoins a player can earn from selling per day. */
    public long dailySellCapPokeCoins = 5000;

    /** PokeGems rewarded for earning a gym badge. */
    public long gymBadgePokeGemsReward = 5;

    // Daily login streak
    /** PokeCoin bonus on day 1 of a streak. */
    public long loginStreakBaseReward = 50;
    /** Extra PokeCoins added per streak day, until the cap. */
    public long loginStreakPerDayBonus = 10;
    /** Streak days after which the bonus stops growing. */
    public int loginStreakMaxBonusDays = 14;

    // PokeGems for consecutive login days
    /** Streak day at which the daily PokeGem drip begins. */
    public int loginStreakGemStartDay = 3;
    /** PokeGems per streak day from the start day on. */
    public long loginStreakDailyGems = 2;
    /** Extra weekly PokeGems on top of the daily drip. */
    public long loginStreakWeeklyGems = 10;

    // Gem Shop
    /** Title of the Gem Shop menu GUI. */
    public String gemShopMenuTitle = "Gem Shop";

    /** Claimed-chunk allowance every player starts with. */
    public int claimBaseChunks = 6;
    /** Command that sets a player's bonus chunk claims; {player} and {amount} are filled in. */
    public String claimBonusCommand =
            "openpac player-config for player {player} set claims.bonusChunkClaims {amount}";

    // Claim tiles earned through playtime
    public boolean claimTilePlaytimeEnabled = true;
    /**
     * Minutes. 180 means one playtime tile every three hours, up to claimTilePlaytimeMaxTiles.
     */
    public int claimTilePlaytimeIntervalMinutes = 180;
    public int claimTilePlaytimeMaxTiles = 3;
    public int claimTilePerWeekStreak = 1;

    /** Claim tiles per rank group. */
    public Map<String, Integer> rankClaimTiles = defaultRankClaimTiles();

    /**
     * LinkedHashMap writes the groups to JSON in this order. A map in the file replaces this whole
     * default, and keys are not merged.
     */
    private static Map<String, Integer> defaultRankClaimTiles() {
        Map<String, Integer> m = new LinkedHashMap<>();
        m.put("emerald", 20);
        m.put("ruby", 16);
        m.put("sapphire", 12);
        m.put("heartgold", 10);
        m.put("soulsilver", 8);
        return m;
    }

    // Starter kit
    public boolean starterKitEnabled = true;
    /** Name of the preset holding the starter kit. */
    public String starterKitPreset = "starter_kit";

    // Pokedex tracker: milestones of unique species caught.
    public boolean pokedexTrackerEnabled = true;
    /** Congratulate every N unique species caught. */
    public int pokedexMilestoneEvery = 25;
    /** Total catchable species; 0 leaves it unset. */
    public int pokedexTotalOverride = 0;

    // Periodic world cleanup of dropped items and wild Pokémon, with warnings.
    public boolean cleanupEnabled = true;
    public int cleanupIntervalMinutes = 10;
    public boolean cleanupDroppedItems = true;
    public boolean cleanupWildPokemon = true;
    /** Seconds before a cleanup for the first and second warnings. */
    public int cleanupWarnSeconds1 = 60;
    /**
     * With the defaults, players are warned 60 seconds and again 10 seconds before each cleanup.
     */
    public int cleanupWarnSeconds2 = 10;

    /** Daily coins and gems paid per rank group. */
    public Map<String, Stipend> dailyGroupStipend = new LinkedHashMap<>(Map.of("helper", new Stipend(0, 10)));

    /**
     * Static, so Gson can create it without an outer instance. The no-argument constructor is what
     * Gson calls for entries read from the file.
     */
    public static class Stipend {
        public long coins;
        public long gems;
        public Stipend() {}
        public Stipend(long coins, long gems) { this.coins = coins; this.gems = gems; }
    }

    // Weather sync
    public boolean weatherSyncEnabled = true;

    // Battle watchdog: flags battles that run too long.
    public boolean battleWatchdogEnabled = true;
    /** Seconds a battle may run before it is treated as stuck. */
    public int battleStuckSeconds = 300;
    /** Automatically end a stuck battle instead of only warning. */
    public boolean battleStuckAutoEnd = true;
    /** Seconds a battle may run before it is ended automatically. */
    public int battleAutoEndSeconds = 600;

    // Groups excluded from leaderboards.
    public List<String> leaderboardExcludedGroups = new ArrayList<>(List.of("admin", "owner", "staff", "mod"));
    /** Players at or above this op level are excluded from leaderboards. */
    public int leaderboardExcludeOpLevel = 2;

    // Battle invulnerability: players in a battle are protected from harm.
    public boolean battleInvulnerabilityEnabled = true;
    /** Make players untargetable during battles. */
    public boolean battleUntargetable = true;
    /** Chat notice when invulnerability is given or lost. */
    public boolean battleInvulnerabilityNotify = true;

    // Minutes before dropped items despawn.
    public int itemDespawnMinutes = 8;

    // Auto-broadcast announcements. A "message|target" entry is clickable.
    /** Master switch for the repeating broadcast. */
    public boolean announcementsEnabled = true;
    /** Minutes between announcements. */
    public int announcementIntervalMinutes = 30;
    /** The pool of announcements. */
    public List<String> announcements = new ArrayList<>(List.of(
            "&8[&6✦&8] &6Vote for Example Realm &7and earn a &eVote Crate Key&7! &8» &eClick here|/vote",
            "&8[&d✦&8] &dSupport the server &7and unlock ranks, crates and perks. &8» &dClick here|https://store.example/",
            "&8[&b✦&8] &bLost or confused? &7The Trainer's Handbook explains everything. &8» &bClick here|/guide"));

    // Vote sites shown by /vote, as "Name|URL".
    public List<String> voteSites = new ArrayList<>(List.of(
            "Minecraft-MP|https://minecraft-mp.com/server/YOUR_SERVER_ID/vote/",
            "Minecraft Server List|https://minecraft-server-list.com/server/YOUR_SERVER_ID/vote/",
            "TopG|https://topg.org/minecraft-servers/server-YOUR_SERVER_ID#vote"));
    public String voteRewardLine = "&7Each vote earns you a &eVote Crate Key&7!";

    // Per-site daily vote cap
    /** When true, vote rewards per site are capped per day. */
    public boolean voteCapEnabled = true;
    /** Times a player can be rewarded for each site per day. */
    public int voteRewardsPerSitePerDay = 3;

    // Console commands run for each rewarded vote; {player} is filled in.
    public List<String> voteRewardCommands = new ArrayList<>(List.of("crate key give VoteCrate 1 {player}"));

    // Welcome message when a player joins. Supports {player} and {online}.
    /** Master switch for the join welcome. */
    public boolean welcomeEnabled = true;
    public List<String> welcomeLines = new ArrayList<>(List.of(
            "&8&m                                                        ",
            "  &6&lEXAMPLE REALM",
            "  &7Welcome back, &f{player}&7!  &8(&f{online}&7 online&8)",
            "  &7Type &e/warp &7to travel  &8|  &7&e/auction &7to trade",
            "&8&m                                                        "
    ));

    // Welcome for a player's first join. Supports {player}.
    public List<String> welcomeFirstJoinLines = new ArrayList<>(List.of(
            "&8&m                                                        ",
            "  &6&lWELCOME TO EXAMPLE REALM",
            "  &7Great to have you, &f{player}&7!",
            "",
            "  &e/warp &7- travel between realms",
            "  &e/shop &7- buy and sell",
            "  &e/auction &7- trade with other players",
            "  &e/daycare &7- breed your Pokemon",
            "  &e/badges &7- track your gym progress",
            "",
            "  &7Catch Pokemon, earn PokeCoins, and take on the gyms.",
            "&8&m                                                        "
    ));

    // New-player announcement when someone joins for the first time. Supports {player}.
    /** Broadcast the new-player arrival. */
    public boolean welcomeAnnounceNewPlayer = true;
    /**
     * One string holding several chat lines, separated by \n.
     */
    public String welcomeNewPlayerBroadcast =
            "&8&m                                                        \n  &6&l" +
            "✦ A NEW TRAINER HAS ARRIVED ✦\n  &f{player} &7is starting their journey. &eSay hi!\n&8&m                                                        ";
    public String welcomeNewPlayerTitle = "&6&lWELCOME";
    public String welcomeNewPlayerSubtitle = "&f{player} &7joined for the first time";
    /**
     * A namespaced sound id.
     */
    public String welcomeNewPlayerSound = "minecraft:ui.toast.challenge_complete";

    // Server highlights. {player} and {pokemon} substitution supported.
    public boolean highlightsEnabled = true;
    /** A player catches a shiny Pokémon. */
    public boolean highlightShinyCatch = true;
    /**
     * {player} is filled with the catcher, {pokemon} with the Pokémon caught.
     */
    public String highlightShinyCatchChat = "&b✦ &f{player} &bcaught a shiny &f{pokemon}&b!";
    public String highlightShinyCatchTitle = "&b&lSHINY CAUGHT";
    public String highlightShinyCatchSubtitle = "&f{player} &7caught a shiny &b{pokemon}";
    public String highlightShinyCatchSound = "minecraft:entity.player.levelup";

    /** A player beats the Champion. */
    public boolean highlightChampion = true;
    /**
     * Several chat lines joined with \n, like the new-player broadcast.
     */
    public String highlightChampionChat =
            "&8&m                                                        \n  &6&l" +
            "✦ A NEW CHAMPION ✦\n  &f{player} &7has defeated the Elite Four and the Champion!\n&8&m                                                        ";
    public String highlightChampionTitle = "&6&lNEW CHAMPION";
    public String highlightChampionSubtitle = "&f{player} &7has conquered Kanto";
    public String highlightChampionSound = "minecraft:ui.toast.challenge_complete";

    // AFK: mark a player AFK after inactivity.
    public boolean afkEnabled = true;
    public int afkMinutes = 15;
    /** Tag shown in the tab list while AFK. */
    public String afkTabTag = "&7[AFK] ";

    // Spawn protection: a circle (XZ) around the center in the given dimension.
    public boolean spawnProtectionEnabled = true;
    /**
     * Dimension id compared as text. The centre and radius are in blocks.
     */
    public String spawnProtectionDimension = "minecraft:overworld";
    public int spawnProtectionCenterX = 0;
    public int spawnProtectionCenterZ = 0;
    public int spawnProtectionRadius = 128;

    // Pokémon daycare
    public boolean daycareEnabled = true;
    /** Title of the /daycare GUI. */
    public String daycareMenuTitle = "Pok\u00e9mon Daycare";
    /**
     * With the defaults, one hour spans six intervals: 300 PokeCoins in fees and 360 experience.
     */
    public int daycareIntervalMinutes = 10;
    public long daycareFeePerInterval = 50;
    public int daycareExpPerInterval = 60;
    public int daycareMaxLevel = 100;
    /**
     * A percentage from 0 to 100. 20 means one chance in five.
     */
    public int daycareEggChancePercent = 20;
    public int daycareEggHatchMinutes = 30;
    public boolean daycareBlockOtherBreeding = true;
    /** Require players to be at the daycare location. */
    public boolean daycareRequireLocation = true;
    /** Permission node that bypasses the location requirement. */
    public String daycarePermission = "conquestadditions.daycare.anywhere";
    /** The daycare location: dimension, centre and radius. */
    public String daycareLocationDimension = "";
    public int daycareLocationX = 0;
    public int daycareLocationY = 0;
    public int daycareLocationZ = 0;
    public int daycareLocationRadius = 24;

    /** Master switch for the biweekly rank rewards. */
    public boolean biweeklyRankRewardsEnabled = true;
    /** Days between reward payouts. */
    public int biweeklyRewardIntervalDays = 14;
    /** Rank groups that receive rewards; value = the preset paid each cycle. */
    public Map<String, String> biweeklyRankRewardPresets = defaultBiweeklyPresets();

    /**
     * Keys are rank groups, values are preset names. A group missing from the map is given no
     * preset here. A map in the file replaces these defaults whole.
     */
    private static Map<String, String> defaultBiweeklyPresets() {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("sapphire", "biweekly_sapphire");
        m.put("ruby", "biweekly_ruby");
        m.put("emerald", "biweekly_emerald");
        return m;
    }

    // Champion win rewards. Commands run with {player} filled in.
    public long championCoinReward = 100000;
    /**
     * Coins and gems are longs, like the other currency amounts in this class.
     */
    public long championGemReward = 1000;
    /** Crate keys awarded on the win. */
    public int championKeyCount = 1;
    /** Extra commands to run on a win. */
    public List<String> championWinCommands = new ArrayList<>();

    // EV Dojo
    public boolean evDojoEnabled = true;
    /** EV-dojo battles allowed per player per day. */
    public int evDojoDailyBattleCap = 20;
    /** PokeCoins for winning an EV-dojo battle. */
    public long evDojoCoinReward = 0;

    // Gauntlet
    public boolean gauntletEnabled = true;
    /** PokeCoins paid per tier; index 0 = Tier 1. */
    public List<Long> gauntletTierRewards = new ArrayList<>(List.of(75L, 125L, 175L, 250L, 325L, 425L, 550L, 700L));
    /** Percent chance of a power item drop. */
    public int gauntletPowerItemDropPercent = 25;
    /** Pool the power items are drawn from. */
    public List<String> gauntletPowerItems = new ArrayList<>(List.of(
            "cobblemon:power_weight", "cobblemon:power_bracer", "cobblemon:power_belt",
            "cobblemon:power_lens", "cobblemon:power_band", "cobblemon:power_anklet"));

    /**
     * Missing file: write the defaults and return them. Existing file: read it, then rewrite it in
     * the current layout.
     */
    public static EconomyConfig load(File file) {
        try {
            if (!file.exists()) {
                EconomyConfig defaults = new EconomyConfig();
                defaults.save(file);
                return defaults;
            }

            EconomyConfig cfg;
            // Gson builds the object through the no-argument constructor, so fields absent from
            // the JSON keep their initializer values.
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                // Malformed JSON throws Gson's unchecked JsonSyntaxException. It is not caught
                // here, and the file is not rewritten.
                cfg = GSON.fromJson(reader, EconomyConfig.class);
            }

            // Gson returns null for an empty file. Treat that like a fresh default config.
            if (cfg == null) {
                cfg = new EconomyConfig();
            }

            // Re-save so fields missing from the file are written with their defaults.
            cfg.save(file);
            return cfg;
        } catch (IOException e) {
            // Failures reading or rewriting the file become unchecked exceptions that keep the
            // cause.
            throw new RuntimeException("Failed to load economy config", e);
        }
    }

    /**
     * Replaces the whole file with this object's current values.
     */
    public void save(File file) {
        try {
            // Creates the config folder if needed. If that fails, opening the writer throws the
            // IOException handled below.
            file.getParentFile().mkdirs();
            try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to save economy config", e);
        }
    }
}
