package com.dravorix.cobblemoneconomy.shop;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.display.BalanceHudSync;
import com.dravorix.cobblemoneconomy.economy.ClaimTileManager;
import com.dravorix.cobblemoneconomy.economy.Currency;
import com.dravorix.cobblemoneconomy.faction.Faction;
import com.dravorix.cobblemoneconomy.faction.FactionManager;
import com.dravorix.cobblemoneconomy.faction.quest.FactionQuestManager;
import com.dravorix.cobblemoneconomy.integration.LuckPermsRank;
import com.dravorix.cobblemoneconomy.network.PurchaseResultS2CPayload;
import com.dravorix.cobblemoneconomy.network.SellLimitS2CPayload;
import com.dravorix.cobblemoneconomy.network.ShopOpenS2CPayload;
import com.dravorix.cobblemoneconomy.quest.Quest;
import com.google.gson.Gson;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1772;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1889;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_747;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public class ShopManager {
    private static final Gson GSON = new Gson();

    private final File configFile;
    private final boolean premium;
    /** True when the shop is backed by a real config file (player shops and the admin editor). */
    private final boolean fileBacked;
    /** Optional fixed title for the shop screen; null pulls it from config. */
    private final String menuTitleOverride;
    private ShopConfig config;

    public ShopManager(File configFile) {
        this(configFile, false);
    }

    /**
     * Re-reads the faction shop's backing JSON. Does nothing for shops that are not faction shops.
     */
    public void reloadFaction() {
        if (factionFile != null) config = ShopConfig.loadFaction(factionFile);
    }

    /**
     * A purely in-memory shop with a fixed screen title. It is not file-backed, so reload()
     * leaves it alone and the admin editor is not offered for it.
     *
     * @param menuTitle the screen title — the caller knows which shop this is.
     */
    public ShopManager(ShopConfig config, String menuTitle) {
        this.configFile = null;
        this.premium = false;
        this.fileBacked = false;
        this.menuTitleOverride = menuTitle;
        this.config = config;
    }

    /** The faction shop's backing file; non-null marks this as a faction shop. */
    private File factionFile;

    public static ShopManager faction(File file) {
        ShopManager shop = new ShopManager(ShopConfig.loadFaction(file), "Faction Quartermaster");
        // Set after construction. isFactionShop and reloadFaction both depend on this field being
        // non-null.
        shop.factionFile = file;
        return shop;
    }

    public boolean isFactionShop() { return factionFile != null; }

    public ShopManager(File configFile, boolean premium) {
        this.configFile = configFile;
        this.premium = premium;
        this.fileBacked = true;
        this.menuTitleOverride = null;
        this.config = premium ? ShopConfig.loadPremium(configFile) : ShopConfig.load(configFile);
    }

    /** Re-reads the backing file so external edits (or last run's edits) are picked up. */
    public void reload() {
        // Faction shops are not file-backed either, so this skips them. They reload through
        // reloadFaction.
        if (!fileBacked) return;
        config = premium ? ShopConfig.loadPremium(configFile) : ShopConfig.load(configFile);
    }

    /** Replaces the live config without touching disk. */
    public void setConfig(ShopConfig config) {
        this.config = config;
    }

    public ShopConfig config() {
        return config;
    }

    public void openShop(class_3222 player) {
        String json = catalogFor(player);
        String title = menuTitleOverride != null ? menuTitleOverride :
                (premium ? CobblemonEconomy.config().gemShopMenuTitle : CobblemonEconomy.config().shopMenuTitle);
        long coins = CobblemonEconomy.economy().getBalance(player.method_5667(), Currency.POKECOINS);
        long gems = CobblemonEconomy.economy().getBalance(player.method_5667(), Currency.POKEGEMS);
        // Registers this instance as the player's active shop before the screen opens.
        CobblemonEconomy.setActiveShop(player.method_5667(), this);
        player.method_17355(new class_747((syncId, inventory, playerEntity) -> new ShopScreenHandler(syncId, inventory), class_2561.method_43470(title)));
        // editor target only meaningful for the file-backed base shop opened by a real admin
        long crests = CobblemonEconomy.economy().getBalance(player.method_5667(), Currency.CRESTS);
        ServerPlayNetworking.send(player, new ShopOpenS2CPayload(json, title, coins, gems,
                fileBacked && player.method_5687(2), premium, crests, isFactionShop()));
        // also push the current daily sell limit
        sendSellLimit(player);
    }

    /**
     * Returns the catalog as JSON for this player, with any entries the player has NOT yet unlocked
     * greyed out and marked "Locked" with what they still need. The price stays visible.
     *
     * This is presentation only — the real gate stays in handleBuy, so a crafted packet
     * still can't buy anything.
     *
     * Common case (nothing lockable) short-circuits to the plain config serialisation, so this adds
     * no cost to a shop that never uses unlocks.
     */
    private String catalogFor(class_3222 player) {
        boolean anyLockable = config.categories.stream()
                .flatMap(c -> c.items.stream())
                .anyMatch(ShopItem::isLockable);
        if (!anyLockable) return GSON.toJson(config);

        // Round-trips the config through JSON to get a separate copy, so the "Locked" lore and
        // grey colours below only reach this player's catalog. Mutating the live config instead
        // would show them to everyone and write them to disk on the next save.
        ShopConfig view = GSON.fromJson(GSON.toJson(config), ShopConfig.class);
        for (ShopCategory category : view.categories) {
            for (ShopItem item : category.items) {
                if (!item.isLockable() || isUnlocked(player, item)) continue;

                // Append rather than replace: keep the configured description above, add the lock below.
                List<String> lore = new ArrayList<>(item.lore == null
                        ? List.of() : item.lore);
                lore.add("Locked");
                lore.add("Needs " + lockLabel(player, item));
                item.lore = lore;

                item.nameColor = "DARK_GRAY";
                item.loreColor = "DARK_GRAY";
            }
        }
        return GSON.toJson(view);
    }

    /**
     * Has this player met EVERY requirement on the item?
     *
     * Only entries carrying requirements reach here (see ShopItem#isLockable);
     * open items short-circuit to true so the common case costs nothing.
     *
     * Conditions combine with AND: a required rank and a finished quest line
     * means both, not any one of them.
     */
    private boolean isUnlocked(class_3222 player, ShopItem item) {
        // This guard also serves handleBuy, which calls here for every entry, lockable or not.
        if (!item.isLockable()) return true;

        // ── Rank condition (LuckPerms) ───────────────────────────────────────
        // OR across the listed ranks: in ANY group qualifies.
        if (item.requiresRank != null && !item.requiresRank.isEmpty()) {
            if (!FabricLoader.getInstance().isModLoaded("luckperms")) {
                // Rank-gated item but LuckPerms is absent → fail CLOSED. Reading this as
                // "unlocked" would quietly let anyone buy what was meant to be rank-limited.
                CobblemonEconomy.LOGGER.warn(
                        "[Shop] '{}' is rank-gated but LuckPerms is not loaded. Keeping it locked.",
                        item.itemId);
                return false;
            }
            if (!LuckPermsRank.inAnyGroup(player, item.requiresRank)) return false;
        }

        // ── Quest-line condition ─────────────────────────────────────────────
        if (item.requiresFactionLine != null && !item.requiresFactionLine.isBlank()) {
            FactionQuestManager quests = CobblemonEconomy.factionQuests();
            if (quests == null) return false; // quest system offline: can't prove you qualify, so no

            // FAIL CLOSED on a dead reference, and say so in the console: a silent lock
            // would be hard to tell apart from the logic being wrong.
            if (quests.lineTitle(item.requiresFactionLine) == null) {
                CobblemonEconomy.LOGGER.warn(
                        "[Shop] '{}' is gated on questline '{}', which does not exist. Keeping it locked.",
                        item.itemId, item.requiresFactionLine);
                return false;
            }

            // Faction match: a line owned by a faction only unlocks for members of that faction.
            String owner = quests.lineFaction(item.requiresFactionLine);
            // A null owner means the line belongs to no faction, so any player who finishes it
            // qualifies.
            if (owner != null) {
                FactionManager factions = CobblemonEconomy.factions();
                if (factions == null) return false;
                Faction mine = factions.of(player);
                // Faction ids are compared ignoring case. A player in no faction never unlocks a
                // faction-owned line.
                if (mine == null || !owner.equalsIgnoreCase(mine.id())) return false;
            }

            // The quest condition is checked last and its result returned directly. The rank check
            // above has already passed by this point, so the conditions still combine with AND.
            return quests.lineComplete(player, item.requiresFactionLine);
        }

        // Reached only when any rank condition passed and no quest line is set.
        return true;
    }

    /**
     * A phrase for what still needs doing, shown on a locked entry:
     *   • rank    → the first listed rank.
     *   • faction → the faction the player has to be in.
     *   • quest   → the quest line's title, or its id if it has none.
     */
    private String lockLabel(class_3222 player, ShopItem item) {
        if (item.requiresRank != null && !item.requiresRank.isEmpty()) {
            boolean hasRank = FabricLoader.getInstance().isModLoaded("luckperms")
                    && LuckPermsRank.inAnyGroup(player, item.requiresRank);
            if (!hasRank) {
                // Only the first listed rank is named. Example: "gold" becomes "the Gold rank or
                // above".
                String lowest = item.requiresRank.get(0);
                return "the " + Character.toUpperCase(lowest.charAt(0)) + lowest.substring(1)
                        + " rank or above";
            }
        }
        FactionQuestManager quests = CobblemonEconomy.factionQuests();
        if (quests != null) {
            String owner = quests.lineFaction(item.requiresFactionLine);
            if (owner != null) {
                FactionManager factions = CobblemonEconomy.factions();
                Faction mine = factions == null ? null : factions.of(player);
                if (mine == null || !owner.equalsIgnoreCase(mine.id())) {
                    // Example: owner "north" becomes "you to be in North".
                    return "you to be in " + owner.substring(0, 1).toUpperCase() + owner.substring(1);
                }
            }
            String title = quests.lineTitle(item.requiresFactionLine);
            if (title != null && !title.isBlank()) return title;
        }
        // Used when the quest system is offline or the line has no title.
        return item.requiresFactionLine; // nothing prettier to say
    }

    /**
     * Sends the player their current daily selling state, sent on every shop open and after a
     * PokeCoins sale. Sends used/max = 0/0 when the limit does not apply (gem shops, shops
     * without a backing file, or a config that has removed the cap).
     */
    private void sendSellLimit(class_3222 player) {
        // Gem shops and in-memory shops get a cap of 0, which the client receives as 0/0.
        long cap = premium || !fileBacked ? 0L : CobblemonEconomy.config().dailySellCapPokeCoins;
        // Used is clamped to the cap, so the display never reads past 100%.
        long used = cap <= 0L ? 0L
                : Math.min(CobblemonEconomy.economy().getDailySellEarned(player.method_5667()), cap);
        // A negative configured cap is sent as 0 as well.
        ServerPlayNetworking.send(player, new SellLimitS2CPayload(used, Math.max(0L, cap)));
    }

    public boolean addCategory(String id, String title, String iconItemId) {
        // findCategory ignores case, so "Vanilla" and "vanilla" count as the same id here.
        if (findCategory(id) != null) {
            return false;
        }
        config.categories.add(new ShopCategory(id, title, iconItemId));
        config.save(configFile);
        return true;
    }

    public boolean renameCategory(String id, String title) {
        ShopCategory category = findCategory(id);
        if (category == null) {
            return false;
        }
        category.title = title;
        config.save(configFile);
        return true;
    }

    public boolean removeCategory(String id) {
        // Removes every category whose id matches ignoring case, not just the first.
        boolean removed = config.categories.removeIf(category -> category.id.equalsIgnoreCase(id));
        if (removed) {
            config.save(configFile);
        }
        return removed;
    }

    public boolean addItem(String categoryId, String itemId, int amount, long price, long sellPrice, Currency currency, String displayName) {
        ShopCategory category = findCategory(categoryId);
        if (category == null) {
            return false;
        }
        class_2960 id = class_2960.method_12829(itemId);
        // Rejects ids that don't parse or that resolve to class_1802.field_8162.
        if (id == null || class_7923.field_41178.method_10223(id) == class_1802.field_8162) {
            return false;
        }
        category.items.add(new ShopItem(itemId, amount, displayName, List.of(), price, sellPrice, currency));
        config.save(configFile);
        return true;
    }

    public boolean ensureVanillaCategory() {
        ShopCategory category = findCategory("vanilla");
        if (category == null) {
            category = new ShopCategory("vanilla", "Vanilla", "minecraft:golden_apple");
            config.categories.add(category);
        }
        // An existing non-empty "vanilla" category is never overwritten. The method then returns
        // false and only saves.
        if (!category.items.isEmpty()) {
            config.save(configFile);
            return false;
        }
        category.items.add(new ShopItem("minecraft:golden_apple", 1, "Golden Apple", List.of(), 750, 300, Currency.POKECOINS));
        category.items.add(new ShopItem("minecraft:saddle", 1, "Saddle", List.of(), 1000, 400, Currency.POKECOINS));
        category.items.add(new ShopItem("minecraft:name_tag", 1, "Name Tag", List.of(), 1200, 480, Currency.POKECOINS));
        category.items.add(new ShopItem("minecraft:lead", 4, "4x Lead", List.of(), 320, 120, Currency.POKECOINS));
        category.items.add(new ShopItem("minecraft:firework_rocket", 16, "16x Firework Rocket", List.of(), 320, 120, Currency.POKECOINS));
        category.items.add(new ShopItem("minecraft:ender_pearl", 8, "8x Ender Pearl", List.of(), 800, 320, Currency.POKECOINS));
        config.save(configFile);
        return true;
    }

    public String describeCategories() {
        if (config.categories.isEmpty()) {
            return "No shop categories are configured.";
        }
        StringBuilder builder = new StringBuilder("Shop categories: ");
        for (int i = 0; i < config.categories.size(); i++) {
            ShopCategory category = config.categories.get(i);
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(category.id).append("=").append(category.title);
        }
        return builder.toString();
    }

    private ShopCategory findCategory(String id) {
        return config.categories.stream().filter(category -> category.id.equalsIgnoreCase(id)).findFirst().orElse(null);
    }

    public void handlePurchase(class_3222 player, String categoryId, int itemIndex, int quantity, boolean sell) {
        // Clamp the requested quantity to 1..999
        quantity = Math.max(1, Math.min(quantity, 999));
        // Unlike findCategory, this matches the id exactly, case included. itemIndex is the
        // entry's position in the category's list as it is now. The range check turns an
        // out-of-range index into the "no longer available" reply.
        ShopCategory category = config.categories.stream().filter(entry -> entry.id.equals(categoryId)).findFirst().orElse(null);
        if (category == null || itemIndex < 0 || itemIndex >= category.items.size()) {
            sendResult(player, false, "That item is no longer available.");
            return;
        }
        ShopItem item = category.items.get(itemIndex);
        // Pricing is normalised before either path reads price or sellPrice.
        item.normalizePricing();
        if (sell) {
            handleSell(player, item, quantity);
        } else {
            handleBuy(player, item, quantity);
        }
    }

    public void adjustPrice(class_3222 player, String categoryId, int itemIndex, long buyDelta, long sellDelta) {
        if (!player.method_5687(2)) {
            sendResult(player, false, "Only operators can edit shop prices.");
            return;
        }
        ShopCategory category = config.categories.stream().filter(entry -> entry.id.equals(categoryId)).findFirst().orElse(null);
        if (category == null || itemIndex < 0 || itemIndex >= category.items.size()) {
            sendResult(player, false, "That item is no longer available.");
            return;
        }
        ShopItem item = category.items.get(itemIndex);
        item.normalizePricing();
        // Deltas may be negative. Prices bottom out at 0, e.g. 100 with a buyDelta of -250 becomes
        // 0.
        item.price = Math.max(0, item.price + buyDelta);
        item.sellPrice = Math.max(0, item.sellPrice + sellDelta);
        config.save(configFile);
        player.method_7353(class_2561.method_43470("Updated " + itemName(item) + " prices: buy " + item.price + ", sell " + item.sellPrice + "."), false);
        // Reopening sends the updated catalog and balances to the editing player.
        openShop(player);
    }

    private void handleBuy(class_3222 player, ShopItem item, int quantity) {
        if (item.sellOnly) {
            sendResult(player, false, "This item can only be sold here, not bought.");
            return;
        }
        // Gate buying only; selling stays open.
        if (!isUnlocked(player, item)) {
            sendResult(player, false, "You have not earned this yet - it needs " + lockLabel(player, item) + ".");
            return;
        }
        Currency currency = item.resolveCurrency();
        long totalCost = item.price * quantity;
        long balance = CobblemonEconomy.economy().getBalance(player.method_5667(), currency);
        // Checked before the action branch, so service entries share this affordability check and
        // handleAction can rely on it.
        if (balance < totalCost) {
            sendResult(player, false, "You don't have enough " + currency.displayName() + ".");
            return;
        }
        if (item.isAction()) {
            handleAction(player, item, quantity, currency, totalCost);
            return;
        }
        class_1799 reward = resolveItem(item.itemId);
        // The stack size is amount × quantity, at least 1. Example: an 8x entry bought 3 times
        // gives 24.
        reward.method_7939(Math.max(1, item.amount * quantity));
        if (!applyEnchantment(reward, player, item)) {
            sendResult(player, false, "That enchantment is not available on this server.");
            return;
        }
        if (!hasInventorySpace(player, reward)) {
            sendResult(player, false, "You need inventory space before buying that.");
            return;
        }
        // Charging comes only after the item is resolved, enchanted and shown to fit. Every
        // earlier return leaves the balance untouched.
        CobblemonEconomy.economy().addBalance(player.method_5667(), currency, -totalCost);
        player.method_31548().method_7394(reward.method_7972());
        String name = item.displayName != null ? item.displayName : item.itemId;
        sendResult(player, true, "Bought " + (item.amount * quantity) + "x " + name + " for " + totalCost + " " + currency.displayName() + ".");
        BalanceHudSync.send(player);
        questProgress(player, Quest.Type.SHOP_BUY, item.amount * quantity);
    }

    /**
     * Handles shop entries that grant a service rather than an item. The currency has already
     * been resolved and affordability checked by the caller.
     */
    private void handleAction(class_3222 player, ShopItem item, int quantity, Currency currency, long totalCost) {
        if ("claim_tiles".equals(item.action)) {
            // Example: an entry with amount 4 bought 3 times grants 12 tiles. An amount below 1
            // still grants 1 tile per purchase.
            int tiles = Math.max(1, item.amount) * quantity;
            CobblemonEconomy.economy().addBalance(player.method_5667(), currency, -totalCost);
            ClaimTileManager.grantPurchased(player, tiles);
            questProgress(player, Quest.Type.CLAIM_LAND, tiles);
            // SHOP_BUY progress here counts purchases, not tiles, unlike item purchases, which
            // count amount × quantity.
            questProgress(player, Quest.Type.SHOP_BUY, quantity);
            sendResult(player, true, "Purchased " + tiles + " claim chunk" + (tiles == 1 ? "" : "s")
                    + " for " + totalCost + " " + currency.displayName() + ".");
            BalanceHudSync.send(player);
            return;
        }
        if ("run_command".equals(item.action)) {
            handleCommandPurchase(player, item, quantity, currency, totalCost);
            return;
        }
        // Unknown action names reach here before any charge, so the player loses nothing.
        sendResult(player, false, "That purchase isn't available right now.");
    }

    /**
     * Runs an admin-configured command when the player buys a command entry.
     * The currency is taken first, then the command runs server-side. If the command fails or
     * doesn't parse, we refund so the player is never charged for nothing.
     */
    private void handleCommandPurchase(class_3222 player, ShopItem item, int quantity, Currency currency, long totalCost) {
        if (item.command == null || item.command.isBlank()) {
            sendResult(player, false, "That purchase isn't configured yet. Please tell an admin.");
            return;
        }
        MinecraftServer server = player.method_5682();
        if (server == null) {
            sendResult(player, false, "That purchase isn't available right now.");
            return;
        }
        int total = Math.max(1, item.amount) * quantity;
        // Example: amount 5 bought twice turns "{amount}" into "10". "{player}" becomes the
        // buyer's profile name.
        String command = item.command
                .replace("{player}", player.method_7334().getName())
                .replace("{amount}", Integer.toString(total));

        // The currency is taken before the command runs, and the failure branch below refunds the
        // same totalCost. Anything added between charge and refund has to keep that pairing, or a
        // failed delivery would keep the player's money.
        CobblemonEconomy.economy().addBalance(player.method_5667(), currency, -totalCost);
        boolean delivered;
        try {
            // Runs with the server's command source rather than the player's, so the configured
            // command is not limited by the buyer's own permissions.
            int result = server.method_3734().method_9235().execute(command, server.method_3739().method_9217());
            // A result of zero or less counts as not delivered and triggers the refund, the same
            // as a command that fails to parse.
            delivered = result > 0;
        } catch (CommandSyntaxException e) {
            delivered = false;
        }
        if (!delivered) {
            CobblemonEconomy.economy().addBalance(player.method_5667(), currency, totalCost, false);
            sendResult(player, false, "That purchase couldn't be delivered, so you were refunded. Tell an admin.");
            return;
        }
        sendResult(player, true, "Purchased " + itemName(item) + (total > 1 ? " x" + total : "")
                + " for " + totalCost + " " + currency.displayName() + ".");
        questProgress(player, Quest.Type.SHOP_BUY, total);
        BalanceHudSync.send(player);
    }

    private boolean hasInventorySpace(class_3222 player, class_1799 incoming) {
        int remaining = incoming.method_7947();
        int maxCount = incoming.method_7914();
        for (int slot = 0; slot < player.method_31548().field_7547.size(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (stack.method_7960()) {
                // The free room in empty main slots and matching stacks is summed until it
                // covers the incoming count.
                remaining -= maxCount;
            } else if (class_1799.method_31577(stack, incoming)) {
                remaining -= Math.max(0, Math.min(maxCount, stack.method_7914()) - stack.method_7947());
            }
            if (remaining <= 0) {
                return true;
            }
        }
        return false;
    }

    private void handleSell(class_3222 player, ShopItem item, int quantity) {
        if (!item.sellable || item.sellPrice <= 0) {
            sendResult(player, false, "The shop is not buying that item.");
            return;
        }
        class_1799 target = resolveItem(item.itemId);
        // This is the placeholder resolveItem returns for an unparseable id.
        if (target.method_31574(class_1802.field_8077)) {
            sendResult(player, false, "That item is not valid on this server.");
            return;
        }
        Currency currency = item.resolveCurrency();

        // Daily sell cap on PokeCoins earned from selling. Buying is unaffected. A sale that
        // would cross the cap is clipped to what still fits, so selling a stack a hair over the
        // limit sells what's allowed instead of refusing — never overshooting the cap.
        long cap = CobblemonEconomy.config().dailySellCapPokeCoins;
        int actualQuantity = quantity;
        boolean cappedByDailyLimit = false;

        // The cap applies to any PokeCoins sale, whichever shop handles it. A cap of zero or less
        // turns the limit off.
        if (currency == Currency.POKECOINS && cap > 0) {
            long earned = CobblemonEconomy.economy().getDailySellEarned(player.method_5667());
            long remaining = cap - earned;
            if (remaining <= 0) {
                sendResult(player, false, "You've hit your daily selling limit (" + cap + " PokeCoins). Come back tomorrow!");
                return; // already at/over the cap — don't take the stack
            }
            // sellPrice is above zero here because the check at the top of this method returns
            // otherwise. Example: cap 10,000, earned 9,500, sellPrice 120 gives remaining 500 and
            // room for 4 bundles (480 PokeCoins).
            long maxQuantityByCap = remaining / item.sellPrice;
            if (maxQuantityByCap < actualQuantity) {
                // The cast cannot overflow: this branch runs only when maxQuantityByCap is below
                // actualQuantity, which is at most 999.
                actualQuantity = (int) maxQuantityByCap;
                cappedByDailyLimit = true;
            }
            // Reached when what is left of the cap is smaller than one bundle's sellPrice, e.g.
            // 100 left with a sellPrice of 120.
            if (actualQuantity < 1) {
                sendResult(player, false, "You've hit your daily selling limit (" + cap + " PokeCoins). Come back tomorrow!");
                return;
            }
        }

        int totalCount = item.amount * actualQuantity;
        // Counting and removal match by item type only, so any stack of that item counts whatever
        // else it carries.
        if (countItems(player, target.method_7909()) < totalCount) {
            sendResult(player, false, "You need " + totalCount + "x " + itemName(item) + " to sell that bundle.");
            return;
        }
        // The stack is removed before paying. countItems above has already confirmed the full
        // totalCount, so removal never stops short.
        removeItems(player, target.method_7909(), totalCount);
        long payout = item.sellPrice * actualQuantity;
        CobblemonEconomy.economy().addBalance(player.method_5667(), currency, payout);

        if (currency == Currency.POKECOINS) {
            // Only PokeCoins payouts count toward the daily cap, whichever shop the sale came
            // from.
            CobblemonEconomy.economy().addDailySellEarned(player.method_5667(), payout);
        }

        String message = "Sold " + totalCount + "x " + itemName(item) + " for " + payout + " " + currency.displayName() + ".";

        if (cappedByDailyLimit) {
            message += " (You hit your daily selling limit — the rest wasn't sold.)";
        }

        // make the daily limit plain - tell the player how much of their daily cap is used,
        // so the cap is transparent rather than invisible.
        if (currency == Currency.POKECOINS && cap > 0) {
            // Re-read after the payout was recorded, and clamped so the line never shows more than
            // the cap.
            long used = CobblemonEconomy.economy().getDailySellEarned(player.method_5667());
            message += " Daily selling: " + String.format("%,d", Math.min(used, cap))
                    + " / " + String.format("%,d", cap) + " used.";
        }

        sendResult(player, true, message);
        BalanceHudSync.send(player);
        // The limit is refreshed only after coin sales, since other currencies never change it.
        if (currency == Currency.POKECOINS) sendSellLimit(player);
        questProgress(player, Quest.Type.SHOP_SELL, totalCount);
    }

    /**
     * The daily-sell-limit status: how much of today's cap you've used, how much is left, and
     * when it resets (midnight UTC). If the cap has been disabled in config, says so instead of
     * inventing a limit.
     */
    public static void sendDailySellStatus(class_3222 player) {
        long cap = CobblemonEconomy.config().dailySellCapPokeCoins;
        if (cap <= 0) {
            player.method_7353(class_2561.method_43470("There is no daily selling limit.")
                    .method_27692(class_124.field_1080), false);
            return;
        }
        long used = Math.min(CobblemonEconomy.economy().getDailySellEarned(player.method_5667()), cap);
        long left = Math.max(0L, cap - used);

        // Seconds until the next midnight UTC.
        long secondsToReset = 86400L - (System.currentTimeMillis() / 1000L) % 86400L;
        long hours = secondsToReset / 3600L;
        long minutes = (secondsToReset % 3600L) / 60L;

        player.method_7353(class_2561.method_43470("Daily selling limit").method_27692(class_124.field_1065)
                .method_27692(class_124.field_1067), false);
        player.method_7353(class_2561.method_43470("  Used: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(String.format("%,d", used) + " / " + String.format("%,d", cap)
                        + " PokeCoins").method_27692(class_124.field_1068)), false);
        player.method_7353(class_2561.method_43470("  Left today: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(String.format("%,d", left) + " PokeCoins")
                        .method_27692(left > 0 ? class_124.field_1060 : class_124.field_1061)), false);
        player.method_7353(class_2561.method_43470("  Resets in: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(hours + "h " + minutes + "m").method_27692(class_124.field_1075)), false);
        player.method_7353(class_2561.method_43470("Only selling for PokeCoins counts toward this.")
                .method_27692(class_124.field_1063), false);
    }

    // Tells the quest system that the player did something a quest can count.
    private void questProgress(class_3222 player, Quest.Type type, int amount) {
        // With no quest system loaded, progress is dropped.
        if (CobblemonEconomy.quests() != null) {
            CobblemonEconomy.quests().progress(player, type, amount);
        }
    }

    private String itemName(ShopItem item) {
        return item.displayName != null ? item.displayName : item.itemId;
    }

    private int countItems(class_3222 player, class_1792 item) {
        int count = 0;
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (stack.method_31574(item)) {
                count += stack.method_7947();
            }
        }
        return count;
    }

    private void removeItems(class_3222 player, class_1792 item, int amount) {
        int remaining = amount;
        for (int slot = 0; slot < player.method_31548().method_5439() && remaining > 0; slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (stack.method_31574(item)) {
                int removed = Math.min(remaining, stack.method_7947());
                stack.method_7934(removed);
                remaining -= removed;
                if (stack.method_7960()) {
                    // An emptied slot is replaced with the shared empty stack.
                    player.method_31548().method_5447(slot, class_1799.field_8037);
                }
            }
        }
        player.method_31548().method_5431();
    }

    private void sendResult(class_3222 player, boolean success, String message) {
        // Every result carries all three balances, so the client display stays current after
        // failures too.
        long coins = CobblemonEconomy.economy().getBalance(player.method_5667(), Currency.POKECOINS);
        long gems = CobblemonEconomy.economy().getBalance(player.method_5667(), Currency.POKEGEMS);
        long crests = CobblemonEconomy.economy().getBalance(player.method_5667(), Currency.CRESTS);
        ServerPlayNetworking.send(player, new PurchaseResultS2CPayload(success, message, coins, gems, crests));
    }

    /**
     * Adds an enchantment to a purchase. Enchanted books get it as a stored enchantment, other
     * items get it applied directly. Only an enchantment registered on THIS server can be sold;
     * otherwise this logs a warning and returns false rather than selling a plain item the player
     * paid an enchanted price for.
     */
    private boolean applyEnchantment(class_1799 stack, class_3222 player, ShopItem item) {
        // No enchantment configured means the stack is left as is and the purchase goes ahead.
        if (item.enchantment == null || item.enchantment.isBlank()) return true;
        try {
            if (player.method_5682() == null) return false;
            class_2960 id = class_2960.method_12829(item.enchantment);
            if (id == null) return false;
            class_2378<class_1887> registry = player.method_5682().method_30611().method_30530(class_7924.field_41265);
            class_6880.class_6883<class_1887> entry = registry.method_40264(class_5321.method_29179(class_7924.field_41265, id))
                    .orElse(null);
            if (entry == null) {
                CobblemonEconomy.LOGGER.warn("[Shop] '{}' is not a registered enchantment, so '{}' cannot be sold.",
                        item.enchantment, item.itemId);
                return false;
            }
            // The level is clamped to at least 1 and at most the value the registered enchantment
            // reports. Example: a configured 0 becomes 1.
            int level = Math.max(1, Math.min(item.enchantLevel, entry.comp_349().method_8183()));
            if (stack.method_31574(class_1802.field_8598)) {
                // The count is captured first and written back after the component copy, so a
                // bundle of several books keeps its size.
                int count = stack.method_7947();
                class_1799 book = class_1772.method_7808(new class_1889(entry, level));
                stack.method_57379(class_9334.field_49643,
                        book.method_57824(class_9334.field_49643));
                stack.method_7939(count);
            } else {
                stack.method_7978(entry, level);
            }
            return true;
        } catch (Exception e) {
            CobblemonEconomy.LOGGER.warn("[Shop] Could not enchant '{}': {}", item.itemId, e.toString());
            return false;
        }
    }

    private class_1799 resolveItem(String itemId) {
        class_2960 id = class_2960.method_12829(itemId);
        if (id == null) {
            // An unparseable id yields the placeholder stack that handleSell rejects.
            return new class_1799(class_1802.field_8077);
        }
        class_1792 item = class_7923.field_41178.method_10223(id);
        return new class_1799(item);
    }
}
