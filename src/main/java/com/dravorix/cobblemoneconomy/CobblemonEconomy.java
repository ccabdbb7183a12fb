/*
 * Bootstraps the mod on Fabric. At class load it resolves the build tag and creates four screen
 * handler types as static fields. onInitialize then builds one manager per feature from JSON files
 * in the mod's config folder, registers listeners, commands and network payloads, and hooks the
 * server lifecycle. The managers live in static fields that other code reaches through the static
 * accessors at the bottom. Only the economy manager and the database connection follow the
 * server's life: the connection opens on SERVER_STARTING and closes on SERVER_STOPPING, so
 * economy() is null until the first start.
 */
package com.dravorix.cobblemoneconomy;

import com.dravorix.cobblemoneconomy.auction.AuctionScreenHandler;
import com.dravorix.cobblemoneconomy.command.AfkCommand;
import com.dravorix.cobblemoneconomy.command.AuctionCommand;
import com.dravorix.cobblemoneconomy.command.BadgeCommand;
import com.dravorix.cobblemoneconomy.command.BalanceCommand;
import com.dravorix.cobblemoneconomy.command.BingoCommand;
import com.dravorix.cobblemoneconomy.command.ClaimsCommand;
import com.dravorix.cobblemoneconomy.command.DaycareCommand;
import com.dravorix.cobblemoneconomy.command.DiscordCommand;
import com.dravorix.cobblemoneconomy.command.EconomyAdminCommand;
import com.dravorix.cobblemoneconomy.command.FactionChatCommand;
import com.dravorix.cobblemoneconomy.command.FactionCommand;
import com.dravorix.cobblemoneconomy.command.FactionShopCommand;
import com.dravorix.cobblemoneconomy.command.GemShopCommand;
import com.dravorix.cobblemoneconomy.command.GymNpcCommand;
import com.dravorix.cobblemoneconomy.command.LeaderboardCommand;
import com.dravorix.cobblemoneconomy.command.MailCommand;
import com.dravorix.cobblemoneconomy.command.PayCommand;
import com.dravorix.cobblemoneconomy.command.QuestCommand;
import com.dravorix.cobblemoneconomy.command.RaidCommand;
import com.dravorix.cobblemoneconomy.command.SafariCommand;
import com.dravorix.cobblemoneconomy.command.ShinyBoostCommand;
import com.dravorix.cobblemoneconomy.command.ShopCommand;
import com.dravorix.cobblemoneconomy.command.SkindexCommand;
import com.dravorix.cobblemoneconomy.command.SpawnProtectCommand;
import com.dravorix.cobblemoneconomy.command.TabletCommand;
import com.dravorix.cobblemoneconomy.command.TitleCommand;
import com.dravorix.cobblemoneconomy.command.TrainingCommand;
import com.dravorix.cobblemoneconomy.command.VoteClaimCommand;
import com.dravorix.cobblemoneconomy.command.VoteCommand;
import com.dravorix.cobblemoneconomy.command.WarpCommand;
import com.dravorix.cobblemoneconomy.config.EconomyConfig;
import com.dravorix.cobblemoneconomy.db.Database;
import com.dravorix.cobblemoneconomy.economy.BiweeklyRewardManager;
import com.dravorix.cobblemoneconomy.economy.EconomyManager;
import com.dravorix.cobblemoneconomy.faction.quest.FactionQuestManager;
import com.dravorix.cobblemoneconomy.item.GuideBook;
import com.dravorix.cobblemoneconomy.item.ModItems;
import com.dravorix.cobblemoneconomy.listener.AfkManager;
import com.dravorix.cobblemoneconomy.listener.AnnouncementListener;
import com.dravorix.cobblemoneconomy.listener.BattleProtectionListener;
import com.dravorix.cobblemoneconomy.listener.CobblemonRewardListener;
import com.dravorix.cobblemoneconomy.listener.PlaytimeTracker;
import com.dravorix.cobblemoneconomy.listener.SkindexListener;
import com.dravorix.cobblemoneconomy.listener.StarterKitListener;
import com.dravorix.cobblemoneconomy.listener.WelcomeListener;
import com.dravorix.cobblemoneconomy.network.ShopNetworking;
import com.dravorix.cobblemoneconomy.shop.ShopManager;
import com.dravorix.cobblemoneconomy.shop.ShopScreenHandler;
import com.dravorix.cobblemoneconomy.warp.WarpScreenHandler;

