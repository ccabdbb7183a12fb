/*
 * Runs a server-side auction house for items and Pokemon, kept as one JSON store on disk that is
 * rewritten after each change. Players list an inventory stack or a Pokemon into escrow after
 * paying a rounded-up listing tax. Bids and buyouts are debited at once, and an outbid player is
 * refunded immediately. Most entry points first call expireOldListings, which stamps lapsed
 * listings SOLD or EXPIRED, pays sellers, mails items, hands Pokemon only to online players, and
 * prunes old settled listings. setServer must run before mail delivery, player lookups and item
 * restoration can work, and each action reports back with a result payload carrying the current
 * balance.
 */
package com.dravorix.cobblemoneconomy.auction;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.display.BalanceHudSync;
import com.dravorix.cobblemoneconomy.economy.Currency;
import com.dravorix.cobblemoneconomy.integration.LuckPermsRank;
import com.dravorix.cobblemoneconomy.listener.BattleProtectionListener;
import com.dravorix.cobblemoneconomy.network.AuctionOpenS2CPayload;
import com.dravorix.cobblemoneconomy.network.AuctionPokemonBoxS2CPayload;
import com.dravorix.cobblemoneconomy.network.AuctionResultS2CPayload;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_747;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public class AuctionManager {
    /**
     * Type filter value that turns off filtering by listing type; a null or blank filter passed to
     * sendAuctionView is replaced by it.
     */
    public static final String FILTER_ALL = "ALL";

    /**
     * One pretty-printing serializer serves both the on-disk store and the JSON lists sent to
     * clients.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Explicit generic types keep Gson aware of the element type when the view and picker lists
     * are serialized.
     */
    private static final Type VIEW_LIST_TYPE = new TypeToken<List<AuctionViewListing>>() {}.getType();
    private static final Type PICKER_LIST_TYPE = new TypeToken<List<AuctionPokemonEntry>>() {}.getType();

    /**
     * JSON file backing the store; it is read once in the constructor and overwritten in full on
     * every save.
     */
    private final File file;
    /**
     * Holds all listings, the sale history, the rules and the tax setting; it is mutated in place
     * and persisted with save.
     */
    private AuctionStore store;
    /**
     * Null until setServer runs; while null, playerByUuid finds nobody, mailStack fails and
     * stackFromListing returns an empty stack, so deliveries wait for a later sweep.
     */
    private MinecraftServer server;

    public AuctionManager(File file) {
        this.file = file;
        // Loading in the constructor means a missing file starts an empty store, while a read
        // error makes construction fail.
        this.store = load();
    }

    public void setServer(MinecraftServer server) {
        this.server = server;
    }

    public void openAuction(class_3222 player) {
        // A new AuctionScreenHandler is built from the sync id and inventory that the factory
        // lambda receives each time the screen opens.
        player.method_17355(new class_747((syncId, inv, owner) -> new AuctionScreenHandler(syncId, inv),
                class_2561.method_43470("Auction House")));
        // The screen opens first, then the initial view is sent with no search: the Pokemon that the
        // Browse Pokemon tab it opens on shows.
        sendAuctionView(player, "", "POKEMON");
    }

    /**
     * Shorthand overloads fill in ALL for the type filter and an empty Pokemon filter string.
     */
    public void sendAuctionView(class_3222 player, String search) {
        sendAuctionView(player, search, FILTER_ALL);
    }

    public void sendAuctionView(class_3222 player, String search, String typeFilter) {
        sendAuctionView(player, search, typeFilter, "");
    }

    /** Full view with optional Pokemon filters from the filter panel. */
    public void sendAuctionView(class_3222 player, String search, String typeFilter, String pokeFiltersJson) {
        // Expiring first makes the view show current statuses and runs any pending settlements
        // before listings are read.
        expireOldListings();
        long balance = CobblemonEconomy.economy().getBalance(player.method_5667(), Currency.POKECOINS);
        // Null inputs are normalised so createView and the payload never see null, and a blank
        // type filter falls back to ALL.
        String safeSearch = search == null ? "" : search;
        String safeFilter = (typeFilter == null || typeFilter.isBlank()) ? FILTER_ALL : typeFilter;
        String safeFilters = pokeFiltersJson == null ? "" : pokeFiltersJson;
        List<AuctionViewListing> listings = createView(player, safeSearch, safeFilter,
                AuctionFilter.parse(safeFilters));
        // The payload echoes the search and filter back along with the balance, tax rate and this
        // player's slot limit, so the client can redraw from one message.
        ServerPlayNetworking.send(player, new AuctionOpenS2CPayload(
                GSON.toJson(listings, VIEW_LIST_TYPE), safeSearch, safeFilter, balance, store.listingTaxPercent,
                listingSlots(player)));
    }

    /** Send the seller's party + PC contents so the list-Pokemon picker can be populated. */
    public void sendPokemonPicker(class_3222 player) {
        // The picker is resent after a failed lookup and after a successful Pokemon listing, so
        // entries that are no longer in storage drop out.
        List<AuctionPokemonEntry> entries = AuctionPokemonStorage.listAll(player);
        ServerPlayNetworking.send(player,
                new AuctionPokemonBoxS2CPayload(GSON.toJson(entries, PICKER_LIST_TYPE)));
    }

    public int listingTaxPercent() {
        return store.listingTaxPercent;
    }

    public void setListingTaxPercent(class_3222 player, int percent) {
        // Only a player passing the method_5687(2) check may change the tax; anyone else gets the
        // operators-only result.
        if (!player.method_5687(2)) {
            sendResult(player, false, "Only operators can adjust auction tax.");
            return;
        }
        // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0; the value is saved immediately.
        store.listingTaxPercent = Math.max(0, Math.min(percent, 100));
        save();
        player.method_7353(class_2561.method_43470("Auction listing tax set to " + store.listingTaxPercent + "%"), false);
    }

    /** Tax charged to list at startPrice; 0 when tax is disabled. */
    private long listingTax(long startPrice) {
        if (store.listingTaxPercent <= 0) return 0;
        // Rounds up. At 10 percent, a start of 155 gives (1550 + 99) / 100 = 16, and a start of 3
        // gives (30 + 99) / 100 = 1; the Math.max keeps the result at least 1 while tax is on.
        return Math.max(1, (startPrice * store.listingTaxPercent + 99) / 100);
    }

    public void listInventorySlot(class_3222 player, int slot, int count, long startPrice, long buyoutPrice,
                                  int durationHours) {
        // Checks run before anything is taken, in this order: playtime, price and duration clamps,
        // buyout rule, slot limit, slot index, empty slot, blacklist, funds for tax.
        if (!checkPlaytime(player, store.rules.minPlaytimeMinutesToSell, "sell")) return;
        startPrice = Math.max(1, startPrice);
        buyoutPrice = Math.max(0, buyoutPrice);
        // Start becomes at least 1 and a buyout of 0 means none. Duration is held to 1..168 hours,
        // so 0 becomes 1 and 200 becomes 168.
        durationHours = Math.max(1, Math.min(durationHours, 168));
        if (buyoutPrice > 0 && buyoutPrice < startPrice) {
            sendResult(player, false, "Buyout must be 0 or at least the start price.");
            return;
        }

        int listingSlots = listingSlots(player);
        // Item and Pokemon listings are counted separately, each against the same slot limit.
        if (activeListingCount(player.method_5845(), "ITEM") >= listingSlots) {
            sendResult(player, false, "You can only have " + listingSlots + " item listings at once. Pokemon have their own " + listingSlots + " slots.");
            return;
        }

        // The index must lie inside the inventory size reported by method_5439.
        if (slot < 0 || slot >= player.method_31548().method_5439()) {
            sendResult(player, false, "Select an item from your inventory first.");
            return;
        }

        class_1799 original = player.method_31548().method_5438(slot);
        if (original.method_7960()) {
            sendResult(player, false, "That inventory slot is empty.");
            return;
        }

        // The registry id string is what the blacklist is checked against and what the listing
        // stores.
        String itemId = class_7923.field_41178.method_10221(original.method_7909()).toString();
        if (store.rules.blacklistedItems.contains(itemId)) {
            sendResult(player, false, original.method_7964().getString() + " cannot be sold on the auction house.");
            return;
        }

        long tax = listingTax(startPrice);
        long balance = CobblemonEconomy.economy().getBalance(player.method_5667(), Currency.POKECOINS);
        if (balance < tax) {
            sendResult(player, false, "You need " + tax + " PokeCoins to pay the listing tax.");
            return;
        }

        // Count is clamped to the stack: asking for 100 from a stack of 64 lists 64, and asking
        // for 0 lists 1.
        int listed = Math.max(1, Math.min(count, original.method_7947()));
        // The listed stack is a copy sized to the listed count, made before the original is shrunk
        // or cleared.
        class_1799 singleStack = original.method_7972();
        singleStack.method_7939(listed);

        // Tax is charged only after every check has passed, and then the item leaves the
        // inventory.
        CobblemonEconomy.economy().addBalance(player.method_5667(), Currency.POKECOINS, -tax);
        BalanceHudSync.send(player);
        // Listing the whole stack empties the slot; otherwise the original shrinks by the listed
        // count, so listing 10 from 64 leaves 54.
        if (listed >= original.method_7947()) {
            player.method_31548().method_5447(slot, class_1799.field_8037);
        } else {
            original.method_7934(listed);
        }
        player.method_31548().method_5431();

        // createListing stores the copy, saves and reports; the tax in its message is recomputed
        // from the same start price.
        createListing(player, singleStack, startPrice, buyoutPrice, durationHours);
    }

    public void listPokemon(class_3222 player, String uuid, long startPrice, long buyoutPrice, int durationHours) {
        if (!checkPlaytime(player, store.rules.minPlaytimeMinutesToSell, "sell")) return;
        startPrice = Math.max(1, startPrice);
        buyoutPrice = Math.max(0, buyoutPrice);
        durationHours = Math.max(1, Math.min(durationHours, 168));
        if (buyoutPrice > 0 && buyoutPrice < startPrice) {
            sendResult(player, false, "Buyout must be 0 or at least the start price.");
            return;
        }

        // A player in battle is refused before any storage lookup.
        if (BattleProtectionListener.isInBattle(player)) {
            sendResult(player, false, "You cannot list a Pokemon while you are in a battle.");
            return;
        }

        int listingSlots = listingSlots(player);
        if (activeListingCount(player.method_5845(), "POKEMON") >= listingSlots) {
            sendResult(player, false, "You can only have " + listingSlots + " Pokemon listings at once. Items have their own " + listingSlots + " slots.");
            return;
        }

        // The Pokemon is looked up by the uuid string the picker sent; when it is gone, the picker
        // is refreshed.
        Pokemon pokemon = AuctionPokemonStorage.find(player, uuid);
        if (pokemon == null) {
            sendResult(player, false, "That Pokemon is no longer in your party or PC.");
            sendPokemonPicker(player);
            return;
        }

        String species = AuctionPokemonStorage.speciesId(pokemon);
        if (store.rules.blacklistedPokemon.contains(species)) {
            sendResult(player, false, AuctionPokemonStorage.speciesName(pokemon) + " cannot be sold on the auction house.");
            return;
        }

        boolean shiny = pokemon.getShiny();
        boolean legendary = AuctionPokemonStorage.isLegendary(pokemon);
        boolean hiddenAbility = AuctionPokemonStorage.hasHiddenAbility(pokemon);
        int ivPercent = AuctionPokemonStorage.ivPercent(pokemon);

        // The start price must reach the highest floor that applies; see minimumPrice.
        long floor = minimumPrice(shiny, legendary, hiddenAbility, ivPercent);
        if (startPrice < floor) {
            sendResult(player, false, "That Pokemon has a minimum starting price of " + floor + " PokeCoins.");
            return;
        }

        long tax = listingTax(startPrice);
        long balance = CobblemonEconomy.economy().getBalance(player.method_5667(), Currency.POKECOINS);
        if (balance < tax) {
            sendResult(player, false, "You need " + tax + " PokeCoins to pay the listing tax.");
            return;
        }

        // Serialize before the Pokemon is taken, so a failure leaves it in place.
        String serialized = AuctionPokemonStorage.serialize(pokemon, player.method_5682().method_30611());
        if (serialized == null) {
            sendResult(player, false, "That Pokemon could not be prepared for auction \u2014 nothing was taken.");
            return;
        }

        // Removal comes after the tax check and serialization, and nothing has been charged if it
        // fails.
        if (!AuctionPokemonStorage.remove(player, pokemon)) {
            sendResult(player, false, "That Pokemon could not be taken from your storage \u2014 nothing was listed.");
            return;
        }

        String name = AuctionPokemonStorage.speciesName(pokemon);
        // Tax is taken only once the Pokemon is out of storage.
        CobblemonEconomy.economy().addBalance(player.method_5667(), Currency.POKECOINS, -tax);
        BalanceHudSync.send(player);

        // Display data such as level, shininess, types and IV percent is copied onto the listing,
        // so createView builds rows without deserializing the escrow.
        AuctionListing listing = newListing(player, startPrice, buyoutPrice, durationHours);
        listing.type = "POKEMON";
        listing.pokemonNbt = serialized;
        listing.itemId = AuctionPokemonStorage.speciesId(pokemon);
        listing.itemName = name;
        listing.count = 1;
        listing.pokemonLevel = pokemon.getLevel();
        listing.pokemonShiny = shiny;
        listing.pokemonGender = AuctionPokemonStorage.genderOf(pokemon);
        listing.pokemonLegendary = legendary;
        listing.pokemonHiddenAbility = hiddenAbility;
        listing.pokemonIvPercent = ivPercent;
        listing.pokemonPrimaryType = AuctionPokemonStorage.primaryType(pokemon);
        listing.pokemonSecondaryType = AuctionPokemonStorage.secondaryType(pokemon);
        // The listing is saved right after the Pokemon left storage and the tax was charged.
        store.listings.add(listing);
        save();

        sendResult(player, true, "Listed " + (listing.pokemonShiny ? "shiny " : "") + name
                + " (Lv." + listing.pokemonLevel + ") for auction. Listing tax paid: " + tax + " PokeCoins.");
        // The view reopens on the Pokemon tab and the picker is refreshed, so the listed Pokemon
        // no longer appears there.
        sendAuctionView(player, "", "POKEMON");
        sendPokemonPicker(player);
    }

    private AuctionListing newListing(class_3222 player, long startPrice, long buyoutPrice, int durationHours) {
        AuctionListing listing = new AuctionListing();
        // Ids come from a counter kept in the store and incremented per listing; find locates
        // listings by this id.
        listing.id = store.nextId++;
        listing.sellerUuid = player.method_5845();
        listing.sellerName = player.method_5477().getString();
        listing.startPrice = startPrice;
        listing.buyoutPrice = buyoutPrice;
        listing.createdAt = System.currentTimeMillis();
        // The long literals keep the arithmetic in long: 24 hours ends 24 × 3,600,000 = 86,400,000
        // ms after creation.
        listing.expiresAt = listing.createdAt + durationHours * 60L * 60L * 1000L;
        return listing;
    }

    private void createListing(class_3222 player, class_1799 stack, long startPrice, long buyoutPrice, int durationHours) {
        AuctionListing listing = newListing(player, startPrice, buyoutPrice, durationHours);
        listing.type = "ITEM";
        // The stack is stored as the text form of its encoded NBT; stackFromListing parses it
        // back.
        listing.itemNbt = stack.method_57358(player.method_5682().method_30611()).toString();
        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        listing.itemId = itemId.toString();
        listing.itemName = stack.method_7964().getString();
        listing.count = stack.method_7947();
        store.listings.add(listing);
        save();
        sendResult(player, true, "Listed " + listing.count + "x " + listing.itemName
                + " for auction. Listing tax paid: " + listingTax(startPrice) + " PokeCoins.");
        sendAuctionView(player, "", "ITEM");
    }

    public void bid(class_3222 player, long listingId, long amount) {
        // Bidding needs the buy-side playtime, and expiring first makes a lapsed listing get
        // refused instead of bid on.
        if (!checkPlaytime(player, store.rules.minPlaytimeMinutesToBuy, "bid")) return;

        expireOldListings();
        AuctionListing listing = find(listingId);
        if (listing == null || !listing.isActive(System.currentTimeMillis())) {
            sendResult(player, false, "That auction is no longer active.");
            sendAuctionView(player, "");
            return;
        }

        if (listing.sellerUuid.equals(player.method_5845())) {
            sendResult(player, false, "You cannot bid on your own auction.");
            return;
        }

        // The next minimum is the start price or the current bid plus a tenth, at least one coin.
        // With no bids and a start of 100 it is 100, at a bid of 250 it is 275, and at 5 it is 6.
        long minNext = Math.max(listing.startPrice, listing.highestBid + Math.max(1, listing.highestBid / 10));
        if (amount < minNext) {
            sendResult(player, false, "Bid must be at least " + minNext + " PokeCoins.");
            return;
        }

        long balance = CobblemonEconomy.economy().getBalance(player.method_5667(), Currency.POKECOINS);
        if (balance < amount) {
            sendResult(player, false, "You do not have enough PokeCoins for that bid.");
            return;
        }

        // The previous leader is refunded before the new bidder is charged; a leader raising their
        // own bid gets the earlier amount back the same way.
        if (listing.hasBid()) refundOutbid(listing, player.method_5477().getString(), amount);

        // The bid is held by debiting it now, so the winning amount is already collected when the
        // auction ends.
        CobblemonEconomy.economy().addBalance(player.method_5667(), Currency.POKECOINS, -amount);
        listing.highestBid = amount;
        listing.highestBidderUuid = player.method_5845();
        listing.highestBidderName = player.method_5477().getString();
        save();
        BalanceHudSync.send(player);
        sendResult(player, true, "Bid " + amount + " PokeCoins on " + listing.itemName + ".");
        // The view reopens on the listing's own section, as chosen by filterFor.
        sendAuctionView(player, "", filterFor(listing));
    }

    public void buyout(class_3222 player, long listingId) {
        if (!checkPlaytime(player, store.rules.minPlaytimeMinutesToBuy, "buy")) return;

        expireOldListings();
        AuctionListing listing = find(listingId);
        if (listing == null || !listing.isActive(System.currentTimeMillis())) {
            sendResult(player, false, "That auction is no longer active.");
            sendAuctionView(player, "");
            return;
        }

        // A buyout price of zero means the listing has no buyout.
        if (listing.buyoutPrice <= 0) {
            sendResult(player, false, "That auction does not have a buyout price.");
            return;
        }

        if (listing.sellerUuid.equals(player.method_5845())) {
            sendResult(player, false, "You cannot buy out your own auction.");
            return;
        }

        long balance = CobblemonEconomy.economy().getBalance(player.method_5667(), Currency.POKECOINS);
        if (balance < listing.buyoutPrice) {
            sendResult(player, false, "You do not have enough PokeCoins for buyout.");
            return;
        }

        // As with bids, the current leader is refunded before the buyer is charged.
        if (listing.hasBid()) refundOutbid(listing, player.method_5477().getString(), listing.buyoutPrice);

        CobblemonEconomy.economy().addBalance(player.method_5667(), Currency.POKECOINS, -listing.buyoutPrice);
        // A buyout is recorded as a winning bid of the buyout price, so settleSold pays out and
        // records that amount.
        listing.highestBid = listing.buyoutPrice;
        listing.highestBidderUuid = player.method_5845();
        listing.highestBidderName = player.method_5477().getString();
        // Marking SOLD before settleSold lets the sale settle at once: the sale is recorded, the
        // seller is paid, and the item is mailed or the Pokemon given to the buyer if playerByUuid
        // finds them.
        listing.status = "SOLD";
        BalanceHudSync.send(player);
        settleSold(listing);
        save();
        sendResult(player, true, "Bought " + listing.itemName + " for " + listing.buyoutPrice + " PokeCoins.");
        sendAuctionView(player, "", filterFor(listing));
    }

    public void delist(class_3222 player, long listingId) {
        expireOldListings();
        AuctionListing listing = find(listingId);
        if (listing == null || !listing.isActive(System.currentTimeMillis())) {
            sendResult(player, false, "That auction is no longer active.");
            return;
        }

        if (!listing.sellerUuid.equals(player.method_5845())) {
            sendResult(player, false, "That is not your listing.");
            return;
        }

        // Once bid on, a listing can end only by expiry or buyout, since the bidder's coins are
        // held.
        if (listing.hasBid()) {
            sendResult(player, false, "You cannot remove a listing once somebody has bid on it.");
            return;
        }

        // The escrow is returned first, and the listing is closed only when that succeeds, so a
        // full inventory leaves it active.
        if (!giveEscrow(player, listing)) return;
        // EXPIRED with sellerClaimed set makes createView hide the listing and the sweeps skip it.
        listing.status = "EXPIRED";
        listing.sellerClaimed = true;
        save();

        sendResult(player, true, "Removed " + listing.itemName + " from the auction house.");
        sendAuctionView(player, "", filterFor(listing));
    }

    public void claim(class_3222 player, long listingId) {
        expireOldListings();
        AuctionListing listing = find(listingId);
        if (listing == null) {
            sendResult(player, false, "That auction does not exist.");
            return;
        }

        String uuid = player.method_5845();
        long now = System.currentTimeMillis();
        // Lapsed listings are stamped here too, so a claim made right at expiry matches the cases
        // below.
        if (listing.isExpired(now)) listing.status = listing.hasBid() ? "SOLD" : "EXPIRED";

        // Unsold listing -> seller can claim the escrow back. If it cannot be
        // given, the listing stays claimable.
        if ("EXPIRED".equals(listing.status) && listing.sellerUuid.equals(uuid) && !listing.sellerClaimed) {
            if (!giveEscrow(player, listing)) return;
            listing.sellerClaimed = true;
            save();
            sendResult(player, true, "Claimed back your unsold " + listing.itemName + ".");
            sendAuctionView(player, "", filterFor(listing));
            return;
        }

        // The winner claims the escrow; the null check keeps listings that never had a bidder out
        // of this case.
        if ("SOLD".equals(listing.status) && listing.highestBidderUuid != null
                && listing.highestBidderUuid.equals(uuid) && !listing.buyerClaimed) {
            if (!giveEscrow(player, listing)) return;
            listing.buyerClaimed = true;
            save();
            sendResult(player, true, "Claimed " + listing.itemName + " from the auction you won.");
            sendAuctionView(player, "", filterFor(listing));
            return;
        }

        // A seller not yet paid on a sold listing is credited the winning bid here.
        if ("SOLD".equals(listing.status) && listing.sellerUuid.equals(uuid) && !listing.sellerClaimed) {
            CobblemonEconomy.economy().addBalance(player.method_5667(), Currency.POKECOINS, listing.highestBid);
            listing.sellerClaimed = true;
            save();
            BalanceHudSync.send(player);
            sendResult(player, true, "Claimed " + listing.highestBid + " PokeCoins from sold auction.");
            sendAuctionView(player, "");
            return;
        }

        // Reached by players with no part in the listing, by sides already claimed, and for
        // listings still ACTIVE.
        sendResult(player, false, "There is nothing for you to claim on that auction.");
    }

    /**
     * Deliver a listing's escrowed item/Pokemon to a player, reporting failure
     * directly to them. Returns false when nothing was given — the caller must
     * then leave the listing's claim flag unset.
     */
    private boolean giveEscrow(class_3222 player, AuctionListing listing) {
        // Item escrows go through giveStack; the rest are Pokemon.
        if (!listing.isPokemon()) return giveStack(player, listing);

        // A corrupt escrow is caught here before anything is marked claimed.
        Pokemon pokemon = AuctionPokemonStorage.deserialize(listing.pokemonNbt, player.method_5682().method_30611());
        if (pokemon == null) {
            sendResult(player, false, "That Pokemon's data could not be restored. Tell an admin \u2014 listing #" + listing.id + ".");
            CobblemonEconomy.LOGGER.error("[Auction] Listing #{} holds unreadable Pokemon NBT; refusing to mark it claimed.", listing.id);
            return false;
        }
        // If give fails, the Pokemon stays serialized in the listing, so the claim can be retried
        // later.
        if (!AuctionPokemonStorage.give(player, pokemon)) {
            sendResult(player, false, "Your party and PC are full \u2014 make room, then claim again.");
            return false;
        }
        return true;
    }

    /**
     * Inventory-space-checked version for item listings: refused only when nothing fits; when part
     * fits, the rest is dropped at the player's feet and the give counts as done.
     */
    private boolean giveStack(class_3222 player, AuctionListing listing) {
        class_1799 stack = stackFromListing(listing);
        if (stack.method_7960()) {
            sendResult(player, false, "Stored auction item could not be restored.");
            return false;
        }
        // A copy is offered so the listing's stored stack stays untouched. Under the contract
        // above, an unchanged count after method_7394 means nothing fit.
        class_1799 give = stack.method_7972();
        if (!player.method_31548().method_7394(give)) {
            if (give.method_7947() == stack.method_7947()) {
                sendResult(player, false, "Make inventory space before claiming that auction.");
                return false;
            }
            // The remainder is passed to method_7328, and the give counts as done.
            player.method_7328(give, false);
        }
        return true;
    }

    private class_1799 stackFromListing(AuctionListing listing) {
        try {
            // Without a server nothing is parsed and an empty stack comes back; callers treat that
            // as not restorable for now.
            if (server == null) return class_1799.field_8037;
            class_2487 stored = class_2522.method_10718(listing.itemNbt);
            return class_1799.method_57359(server.method_30611(), stored);
        } catch (Exception ignored) {
            // When the stored NBT fails to parse, a plain stack is rebuilt from only the item id
            // and count, so other stored data on the stack is not carried over.
            class_2960 id = class_2960.method_12829(listing.itemId);
            if (id == null) return class_1799.field_8037;
            class_1792 item = class_7923.field_41178.method_10223(id);
            // A lookup that returns class_1802.field_8162 is also treated as no item.
            if (item == class_1802.field_8162) return class_1799.field_8037;
            class_1799 fallback = new class_1799(item);
            // The count is at least 1 even if zero was stored.
            fallback.method_7939(Math.max(1, listing.count));
            return fallback;
        }
    }

    /** The section of a listing that just resolved; the screen asks again for its own tab's view when it differs. */
    private String filterFor(AuctionListing listing) {
        return listing.isPokemon() ? "POKEMON" : "ITEM";
    }

    private List<AuctionViewListing> createView(class_3222 viewer, String search, String typeFilter, AuctionFilter pokeFilter) {
        // Search is case-insensitive and trimmed; an empty search keeps every listing that passed
        // the other filters.
        String lowerSearch = search.toLowerCase().trim();
        long now = System.currentTimeMillis();
        List<AuctionViewListing> listings = new ArrayList<>();

        for (AuctionListing listing : store.listings) {
            // Listings with every side settled are hidden: the seller has claimed, and either the
            // listing did not sell or the buyer has claimed too.
            if (listing.sellerClaimed && (listing.buyerClaimed || !"SOLD".equals(listing.status))) continue;
            // ALL skips the type check; otherwise the filter must equal the listing type exactly,
            // such as ITEM or POKEMON.
            if (!FILTER_ALL.equals(typeFilter) && !typeFilter.equals(listing.type())) continue;
            if (!pokeFilter.matches(listing)) continue;
            // claimable is true for the seller of an unclaimed unsold listing or the winner of an
            // unclaimed sold one; canClaimCoins is true for the seller of a sold listing not yet
            // paid.
            boolean claimable = ("EXPIRED".equals(listing.status) && listing.sellerUuid.equals(viewer.method_5845()) && !listing.sellerClaimed)
                    || ("SOLD".equals(listing.status) && viewer.method_5845().equals(listing.highestBidderUuid) && !listing.buyerClaimed);
            boolean canClaimCoins = "SOLD".equals(listing.status) && listing.sellerUuid.equals(viewer.method_5845()) && !listing.sellerClaimed;
            if (!lowerSearch.isEmpty()) {
                String name = listing.itemName.toLowerCase();
                String id = listing.itemId.toLowerCase();
                String seller = listing.sellerName.toLowerCase();
                // A search matches the display name, the item id (the species id for Pokemon) or
                // the seller name, so "pika" matches a listing named "Pikachu".
                if (!name.contains(lowerSearch) && !id.contains(lowerSearch) && !seller.contains(lowerSearch)) continue;
            }

            listings.add(new AuctionViewListing(
                    listing.id,
                    listing.sellerName,
                    listing.type(),
                    listing.itemId,
                    listing.itemName,
                    listing.count,
                    listing.pokemonLevel,
                    listing.pokemonShiny,
                    listing.pokemonGender,
                    listing.pokemonLegendary,
                    listing.pokemonIvPercent,
                    listing.startPrice,
                    listing.buyoutPrice,
                    listing.highestBid,
                    listing.highestBidderName,
                    listing.expiresAt,
                    averageSalePrice(listing.itemId),
                    // A lapsed listing already belongs to the seller/buyer even
                    // before its status is stamped — show where it went.
                    listing.isExpired(now) ? (listing.hasBid() ? "SOLD" : "EXPIRED") : listing.status,
                    claimable,
                    canClaimCoins));
        }

        // Active listings come first because false sorts before true, and within each group the
        // soonest expiry comes first.
        listings.sort(Comparator
                .comparing((AuctionViewListing l) -> !"ACTIVE".equals(l.status()))
                .thenComparingLong(AuctionViewListing::expiresAt));

        // At most 60 rows are sent; because of the sort, the earliest-ending active listings take
        // the space.
        if (listings.size() > 60) return listings.subList(0, 60);
        return listings;
    }

    private void settleSold(AuctionListing listing) {
        // Record the transaction once per sold listing.
        if (!listing.saleRecorded) {
            // saleRecorded keeps repeated settlement passes from adding the same sale to the price
            // history twice.
            recordSale(listing, listing.highestBid);
            listing.saleRecorded = true;
        }
        // The seller is paid the winning bid once; sellerClaimed then keeps claim and later sweeps
        // from paying again.
        if (!listing.sellerClaimed) {
            payOut(listing, listing.highestBid);
            listing.sellerClaimed = true;
        }
        // Nothing more is done when the buyer already has the goods or there was never a bidder.
        if (listing.buyerClaimed || listing.highestBidderUuid == null) return;

        UUID uuid;
        // An unparsable buyer id is logged and the listing stays undelivered.
        try { uuid = UUID.fromString(listing.highestBidderUuid); } catch (IllegalArgumentException ignored) {
            CobblemonEconomy.LOGGER.error("[Auction] Listing #{} has an unreadable buyer UUID; delivery skipped.", listing.id);
            return;
        }
        class_3222 buyer = playerByUuid(uuid);

        if (listing.isPokemon()) {
            // Pokemon are only delivered while the buyer is online. On failure
            // buyerClaimed stays unset, so a later check retries the delivery.
            if (buyer == null) return;
            Pokemon pokemon = AuctionPokemonStorage.deserialize(listing.pokemonNbt, buyer.method_5682().method_30611());
            if (pokemon != null && AuctionPokemonStorage.give(buyer, pokemon)) {
                listing.buyerClaimed = true;
                buyer.method_7353(class_2561.method_43470("You won " + listing.itemName
                        + "! It has been added to your party or PC."), false);
            }
            return;
        }

        // Items go to the buyer's mailbox whether or not the buyer is online.
        class_1799 stack = stackFromListing(listing);
        if (stack.method_7960()) {
            CobblemonEconomy.LOGGER.error("[Auction] Listing #{} holds unreadable item NBT; delivery skipped.", listing.id);
            return;
        }
        // If mailing fails, buyerClaimed stays unset and the next sweep retries.
        if (!mailStack(listing.highestBidderUuid, "Auction: " + listing.itemName, stack)) return;
        listing.buyerClaimed = true;
        if (buyer != null)
            buyer.method_7353(class_2561.method_43470("You won " + listing.itemName
                    + "! It is waiting in your mailbox \u2014 /mail"), false);
    }

    private void returnToSeller(AuctionListing listing) {
        // Nothing to do when the escrow was already returned or no seller is recorded.
        if (listing.sellerClaimed || listing.sellerUuid == null) return;

        if (listing.isPokemon()) {
            // Same contract as settleSold: only attempt the return while the
            // seller is online, and never mark sellerClaimed when it fails.
            UUID uuid;
            // An unparsable seller id skips the return and leaves the listing unclaimed.
            try { uuid = UUID.fromString(listing.sellerUuid); } catch (IllegalArgumentException ignored) { return; }
            class_3222 seller = playerByUuid(uuid);
            if (seller == null) return;
            Pokemon pokemon = AuctionPokemonStorage.deserialize(listing.pokemonNbt, seller.method_5682().method_30611());
            if (pokemon != null && AuctionPokemonStorage.give(seller, pokemon)) {
                listing.sellerClaimed = true;
                seller.method_7353(class_2561.method_43470(listing.itemName
                        + " did not sell and has been returned to you."), false);
            }
            return;
        }

        class_1799 stack = stackFromListing(listing);
        // An unreadable item escrow stays unclaimed, so each sweep tries again.
        if (stack.method_7960()) return;
        if (!mailStack(listing.sellerUuid, "Unsold: " + listing.itemName, stack)) return;
        listing.sellerClaimed = true;
        // The seller gets a chat notice only when online; the mail itself is already delivered.
        class_3222 seller = playerByUuid(UUID.fromString(listing.sellerUuid));
        if (seller != null)
            seller.method_7353(class_2561.method_43470(listing.itemName
                    + " did not sell \u2014 it is in your mailbox. /mail"), false);
    }

    private void refundOutbid(AuctionListing listing, String bidderName, long newBid) {
        try {
            UUID previous = UUID.fromString(listing.highestBidderUuid);
            // The previous highest bid goes back to the stored bidder id whether they are online
            // or not; only the chat notice and HUD update need them online.
            CobblemonEconomy.economy().addBalance(previous, Currency.POKECOINS, listing.highestBid, false);
            class_3222 online = playerByUuid(previous);
            if (online != null) {
                online.method_7353(class_2561.method_43470("You were outbid on " + listing.itemName
                        + " by " + bidderName + " (" + newBid + " PokeCoins). Your " + listing.highestBid
                        + " has been refunded."), false);
                BalanceHudSync.send(online);
            }
        } catch (IllegalArgumentException ignored) {
            CobblemonEconomy.LOGGER.error("[Auction] Listing #{} has an unreadable bidder UUID; refund skipped.", listing.id);
        }
    }

    public int playtimeMinutes(class_3222 player) {
        try {
            // Play time is counted in ticks; 1200 ticks make a minute.
            int ticks = player.method_14248().method_15025(class_3468.field_15419.method_14956(class_3468.field_15417));
            // Integer division truncates, so 71,999 ticks count as 59 minutes.
            return ticks / 1200;
        } catch (Throwable t) {
            // Any failure reading the statistic lets the player through by reporting
            // Integer.MAX_VALUE minutes.
            CobblemonEconomy.LOGGER.warn("[Auction] Could not read playtime; treating as unlimited", t);
            return Integer.MAX_VALUE;
        }
    }

    private boolean checkPlaytime(class_3222 player, int requiredMinutes, String action) {
        // A requirement of zero or less turns the gate off.
        if (requiredMinutes <= 0) return true;
        if (player.method_5687(2)) return true; // operators are exempt
        int played = playtimeMinutes(player);
        if (played >= requiredMinutes) return true;
        // With 30 minutes required, 29 played leaves "1 minute" and 25 played leaves "5 minutes".
        int left = requiredMinutes - played;
        sendResult(player, false, "You need " + requiredMinutes + " minutes of playtime to " + action
                + " on the auction house. " + left + " minute" + (left == 1 ? "" : "s") + " to go.");
        return false;
    }

    public int listingSlots(class_3222 player) {
        // Starts from the default and takes the largest count among the rank groups the player is
        // in.
        int best = store.rules.defaultListingSlots;
        try {
            for (Map.Entry<String, Integer> entry : store.rules.rankListingSlots.entrySet())
                if (LuckPermsRank.inAnyGroup(player, List.of(entry.getKey())))
                    best = Math.max(best, entry.getValue());
        } catch (Throwable t) {
            // A failed lookup keeps whatever best had reached, which is at least the default.
            CobblemonEconomy.LOGGER.warn("[Auction] Rank lookup failed; using default listing slots", t);
        }
        // Clamped to 1..maxListingSlots: a default of 3, a rank giving 8 and a maximum of 5 give
        // 5.
        return Math.max(1, Math.min(best, store.rules.maxListingSlots));
    }

    /**
     * Floors do not add up; the highest applicable one wins, so a shiny legendary with floors of
     * 5,000 and 20,000 needs 20,000.
     */
    public long minimumPrice(boolean shiny, boolean legendary, boolean hiddenAbility, int ivPercent) {
        AuctionRules rules = store.rules;
        long minimum = 0;
        if (legendary) minimum = Math.max(minimum, rules.minPriceLegendary);
        if (shiny) minimum = Math.max(minimum, rules.minPriceShiny);
        if (hiddenAbility) minimum = Math.max(minimum, rules.minPriceHiddenAbility);
        // A threshold of zero disables the IV floor; otherwise an IV percent at or above the
        // threshold applies minPriceHighIv.
        if (rules.minPriceIvPercentThreshold > 0 && ivPercent >= rules.minPriceIvPercentThreshold) {
            minimum = Math.max(minimum, rules.minPriceHighIv);
        }
        return minimum;
    }

    // ===== transaction history & market-value average ==========================

    /** Record one completed sale (called when a listing settles as SOLD). */
    private void recordSale(AuctionListing listing, long price) {
        String key = listing.itemId;
        // Sales without an item id are not recorded.
        if (key == null || key.isBlank()) return;

        store.sales.add(new AuctionSaleRecord(key, listing.type(), price,
                listing.pokemonLevel, listing.pokemonShiny, System.currentTimeMillis()));

        // Prune expired entries, then cap each species/item to the newest N.
        long cutoff = System.currentTimeMillis() - store.rules.priceHistoryDays * 86_400_000L;
        store.sales.removeIf(s -> s.soldAt < cutoff);

        // At least one record per key is kept even when the setting is zero.
        int keep = Math.max(1, store.rules.priceHistoryPerItem);
        List<AuctionSaleRecord> forKey = new ArrayList<>();
        for (AuctionSaleRecord s : store.sales) if (key.equals(s.key)) forKey.add(s);
        if (forKey.size() > keep) {
            // Sorted oldest first, so the first size minus keep entries go: with 12 records and
            // keep 10, the two oldest are removed.
            forKey.sort(Comparator.comparingLong(s -> s.soldAt));
            store.sales.removeAll(forKey.subList(0, forKey.size() - keep));
        }
    }

    /** Average of the recorded sale prices for this species/item; 0 when none. */
    public long averageSalePrice(String key) {
        // Only records still in the pruned history count, so the average follows recent sales.
        List<Long> prices = recentSalePrices(key);
        if (prices.isEmpty()) return 0;
        long total = 0;
        for (long p : prices) total += p;
        // The integer average truncates, so sales of 100 and 101 average to 100.
        return total / prices.size();
    }

    /** Most recent sale prices (newest first) for a species/item. */
    public List<Long> recentSalePrices(String key) {
        List<AuctionSaleRecord> records = new ArrayList<>();
        // Records with a null key are skipped, and a null key argument matches nothing.
        for (AuctionSaleRecord s : store.sales) if (s.key != null && s.key.equals(key)) records.add(s);
        records.sort(Comparator.comparingLong((AuctionSaleRecord s) -> s.soldAt).reversed());
        List<Long> prices = new ArrayList<>();
        for (AuctionSaleRecord s : records) prices.add(s.price);
        return prices;
    }

    private void payOut(AuctionListing listing, long amount) {
        // A zero amount or a missing seller pays nothing.
        if (amount <= 0 || listing.sellerUuid == null) return;
        try {
            UUID seller = UUID.fromString(listing.sellerUuid);
            // The credit happens even when the seller is offline; only the notice needs them
            // online.
            CobblemonEconomy.economy().addBalance(seller, Currency.POKECOINS, amount);
            class_3222 online = playerByUuid(seller);
            if (online != null) {
                online.method_7353(class_2561.method_43470("Your " + listing.itemName + " sold for "
                        + amount + " PokeCoins (after tax)."), false);
                BalanceHudSync.send(online);
            }
        } catch (IllegalArgumentException ignored) {
            CobblemonEconomy.LOGGER.error("[Auction] Listing #{} has an unreadable seller UUID; payout skipped.", listing.id);
        }
    }

    // ===== delivery via the in-game /mail system ==============================

    /**
     * Deliver an item stack to a player's mailbox. Returns true on success; false
     * when there is no server or the mail store fails, so the caller keeps the
     * item and retries later instead of losing it.
     */
    private boolean mailStack(String recipientUuid, String subject, class_1799 stack) {
        if (server == null || stack == null || stack.method_7960()) return false;
        // A negative result from the mail store counts as failure, and zero or more as sent.
        return CobblemonEconomy.mail().send(server, recipientUuid, subject, List.of(stack), "Auction House", 0L) >= 0L;
    }

    private class_3222 playerByUuid(UUID uuid) {
        // Null without a server; otherwise whatever method_14602 returns for the id, and callers
        // treat null as not online.
        return server == null ? null : server.method_3760().method_14602(uuid);
    }

    // ===== per-player listing slots =========================================

    private int activeListingCount(String sellerUuid, String type) {
        // Only listings still active now count, so lapsed ones free a slot even before a sweep
        // stamps them.
        long now = System.currentTimeMillis();
        int count = 0;
        for (AuctionListing listing : store.listings) {
            if (sellerUuid.equals(listing.sellerUuid) && listing.isActive(now)
                    && listing.type().equals(type)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Deserialized Pokemon this player currently has on sale (they're escrowed,
     * not in the box). Listings that fail to deserialize are skipped.
     */
    public List<Pokemon> activePokemonListedBy(class_3222 player) {
        List<Pokemon> out = new ArrayList<>();
        // No player or no server gives an empty list.
        if (player == null || player.method_5682() == null) return out;
        String uuid = player.method_5845();
        long now = System.currentTimeMillis();
        for (AuctionListing listing : store.listings) {
            if (!uuid.equals(listing.sellerUuid) || !"POKEMON".equals(listing.type()) || !listing.isActive(now)) continue;
            // Deserialization errors are swallowed so one bad listing does not hide the rest.
            try {
                Pokemon pokemon = AuctionPokemonStorage.deserialize(listing.pokemonNbt, player.method_5682().method_30611());
                if (pokemon != null) out.add(pokemon);
            } catch (Exception ignored) {}
        }
        return out;
    }

    /**
     * Linear scan by id, returning null when absent; callers report that as an auction no longer
     * active or not existing.
     */
    private AuctionListing find(long id) {
        for (AuctionListing listing : store.listings) {
            if (listing.id == id) return listing;
        }
        return null;
    }

    private void expireOldListings() {
        long now = System.currentTimeMillis();
        boolean changed = false;

        for (AuctionListing listing : store.listings) {
            if (listing.isExpired(now)) {
                // A lapsed listing with any bid goes to the highest bidder, and one without bids
                // is unsold.
                listing.status = listing.hasBid() ? "SOLD" : "EXPIRED";
                changed = true;
            }

            // Pokemon delivery needs the buyer online, so a sale can sit
            // "unfinished"; run the settlement check for every unsettled SOLD
            // listing, not just just-expired ones.
            if ("SOLD".equals(listing.status) && (!listing.sellerClaimed || !listing.buyerClaimed)) {
                // changed flips only when this pass leaves both claim flags set where they were
                // not set before.
                boolean before = listing.sellerClaimed && listing.buyerClaimed;
                settleSold(listing);
                if (before != (listing.sellerClaimed && listing.buyerClaimed)) changed = true;
            } else if ("EXPIRED".equals(listing.status) && !listing.sellerClaimed) {
                // returnToSeller sets sellerClaimed on success, and that flag is how the change is
                // detected here.
                returnToSeller(listing);
                if (listing.sellerClaimed) changed = true;
            }
        }

        // Pruning runs on every sweep, after settlement.
        if (pruneSettled()) changed = true;
        if (changed) save();
    }

    /** Drop fully-settled listings finished longer ago than the retention window. */
    private boolean pruneSettled() {
        int retentionDays = store.rules.completedListingRetentionDays;
        if (retentionDays <= 0) return false; // keep forever
        // With 7 days, the cutoff is 604,800,000 ms before now.
        long cutoff = System.currentTimeMillis() - retentionDays * 86_400_000L;
        // Age is measured from expiresAt, the scheduled end, even for listings delisted early;
        // listings with an expiresAt of 0 are kept.
        return store.listings.removeIf(l -> isFullySettled(l) && l.expiresAt > 0 && l.expiresAt < cutoff);
    }

    /** A listing is removable only once the seller AND (if there was a sale) the buyer have claimed. */
    private boolean isFullySettled(AuctionListing listing) {
        // ACTIVE listings never qualify; others need the seller's claim, and SOLD ones also need
        // the buyer's.
        if ("ACTIVE".equals(listing.status)) return false;
        if (!listing.sellerClaimed) return false;
        if ("SOLD".equals(listing.status) && !listing.buyerClaimed) return false;
        return true;
    }

    private AuctionStore load() {
        try {
            // With no file yet, a fresh empty store is used.
            if (!file.exists()) return new AuctionStore();
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                AuctionStore loaded = GSON.fromJson(reader, AuctionStore.class);
                // An empty file parses to null and also gives a fresh store.
                if (loaded == null) return new AuctionStore();
                // A negative stored tax is reset to 10 percent on load.
                if (loaded.listingTaxPercent < 0) loaded.listingTaxPercent = 10;
                return loaded;
            }
        } catch (IOException e) {
            // I/O errors propagate as an unchecked exception instead of yielding an empty store.
            throw new RuntimeException("Failed to load auctions", e);
        }
    }

    private void save() {
        try {
            // Creates the parent folder if needed; the whole store is rewritten on each save.
            file.getParentFile().mkdirs();
            try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(store, writer);
            }
        } catch (IOException e) {
            // Write failures surface as an unchecked exception to the action that called save.
            throw new RuntimeException("Failed to save auctions", e);
        }
    }

    private void sendResult(class_3222 player, boolean success, String message) {
        // Every result carries the current balance, so the client can update it along with the
        // message.
        long balance = CobblemonEconomy.economy().getBalance(player.method_5667(), Currency.POKECOINS);
        ServerPlayNetworking.send(player, new AuctionResultS2CPayload(success, message, balance));
    }
}