import java.io.File;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_7701;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric creates this entry point and calls onInitialize once. Everything else here is static, so
 * the accessors work without a reference to the instance.
 */
public class CobblemonEconomy implements ModInitializer {

    /**
     * Used as the logger name, as the namespace paired with each screen handler name, as the key
     * for this mod's own metadata lookup, and as the config subfolder name. Changing it moves
     * every data file to a new folder.
     */
    public static final String MOD_ID = "conquestadditions";
    /**
     * Resolved once when the class loads, from this mod's metadata version. It falls back to
     * "unknown" if no mod container matches MOD_ID. It is only logged, in the SERVER_STARTED hook.
     */
    public static final String SERVER_BUILD_TAG = net.fabricmc.loader.api.FabricLoader.getInstance()
            .getModContainer(MOD_ID)
            .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
            .orElse("unknown");
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    // ── Registered screen handler TYPES ─────────────────────────────────────
    public static final class_3917<ShopScreenHandler> SHOP_SCREEN_HANDLER =
            class_2378.method_10230(class_7923.field_41187,
                    class_2960.method_60655(MOD_ID, "shop"),
                    new class_3917<>(ShopScreenHandler::new,
                            class_7701.field_40182));

    /** Auction House screen handler. */
    public static final class_3917<AuctionScreenHandler> AUCTION_SCREEN_HANDLER =
            class_2378.method_10230(class_7923.field_41187,
                    class_2960.method_60655(MOD_ID, "auction"),
                    new class_3917<>(AuctionScreenHandler::new,
                            class_7701.field_40182));

    /** Warp menu screen handler. */
    public static final class_3917<WarpScreenHandler> WARP_SCREEN_HANDLER =
            class_2378.method_10230(class_7923.field_41187,
                    class_2960.method_60655(MOD_ID, "warp"),
                    new class_3917<>(WarpScreenHandler::new,
                            class_7701.field_40182));

    /** Conquest Tablet screen handler. */
    public static final class_3917<com.dravorix.cobblemoneconomy.tablet.TabletScreenHandler>
            TABLET_SCREEN_HANDLER =
            class_2378.method_10230(class_7923.field_41187,
                    class_2960.method_60655(MOD_ID, "tablet"),
                    new class_3917<>(
                            com.dravorix.cobblemoneconomy.tablet.TabletScreenHandler::new,
                            class_7701.field_40182));


    /**
     * Stays null until SERVER_STARTING builds it over the connected database. SERVER_STOPPING
     * shuts it down but does not clear the field.
     */
    private static EconomyManager economyManager;
    private static com.dravorix.cobblemoneconomy.tablet.TabletManager tabletManager;
    private static EconomyConfig config;
    /**
     * Kept alongside config so saveConfig writes back to the same path the config was loaded from.
     */
    private static File configFile;
    private static ShopManager shopManager;
    /**
     * Same class as the default shop, built from its own file with the extra true flag.
     */
    private static ShopManager gemShopManager;
    /**
     * Built through the ShopManager.faction factory rather than a constructor, from
     * factionshop.json.
     */
    private static ShopManager factionShopManager;
    private static FactionQuestManager factionQuestManager;
    private static com.dravorix.cobblemoneconomy.auction.AuctionManager auctionManager;
    private static com.dravorix.cobblemoneconomy.warp.WarpManager warpManager;
    private static com.dravorix.cobblemoneconomy.mail.MailManager mailManager;
    private static com.dravorix.cobblemoneconomy.daycare.DaycareManager daycareManager;
    private static com.dravorix.cobblemoneconomy.stats.LeaderboardManager leaderboardManager;
    private static com.dravorix.cobblemoneconomy.gym.GymNpcManager gymNpcManager;
    private static com.dravorix.cobblemoneconomy.title.TitleManager titleManager;
    private static com.dravorix.cobblemoneconomy.raid.RaidManager raidManager;
    private static com.dravorix.cobblemoneconomy.training.TrainingGroundsManager trainingManager;
    private static com.dravorix.cobblemoneconomy.skindex.SkindexManager skindexManager;
    private static com.dravorix.cobblemoneconomy.quest.QuestManager questManager;
    private static com.dravorix.cobblemoneconomy.safari.SafariManager safariManager;
    private static com.dravorix.cobblemoneconomy.faction.FactionManager factionManager;
    private static com.dravorix.cobblemoneconomy.faction.bingo.BingoManager bingoManager;
    private static com.dravorix.cobblemoneconomy.spawnalert.SpawnAlertManager spawnAlertManager;
    /**
     * Takes factionManager in its constructor, so it is only valid once the faction manager
     * exists.
     */
    private static com.dravorix.cobblemoneconomy.faction.FactionSpoils factionSpoils;
    /** Live server handle, set once the server starts (null while stopped). */
    private static MinecraftServer server;
    /**
     * Maps a player key to the shop they are browsing, for use by activeShopFor. A concurrent map
     * is used because the shown code does not limit which threads call it.
     */
    private static final java.util.Map<java.util.UUID, ShopManager> activeShop = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * An instance field, unlike the managers. It is created in onInitialize but only connected in
     * SERVER_STARTING and closed in SERVER_STOPPING, and the lifecycle lambdas reach it through
     * this instance.
     */
    private Database database;

    @Override
    public void onInitialize() {
        // Items run first, followed by faction armour and weapons, before any config or manager is
        // loaded.
        ModItems.init();
        // Faction armour.
        com.dravorix.cobblemoneconomy.faction.armour.FactionArmour.register();
        // Faction weapons.
        com.dravorix.cobblemoneconomy.faction.weapon.FactionWeapons.register();
        // Resolves to <loader config dir>/conquestadditions. Every data file below, plus
        // economy.db, lives in this one folder.
        File configDir = FabricLoader.getInstance().getConfigDir().resolve(MOD_ID).toFile();
        configFile = new File(configDir, "config.json");
        // The config is loaded before any manager is built, so config() is already non-null for
        // the rest of onInitialize.
        config = EconomyConfig.load(configFile);
        shopManager  = new ShopManager(new File(configDir, "shop.json"));
        gemShopManager = new ShopManager(new File(configDir, "gemshop.json"), true);
        // Each manager gets its own file path here; whether a file is read now or later is left to
        // the manager.
        factionShopManager = ShopManager.faction(new File(configDir, "factionshop.json"));
        factionQuestManager = new FactionQuestManager(new File(configDir, "faction_quests.json"));
        auctionManager = new com.dravorix.cobblemoneconomy.auction.AuctionManager(
                new File(configDir, "auctions.json"));
        warpManager = new com.dravorix.cobblemoneconomy.warp.WarpManager(
                new File(configDir, "warps.json"));
        tabletManager = new com.dravorix.cobblemoneconomy.tablet.TabletManager(
                new File(configDir, "tablet.json").toPath());
        // ── Established feature systems ─────────────────────────────────────
        mailManager = new com.dravorix.cobblemoneconomy.mail.MailManager(
                new File(configDir, "mail_packages.json"));
        daycareManager = new com.dravorix.cobblemoneconomy.daycare.DaycareManager(
                new File(configDir, "daycare.json"));
        leaderboardManager = new com.dravorix.cobblemoneconomy.stats.LeaderboardManager(
                new File(configDir, "leaderboards.json"));
        gymNpcManager = new com.dravorix.cobblemoneconomy.gym.GymNpcManager(
                new File(configDir, "gym_npcs.json"));
        titleManager = new com.dravorix.cobblemoneconomy.title.TitleManager(
                new File(configDir, "titles.json"));
        raidManager = new com.dravorix.cobblemoneconomy.raid.RaidManager(
                new File(configDir, "raids.json"));
        // The only manager here built without a file path.
        trainingManager = new com.dravorix.cobblemoneconomy.training.TrainingGroundsManager();
        // Receives the folder itself rather than a single file.
        com.dravorix.cobblemoneconomy.integration.DiscordNotifier.init(configDir);
        questManager = new com.dravorix.cobblemoneconomy.quest.QuestManager(
                new File(configDir, "quests.json"));
        safariManager = new com.dravorix.cobblemoneconomy.safari.SafariManager(
                new File(configDir, "safari.json"));
        // Safari and factions register straight after construction. The bingo manager and spoils
        // below take factionManager, so it must be assigned first.
        safariManager.register();
        factionManager = new com.dravorix.cobblemoneconomy.faction.FactionManager(
                new File(configDir, "factions.json"));
        factionManager.register();
        com.dravorix.cobblemoneconomy.listener.BattleWatchdog.register();
        com.dravorix.cobblemoneconomy.listener.WeatherSyncManager.register();
        com.dravorix.cobblemoneconomy.faction.FactionChat.register();
        // Depends on factionManager, built just above.
        bingoManager = new com.dravorix.cobblemoneconomy.faction.bingo.BingoManager(
                new File(configDir, "bingo.json"), factionManager);
        bingoManager.register();
        // Also built on factionManager, and registered immediately after.
        factionSpoils = new com.dravorix.cobblemoneconomy.faction.FactionSpoils(factionManager);
        factionSpoils.register();
        spawnAlertManager = new com.dravorix.cobblemoneconomy.spawnalert.SpawnAlertManager(
                new File(configDir, "spawnalerts.json"));
        // Defensive: a failed listener registration must NOT abort the whole
        // mod init (that would disable every command below). Log and carry on.
        safeRegister("spawn alerts", spawnAlertManager::register);
        // Goes through safeRegister like spawn alerts, so a failure here leaves later
        // registrations and commands in place.
        safeRegister("pokedex tracker", com.dravorix.cobblemoneconomy.listener.PokedexTracker::register);
        // The skin registry loads before the SkindexManager is created on the next line.
        com.dravorix.cobblemoneconomy.skindex.SkinRegistry.load();
        skindexManager = new com.dravorix.cobblemoneconomy.skindex.SkindexManager();
        // Only builds the Database object for economy.db; no connection is opened until
        // SERVER_STARTING.
        database = new Database(new File(configDir, "economy.db"));

        // The connection opens before the EconomyManager is built on it, and the server handle is
        // stored so server() is non-null from here on.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            database.connect();
            economyManager = new EconomyManager(database);
            CobblemonEconomy.server = server;
            LOGGER.info("[CobblemonEconomy] Economy database connected.");
        });

        // The auction manager gets the server handle only after startup has finished. The null
        // check covers a manager that was never assigned.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            if (auctionManager != null) auctionManager.setServer(server);
            LOGGER.info("[CobblemonEconomy] Conquest Additions server build: {} | OPAC claim API reachable: {}",
                    SERVER_BUILD_TAG, com.dravorix.cobblemoneconomy.economy.ClaimTileManager.isOpacApiAvailable());
            // Cobblemon compatibility self-check; a failure to run is only logged.
            try {
                // Throwable is caught, not just Exception, so even a linkage error from the check
                // is only logged and startup goes on.
                com.dravorix.cobblemoneconomy.integration.CobblemonCompat.verify();
            } catch (Throwable t) {
                LOGGER.warn("[Compat] self-check failed to run: {}", t.toString());
            }
        });

        // economyManager.shutdown() runs before database.close(), so whatever it does still has an
        // open connection. The null check covers a server that stopped before SERVER_STARTING
        // assigned the manager.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            if (economyManager != null) economyManager.shutdown();
            // Clears the handle so server() returns null while stopped; economyManager itself is
            // left assigned.
            CobblemonEconomy.server = null;
            database.close();
            LOGGER.info("[CobblemonEconomy] Economy database closed.");
        });

        // This lambda runs when the server builds its command dispatcher, after onInitialize has
        // finished, so every manager field above is already set. economyManager may still be null
        // at that point, so commands must look it up when they run.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            BalanceCommand.register(dispatcher);
            GuideBook.register(dispatcher);
            AfkCommand.register(dispatcher);
            VoteClaimCommand.register(dispatcher);
            SafariCommand.register(dispatcher);
            FactionCommand.register(dispatcher);
            FactionChatCommand.register(dispatcher);
            BingoCommand.register(dispatcher);
            PayCommand.register(dispatcher);
            EconomyAdminCommand.register(dispatcher);
            DiscordCommand.register(dispatcher);
            ShopCommand.register(dispatcher);
            GemShopCommand.register(dispatcher);
            FactionShopCommand.register(dispatcher);
            ClaimsCommand.register(dispatcher);
            AuctionCommand.register(dispatcher);
            VoteCommand.register(dispatcher);
            WarpCommand.register(dispatcher);
            TabletCommand.register(dispatcher);
            BadgeCommand.register(dispatcher);
            ShinyBoostCommand.register(dispatcher);
            MailCommand.register(dispatcher);
            DaycareCommand.register(dispatcher);
            LeaderboardCommand.register(dispatcher);
            SpawnProtectCommand.register(dispatcher);
            GymNpcCommand.register(dispatcher);
            TitleCommand.register(dispatcher);
            RaidCommand.register(dispatcher);
            TrainingCommand.register(dispatcher);
            SkindexCommand.register(dispatcher);
            QuestCommand.register(dispatcher);
            com.dravorix.cobblemoneconomy.command.ServerTimeCommand.register(dispatcher);
        });

        // Payload types are registered before the receivers that handle them.
        ShopNetworking.registerPayloadTypes();
        ShopNetworking.registerServerReceivers();

        // These registrations are not wrapped in safeRegister, so an exception in any of them
        // aborts the rest of onInitialize.
        CobblemonRewardListener.register();
        PlaytimeTracker.register();
        com.dravorix.cobblemoneconomy.display.BalanceHudSync.register();
        com.dravorix.cobblemoneconomy.listener.LoginStreakListener.register();
        com.dravorix.cobblemoneconomy.economy.ShinyBoostManager.register();
        com.dravorix.cobblemoneconomy.warp.TeleportWarmup.register();
        com.dravorix.cobblemoneconomy.warp.SafeRandomTeleport.register();
        com.dravorix.cobblemoneconomy.mail.MailManager.register();
        StarterKitListener.register();
        WelcomeListener.register();
        AnnouncementListener.register();
        AfkManager.register();
        SkindexListener.register();
        BiweeklyRewardManager.register();
        // Instance registrations such as this one need the managers built above; calling them
        // earlier would dereference a null field.
        daycareManager.register();
        com.dravorix.cobblemoneconomy.listener.EntityCleanupManager.register();
        com.dravorix.cobblemoneconomy.listener.SpawnProtectionListener.register();
        // Defensive: a failing BattleProtectionListener must not abort init
        // (which would disable every command). safeRegister logs + carries on.
        safeRegister("battle protection", BattleProtectionListener::register);
        // Comes after the guarded battle protection call, so it still runs even if that
        // registration failed.
        com.dravorix.cobblemoneconomy.stats.WeeklyStatsListener.register();
        leaderboardManager.register();
        gymNpcManager.register();
        raidManager.register();
        trainingManager.register();

        // ── PlaceholderAPI bridge ─────────────────────────────────────────
        // Registered only when PlaceholderAPI is present.
        if (net.fabricmc.loader.api.FabricLoader.getInstance().isModLoaded("placeholder-api")) {
            // Only reached when a mod with the id "placeholder-api" is loaded, so the bridge class
            // is never touched otherwise.
            com.dravorix.cobblemoneconomy.integration.ConquestPlaceholders.register();
        }

        // Reaching this line means no unguarded registration above threw.
        LOGGER.info("[CobblemonEconomy] Loaded. PokeCoins + PokeGems ready.");
    }

    /**
     * Returns null before the first SERVER_STARTING. After a stop it still returns the manager
     * that was shut down.
     */
    public static EconomyManager    economy()   { return economyManager; }

    /** Live server handle (null while stopped). */
    public static MinecraftServer server() { return server; }
    /**
     * Register one feature in isolation: run {@code registration}, and if it
     * throws, catch + log instead of letting it propagate out of
     * {@link #onInitialize()}. Without this, a single broken subsystem aborts
     * the whole init and disables every command/payload registered after it.
     */
    private static void safeRegister(String feature, Runnable registration) {
        // Catching Throwable also covers Errors such as missing-class failures from a dependency
        // that is not present.
        try {
            registration.run();
        } catch (Throwable t) {
            // t is passed twice. t.toString() fills the second {} in the message, and the trailing
            // t is taken by SLF4J as the exception, so the full stack trace is logged too.
            LOGGER.error("[CobblemonEconomy] Feature '{}' failed to register and is DISABLED for this run. "
                            + "The rest of the mod is unaffected. Cause: {}",
                    feature, t.toString(), t);
        }
    }
    /**
     * Null until onInitialize loads it.
     */
    public static EconomyConfig     config()    { return config; }

    /** Persist config changes. */
    public static void saveConfig() {
        // Does nothing before onInitialize has set both fields. After that it writes the current
        // config to the file it was loaded from.
        if (config != null && configFile != null) config.save(configFile);
    }

    /** Default shop. */
    public static ShopManager shop()        { return shopManager; }
    /** Faction quests. */
    public static FactionQuestManager factionQuests() { return factionQuestManager; }
    /** Faction shop. */
    public static ShopManager factionShop() { return factionShopManager; }
    /** Premium shop. */
    public static ShopManager gemShop()    { return gemShopManager; }
    /**
     * The map is a ConcurrentHashMap, so a null uuid or a null manager throws NullPointerException
     * instead of being stored.
     */
    public static void setActiveShop(java.util.UUID uuid, ShopManager m) { activeShop.put(uuid, m); }
    public static ShopManager activeShopFor(class_3222 player) {
        // A player with no entry, for example one for whom setActiveShop was never called, gets
        // the default shopManager instead of null.
        return activeShop.getOrDefault(player.method_5667(), shopManager);
    }
    /** Auction House manager. */
    public static com.dravorix.cobblemoneconomy.auction.AuctionManager auction() { return auctionManager; }
    /**
     * Like the accessors around it, this returns the static field as it stands, which is null
     * before onInitialize has run.
     */
    public static com.dravorix.cobblemoneconomy.tablet.TabletManager tablet() { return tabletManager; }
    public static com.dravorix.cobblemoneconomy.warp.WarpManager warp() { return warpManager; }
    public static com.dravorix.cobblemoneconomy.mail.MailManager mail() { return mailManager; }
    public static com.dravorix.cobblemoneconomy.daycare.DaycareManager daycare() { return daycareManager; }
    public static com.dravorix.cobblemoneconomy.stats.LeaderboardManager leaderboards() { return leaderboardManager; }
    public static com.dravorix.cobblemoneconomy.gym.GymNpcManager gymNpcs() { return gymNpcManager; }
    public static com.dravorix.cobblemoneconomy.title.TitleManager titles() { return titleManager; }
    public static com.dravorix.cobblemoneconomy.raid.RaidManager raids() { return raidManager; }
    /**
     * Unlike most managers here, SkindexManager is built with no file, after SkinRegistry.load().
     */
    public static com.dravorix.cobblemoneconomy.skindex.SkindexManager skindex() { return skindexManager; }
    public static com.dravorix.cobblemoneconomy.faction.FactionManager factions() { return factionManager; }
    public static com.dravorix.cobblemoneconomy.faction.FactionSpoils spoils() { return factionSpoils; }
    public static com.dravorix.cobblemoneconomy.faction.bingo.BingoManager bingo() { return bingoManager; }
    /**
     * Built in onInitialize even if its guarded register call failed, so this can return a manager
     * whose listeners were never registered.
     */
    public static com.dravorix.cobblemoneconomy.spawnalert.SpawnAlertManager spawnAlerts() { return spawnAlertManager; }
    public static com.dravorix.cobblemoneconomy.safari.SafariManager safari() { return safariManager; }
    /**
     * Returns the manager built from quests.json, which is assigned before the safari and faction
     * managers.
     */
    public static com.dravorix.cobblemoneconomy.quest.QuestManager quests() { return questManager; }
}
