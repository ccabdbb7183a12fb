/*
 * Drives the auction house end to end through the Host. Text lines join players, give items and
 * Pokemon, and open and click the screen. Payloads for the other players' clients go straight to
 * ServerPlayNetworking.receive. Helpers read results back from drawn screen lines, captured server
 * output and party storage, and read the AuctionManager's private store by reflection. Every test
 * opens with its players joining and ends with them leaving, so nobody stays online into the next
 * test.
 */
package com.dravorix.cobblemoneconomy.auction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.TestHost;
import com.dravorix.cobblemoneconomy.network.AuctionActionC2SPayload;
import com.dravorix.cobblemoneconomy.network.AuctionListHeldC2SPayload;
import com.dravorix.cobblemoneconomy.network.AuctionListPokemonC2SPayload;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import standin.Host;

/**
 * The auction house with its screen. Each test's first player joins when nobody is online, so it is the client's
 * player and drives the screen; the others send their client's payloads. Everyone leaves at the end.
 */
class AuctionTest {

    /** The sell popup's fields. */
    private static final String PRICE = "480 262", BUYOUT = "480 282", HOURS = "480 303";
    /**
     * Matches a drawn line with its x,y position and an optional WxH size, e.g. "[screen] item
     * 40,60 16x16 minecraft:chest" gives groups 40, 60, 16 and 16; click treats a present size as
     * an item.
     */
    private static final Pattern DRAWN = Pattern.compile("\\[screen] (?:item|text) (\\d+),(\\d+) (?:(\\d+)x(\\d+) )?.*");

    private static class_3222 player(String name) {
        return Host.server.method_3760().method_14566(name);
    }

    private static List<Pokemon> party(String name) {
        List<Pokemon> out = new ArrayList<>();
        // The party is copied into a list so tests can index it and compare whole parties with
        // equals.
        Cobblemon.INSTANCE.getStorage().getParty(player(name)).forEach(out::add);
        return out;
    }

    private static String nbt(Pokemon pokemon) {
        // Serialising to NBT text gives a full snapshot, so equal strings before listing and after
        // return show the Pokemon came back unchanged.
        return pokemon.saveToNBT(null, new class_2487()).toString();
    }

    private static AuctionStore store() throws ReflectiveOperationException {
        // store is a private field, so reflection reads it from the live AuctionManager; tests
        // reach listings and rules through it.
        Field store = AuctionManager.class.getDeclaredField("store");
        store.setAccessible(true);
        return (AuctionStore) store.get(CobblemonEconomy.auction());
    }

    /** The newest listing of that item or species. */
    private static AuctionListing listing(String name) throws ReflectiveOperationException {
        // reduce((a, b) -> b) keeps the last match in store order, so the newest of several
        // same-named listings wins, and orElseThrow fails the test when there is none.
        return store().listings.stream().filter(l -> l.itemName.equals(name)).reduce((a, b) -> b).orElseThrow();
    }

    /** The player's client sends the payload; what that printed. */
    private static List<String> send(String name, class_8710 payload) {
        // Output is captured by index: whatever receive appends to MinecraftServer.OUTPUT is
        // returned as an immutable copy.
        int from = MinecraftServer.OUTPUT.size();
        ServerPlayNetworking.receive(player(name), payload);
        return List.copyOf(MinecraftServer.OUTPUT.subList(from, MinecraftServer.OUTPUT.size()));
    }

    private static List<String> listHeld(String name, String item, int count, long start, long buyout) {
        TestHost.run("hold " + name + " " + item);
        // hold runs first so the slot read from the player's inventory points at that stack; the
        // final 24 gives the listing length the tests read back as 23h 59m.
        return send(name, new AuctionListHeldC2SPayload(player(name).method_31548().field_7545, count, start, buyout, 24));
    }

    private static List<String> bid(String name, String item, long amount) throws ReflectiveOperationException {
        // The listing is looked up at send time, so the bid targets the current id of the newest
        // listing with that name.
        return send(name, new AuctionActionC2SPayload("bid", listing(item).id, amount, "", "ALL", ""));
    }

    /** Clicks the topmost thing drawn (item or text) whose line holds the text: an item's middle, just inside a text. */
    private static List<String> click(String what) {
        List<String> screen = TestHost.run("screen");
        // Scanning from the end picks the last drawn match, which this helper treats as the
        // topmost one.
        for (int i = screen.size() - 1; i >= 0; i--) {
            Matcher m = DRAWN.matcher(screen.get(i));
            if (screen.get(i).contains(what) && m.matches()) {
                // Items are clicked at their middle, so 40,60 16x16 becomes click 48 68; text has
                // no size and is clicked 3 pixels in, so 40,60 becomes click 43 63.
                boolean item = m.group(3) != null;
                return TestHost.run("click " + (Integer.parseInt(m.group(1)) + (item ? Integer.parseInt(m.group(3)) / 2 : 3))
                        + " " + (Integer.parseInt(m.group(2)) + (item ? Integer.parseInt(m.group(4)) / 2 : 3)));
            }
        }
        throw new AssertionError(what + " is not drawn: " + screen);
    }

    private static boolean drawn(String text) {
        return !shown(text).isEmpty();
    }

    /** Which of the names the screen shows as text. */
    private static List<String> shown(String... names) {
        List<String> screen = TestHost.run("screen");
        // Only exact quoted text lines count, so item lines never match and "Eevee" is not matched
        // by "Eevee Machop"; the result keeps the order of names, not screen order.
        return Arrays.stream(names).filter(n -> screen.stream().anyMatch(l -> l.startsWith("[screen] text ") && l.endsWith(" \"" + n + "\""))).toList();
    }

    @Test
    void browseTabsSearchAndEachDropdownFilterNarrowTheGrid() throws Exception {
        // Sid gets 50000 coins so every listing tax is covered, plus four Pokemon that differ in
        // shininess, legend status, level and IVs, so each filter leaves a distinct set.
        TestHost.run("join Vic op", "join Sid op", "Sid /eco give Sid pokecoins 50000", "give Sid iron_ingot 3",
                "pokemon Sid gastly 30 shiny", "pokemon Sid lugia 70", "pokemon Sid eevee 10", "pokemon Sid machop 60");
        // IVs 32%, 32%, 100%, 84%; the Eevee gets its hidden ability.
        int[] ivs = {10, 10, 31, 26};
        // The shiny Gastly at 5000 and the legendary Lugia at 10000 sit exactly on the minimum
        // prices the refusal test checks for a shiny Pidgey and an Articuno.
        long[] prices = {5000, 10000, 3000, 3000};
        List<Pokemon> mons = party("Sid");
        Field ability = Pokemon.class.getDeclaredField("ability");
        ability.setAccessible(true);
        // The ability field is private, so reflection sets the Eevee's anticipation directly, and
        // the Hidden Ability filter picks it out.
        ability.set(mons.get(2), new AbilityTemplate("anticipation"));
        for (int i = 0; i < 4; i++) {
            int iv = ivs[i];
            // Every stat gets the same value, so 10 of 31 reads as 32% and 26 of 31 as 84%; only
            // the Eevee's 31 clears IV 90%+, and Eevee and Machop clear 80%+.
            mons.get(i).getIvs().forEach(e -> e.setValue(iv));
            send("Sid", new AuctionListPokemonC2SPayload(mons.get(i).getUuid().toString(), prices[i], 0, 24));
        }
        // The three iron ingots go up at start 50 with buyout 0, the value the other tests use for
        // no buyout, so the item tab has one entry.
        listHeld("Sid", "iron_ingot", 3, 50, 0);

        String[] all = {"Gastly", "Lugia", "Eevee", "Machop", "Iron Ingot"};
        // It opens on the Browse Pokemon tab's view; then each browse tab shows its own.
        TestHost.run("Vic /auction");
        assertEquals(List.of("Gastly", "Lugia", "Eevee", "Machop"), shown(all));
        click("minecraft:chest");
        assertEquals(List.of("Iron Ingot"), shown(all));
        click("cobblemon:poke_ball");
        assertEquals(List.of("Gastly", "Lugia", "Eevee", "Machop"), shown(all));
        click("\"Search\"");
        TestHost.run("type gast", "key enter");
        assertEquals(List.of("Gastly"), shown(all));
        // Four backspaces remove the four typed letters and enter applies an empty search, so the
        // filter loop starts from all four Pokemon.
        TestHost.run("key backspace", "key backspace", "key backspace", "key backspace", "key enter");
        // Each pair is an option and the Pokemon it should leave, in party order; levels 10, 30,
        // 70 and 60 put Eevee in 1-25, Gastly in 26-50, and Lugia and Machop in 51-100.
        String[][] filters = {{"Shiny only", "Gastly"}, {"Legendary", "Lugia"}, {"Hidden Ability", "Eevee"}, {"Level 1-25", "Eevee"},
                {"Level 26-50", "Gastly"}, {"Level 51-100", "Lugia Machop"}, {"IV 80%+", "Eevee Machop"}, {"IV 90%+", "Eevee"},
                {"All Pokemon", "Gastly Lugia Eevee Machop"}};
        for (String[] f : filters) {
            // The arrow is clicked before every option so the option's text is drawn and
            // clickable.
            click("\"\u25BC\"");
            click("\"" + f[0] + "\"");
            assertEquals(List.of(f[1].split(" ")), shown(all), f[0]);
        }
        TestHost.run("close", "leave Vic", "leave Sid");
    }

    @Test
    void sellTabListsAHeldStackAndAPartyPokemonAndTakeBackReturnsItUnchanged() throws Exception {
        TestHost.run("join Sal op", "give Sal emerald 16", "pokemon Sal growlithe 20 - female", "Sal /auction");
        // The snapshot is taken before listing and compared after Take Back returns the Growlithe.
        String growlithe = nbt(party("Sal").get(0));
        click("cobble_coin");
        click("minecraft:emerald");
        // A held stack of 16 opens the popup at 16 of 16; the single ◀ click below lowers it to
        // the 15 that gets listed.
        assertEquals(List.of("Quantity:", "16", "of 16", "Listing tax: 10%"), shown("Quantity:", "16", "of 16", "Listing tax: 10%"));
        click("\"\u25C0\"");
        // HOURS already holds two digits, so two backspaces clear it before 24 is typed.
        TestHost.run("click " + PRICE, "type 100", "click " + BUYOUT, "type 300", "click " + HOURS, "key backspace", "key backspace", "type 24");
        // Tax is 10% of the 100 start price, so 10 is paid and 90 is shown as received.
        assertTrue(drawn("Tax 10  |  You receive 90"));
        assertEquals(List.of("[Sal] Listed 15x Emerald for auction. Listing tax paid: 10 PokeCoins."), click("\"List It\""));
        // The listing in the seller's row, 24 hours to go; one emerald left; 50 - 10 coins.
        assertEquals(List.of("Emerald", "100", "23h 59m", "40"), shown("Emerald", "100", "23h 59m", "40"));
        // Listing 15 of the 16 emeralds leaves one in slot 8.
        assertTrue(TestHost.run("inv Sal").contains("[inv] 8: minecraft:emerald x1 \"Emerald\""));
        // The 300 typed into the buyout field reaches the stored listing.
        assertEquals(300, listing("Emerald").buyoutPrice);

        click("\"POKEMON\"");
        click("cobblemon:pokemon_model");
        assertEquals(List.of("Growlithe", "Level 20   FEMALE", "From PARTY   Tax 10%"), shown("Growlithe", "Level 20   FEMALE", "From PARTY   Tax 10%"));
        TestHost.run("click " + PRICE, "type 200");
        // The Pokemon's tax is also 10% of its start, so 200 costs 20.
        assertEquals(List.of("[Sal] Listed Growlithe (Lv.20) for auction. Listing tax paid: 20 PokeCoins."), click("\"List It\""));
        // The Growlithe was the only Pokemon Sal had, so listing it empties the party and the sell
        // grid shows its empty text.
        assertEquals(List.of(), party("Sal"));
        assertTrue(drawn("No Pokemon in your party or PC"));
        // Each tab goes on showing its own listings after an action.
        click("\"BAG\"");
        assertTrue(drawn("Emerald"));

        click("minecraft:writable_book");
        // Clicking the seller's own listing opens a view marked as theirs, with Take Back offered.
        click("\"Growlithe\"");
        assertEquals(List.of("Your listing", "Asking 200"), shown("Your listing", "Asking 200"));
        assertEquals(List.of("[Sal] Removed Growlithe from the auction house."), click("\"Take Back\""));
        assertTrue(drawn("Emerald"));
        // The returned Growlithe serialises exactly like the snapshot, so nothing was lost on the
        // round trip.
        assertEquals(List.of(growlithe), party("Sal").stream().map(AuctionTest::nbt).toList());
        TestHost.run("close", "leave Sal");
    }

    @Test
    void takingBackAListingWithRoomForPartOfItDropsTheRestAndEndsTheListing() throws Exception {
        TestHost.run("join Ada op", "join Bo op", "give Ada diamond 16", "Bo /eco give Bo pokecoins 1000");
        // Ada lists 10 of her 16 diamonds at start 100 and buyout 500, keeping 6.
        listHeld("Ada", "diamond", 10, 100, 500);
        // 6 + 54 puts 60 diamonds in slot 8, and 2240 stone fills the other 35 slots at 64 each,
        // leaving room for only 4 of the 10 returned diamonds.
        TestHost.run("give Ada diamond 54", "give Ada stone 2240");
        assertEquals(List.of("[Ada] Removed Diamond from the auction house."),
                send("Ada", new AuctionActionC2SPayload("delist", listing("Diamond").id, 0, "", "ALL", "")));
        assertTrue(TestHost.run("inv Ada").contains("[inv] 8: minecraft:diamond x64 \"Diamond\""));
        // The 6 diamonds that did not fit lie in the world as a single dropped stack.
        assertTrue(TestHost.run("entities Ada").stream().anyMatch(l -> l.startsWith("[world] Diamond x6 at ")));
        // Bo's 1050 is the 50 starting coins plus the 1000 given, untouched, so the buyout on the
        // ended listing took nothing.
        send("Bo", new AuctionActionC2SPayload("buyout", listing("Diamond").id, 0, "", "ALL", ""));
        assertEquals(List.of("[Bo] PokeCoins: 1050  |  PokeGems: 0"), TestHost.run("Bo /balance"));
        TestHost.run("leave Ada", "leave Bo");
    }

    @Test
    void listingIsRefusedWithoutPlaytimeForBlacklistsUnderTheFloorsWithoutASlotInBattleOrWithoutTheTax() throws Exception {
        TestHost.run("join Ray", "give Ray dirt 7", "give Ray conquestadditions:sapphire_key 1",
                "pokemon Ray pidgey 5 shiny", "pokemon Ray articuno 50", "pokemon Ray magikarp 5");
        // A fresh player has no playtime, so the first listing is refused with the full 120
        // minutes to go.
        assertEquals(List.of("[Ray] You need 120 minutes of playtime to sell on the auction house. 120 minutes to go."),
                listHeld("Ray", "dirt", 1, 1, 0));
        // 144000 ticks are 120 minutes at 20 ticks per second, exactly the playtime required.
        TestHost.run("tick 144000");
        assertEquals(List.of("[Ray] Sapphire Key cannot be sold on the auction house."), listHeld("Ray", "conquestadditions:sapphire_key", 1, 1, 0));
        // A start of 100000 at 10% tax needs 10000 coins, more than Ray holds.
        assertEquals(List.of("[Ray] You need 10000 PokeCoins to pay the listing tax."), listHeld("Ray", "dirt", 1, 100000, 0));
        // Each listing at start 1 costs 1 coin of tax, although 10% of 1 is 0.1.
        for (int i = 0; i < 6; i++) assertEquals(List.of("[Ray] Listed 1x Dirt for auction. Listing tax paid: 1 PokeCoins."), listHeld("Ray", "dirt", 1, 1, 0));
        // The seventh item listing runs into the cap of 6, which counts items apart from Pokemon.
        assertEquals(List.of("[Ray] You can only have 6 item listings at once. Pokemon have their own 6 slots."), listHeld("Ray", "dirt", 1, 1, 0));

        List<Pokemon> mons = party("Ray");
        // The rules are edited in place through the store, and the blacklist entry is removed
        // again after the loop so later tests see the usual rules.
        store().rules.blacklistedPokemon.add("cobblemon:magikarp");
        // Rows follow party order: the shiny Pidgey at 4999 and the Articuno at 9999 sit one below
        // their minimums, and the Magikarp at 1 is refused as blacklisted.
        String[][] refused = {{"4999", "[Ray] That Pokemon has a minimum starting price of 5000 PokeCoins."},
                {"9999", "[Ray] That Pokemon has a minimum starting price of 10000 PokeCoins."},
                {"1", "[Ray] Magikarp cannot be sold on the auction house."}};
        for (int i = 0; i < 3; i++) {
            assertEquals(List.of(refused[i][1]), send("Ray", new AuctionListPokemonC2SPayload(mons.get(i).getUuid().toString(),
                    Long.parseLong(refused[i][0]), 0, 24)));
        }
        store().rules.blacklistedPokemon.remove("cobblemon:magikarp");
        // Once a wild battle is running, even the Magikarp at 1, no longer blacklisted, is
        // refused.
        TestHost.run("battle Ray wild rattata");
        assertEquals(List.of("[Ray] You cannot list a Pokemon while you are in a battle."),
                send("Ray", new AuctionListPokemonC2SPayload(mons.get(2).getUuid().toString(), 1, 0, 24)));
        // None of the refused listings took a Pokemon, so the party still equals the list read
        // before them.
        assertEquals(mons, party("Ray"));
        assertTrue(TestHost.run("inv Ray").stream().anyMatch(l -> l.endsWith("conquestadditions:sapphire_key x1 \"Sapphire Key\"")));
        TestHost.run("leave Ray");
    }

    @Test
    void bidsEscrowAnOutbidIsRefundedBuyoutPaysTheSellerAndWonItemsGoByMail() throws Exception {
        TestHost.run("join Bea op", "join Sela op", "join Cid op", "give Sela gold_ingot 3", "give Sela diamond 2",
                "Bea /eco give Bea pokecoins 950", "Cid /eco give Cid pokecoins 950");
        // Gold goes up at start 100 with no buyout, and the diamonds at 200 with buyout 500.
        listHeld("Sela", "gold_ingot", 3, 100, 0);
        listHeld("Sela", "diamond", 2, 200, 500);
        TestHost.run("Bea /auction");
        click("minecraft:chest");
        click("\"Gold Ingot\"");
        assertTrue(drawn("Min bid 100   |   No buyout"));
        assertEquals(List.of("[Bea] Bid 100 PokeCoins on Gold Ingot."), click("\"Bid\""));
        assertEquals(List.of("[Bea] PokeCoins: 900  |  PokeGems: 0"), TestHost.run("Bea /balance"));
        // A bid of 109 is below the next step over Bea's 100 and prints nothing at all, so Bea
        // keeps the lead until Cid bids 110.
        assertEquals(List.of(), bid("Cid", "Gold Ingot", 109));
        assertEquals(List.of("[Bea] You were outbid on Gold Ingot by Cid (110 PokeCoins). Your 100 has been refunded."), bid("Cid", "Gold Ingot", 110));
        // Bea's escrowed 100 is refunded to 1000, while Cid's 110 stays held: 1000 - 110 = 890.
        assertEquals(List.of("[Bea] PokeCoins: 1000  |  PokeGems: 0", "[Cid] PokeCoins: 890  |  PokeGems: 0"), TestHost.run("Bea /balance", "Cid /balance"));

        click("\"Diamond\"");
        assertTrue(drawn("Min bid 200   |   Buyout 500"));
        click("\"Buy Now\"");
        assertTrue(drawn("Buy for 500?"));
        assertEquals(List.of("[Sela] Your Diamond sold for 500 PokeCoins (after tax).", "[Bea] You won Diamond! It is waiting in your mailbox \u2014 /mail",
                "[Bea] Bought Diamond for 500 PokeCoins."), click("\"Confirm?\""));
        assertEquals(List.of("[menu] Mailbox (6 rows)", "[menu] 0: conquestadditions:package x1 \"Auction: Diamond\" | Right-click to unwrap"
                + " | Contains: |  \u2022 2x Diamond"), TestHost.run("close", "Bea /mail", "Bea menu"));

        // The gold's time runs out while Cid is away: Sela is paid, the gold waits in Cid's mailbox.
        TestHost.run("Bea close", "leave Cid");
        // Setting expiresAt to now makes the listing due, and Bea opening /auction settles it.
        listing("Gold Ingot").expiresAt = System.currentTimeMillis();
        assertTrue(TestHost.run("Bea /auction").contains("[Sela] Your Gold Ingot sold for 110 PokeCoins (after tax)."));
        // 630 is the 50 starting coins, minus the 10 and 20 listing taxes, plus the 500 diamond
        // buyout and the 110 gold sale.
        assertEquals(List.of("[Sela] PokeCoins: 630  |  PokeGems: 0"), TestHost.run("Sela /balance"));
        // Cid was offline when the gold was settled, so the won gold waits as a package that is
        // announced when he rejoins.
        assertTrue(TestHost.run("join Cid").contains("[Cid] \u2709 You have 1 package waiting! Use /mail to open your mailbox."));
        assertTrue(TestHost.run("Cid /mail", "Cid menu").contains("[menu] 0: conquestadditions:package x1 \"Auction: Gold Ingot\" | Right-click to unwrap"
                + " | Contains: |  \u2022 3x Gold Ingot"));
        TestHost.run("close", "leave Bea", "leave Sela", "leave Cid");
    }

    @Test
    void bidsAreRefusedBelowTheStepOnOwnOrEndedAuctionsAndUnsoldListingsGoBackToTheSeller() throws Exception {
        TestHost.run("join Kim op", "join Lee op", "join Max op", "give Lee bone 1", "give Kim feather 1", "give Kim string 1",
                "pokemon Kim pidgey 8", "Kim /eco give Kim pokecoins 150", "Max /eco give Max pokecoins 100");
        String pidgey = nbt(party("Kim").get(0));
        listHeld("Lee", "bone", 1, 100, 0);
        // A feather at start 10 costs 1 coin of tax.
        assertEquals(List.of("[Kim] Listed 1x Feather for auction. Listing tax paid: 1 PokeCoins."), listHeld("Kim", "feather", 1, 10, 0));
        listHeld("Kim", "string", 1, 10, 0);
        send("Kim", new AuctionListPokemonC2SPayload(party("Kim").get(0).getUuid().toString(), 10, 0, 24));
        // Max leads on Lee's bone at 100, and Lee's bid on Kim's feather is what later blocks Kim
        // from removing it.
        bid("Max", "Bone", 100);
        bid("Lee", "Feather", 10);

        // Over a 100 bid the step is 10, so 109 is refused with 110 as the minimum.
        assertEquals(List.of("[Kim] Bid must be at least 110 PokeCoins."), bid("Kim", "Bone", 109));
        // Kim had 50 plus 150, less three small listing taxes, far short of 1000.
        assertEquals(List.of("[Kim] You do not have enough PokeCoins for that bid."), bid("Kim", "Bone", 1000));
        // A buyout of 0 at listing means the bone has no buyout to take.
        assertEquals(List.of("[Kim] That auction does not have a buyout price."), send("Kim", new AuctionActionC2SPayload("buyout", listing("Bone").id, 0, "", "ALL", "")));
        assertEquals(List.of("[Kim] You cannot bid on your own auction."), bid("Kim", "String", 10));
        assertEquals(List.of("[Kim] You cannot remove a listing once somebody has bid on it."),
                send("Kim", new AuctionActionC2SPayload("delist", listing("Feather").id, 0, "", "ALL", "")));

        // Time runs out: the bone is Max's; Kim's unsold string goes to her mailbox and her Pidgey back to her party, unchanged.
        for (String name : List.of("Bone", "String", "Pidgey")) listing(name).expiresAt = System.currentTimeMillis();
        // This bid comes after the three listings expired: it produces their settlement messages
        // and is itself refused because the bone is no longer active.
        List<String> ended = bid("Kim", "Bone", 200);
        assertTrue(ended.containsAll(List.of("[Lee] Your Bone sold for 100 PokeCoins (after tax).", "[Kim] String did not sell \u2014 it is in your mailbox. /mail",
                "[Kim] Pidgey did not sell and has been returned to you.", "[Kim] That auction is no longer active.")), ended.toString());
        // The unsold Pidgey serialises exactly like the snapshot taken before listing.
        assertEquals(List.of(pidgey), party("Kim").stream().map(AuctionTest::nbt).toList());
        TestHost.run("leave Kim", "leave Lee", "leave Max");
    }

    @Test
    void aWonPokemonWaitsAsAClaimWhileTheBuyersPartyAndPcAreFull() throws Exception {
        TestHost.run("join Fay op", "join Gus op", "pokemon Gus dratini 15", "Fay /eco give Fay pokecoins 1000");
        String dratini = nbt(party("Gus").get(0));
        // The Dratini goes up at start 100 with a buyout of 300.
        send("Gus", new AuctionListPokemonC2SPayload(party("Gus").get(0).getUuid().toString(), 100, 300, 24));
        var storage = Cobblemon.INSTANCE.getStorage();
        // add returns false once storage is full, so these loops fill Fay's party and then her PC
        // with Rattata.
        while (storage.getParty(player("Fay")).add(new Pokemon(PokemonSpecies.getByName("rattata")))) { }
        while (storage.getPC(player("Fay")).add(new Pokemon(PokemonSpecies.getByName("rattata")))) { }

        TestHost.run("Fay /auction");
        click("\"Dratini\"");
        click("\"Buy Now\"");
        // The coins move at once, although the Pokemon cannot be delivered yet.
        assertEquals(List.of("[Gus] Your Dratini sold for 300 PokeCoins (after tax).", "[Fay] Bought Dratini for 300 PokeCoins."), click("\"Confirm?\""));
        assertTrue(drawn("CLAIM"));
        assertEquals(List.of("[Fay] Your party and PC are full \u2014 make room, then claim again."), click("\"Dratini\""));
        // Removing one party Pokemon frees the slot the next claim fills.
        storage.getParty(player("Fay")).remove(party("Fay").get(0));
        assertTrue(click("\"Dratini\"").contains("[Fay] You won Dratini! It has been added to your party or PC."));
        // Party slot 0 is the freed slot, and the delivered Dratini matches the seller's snapshot.
        assertEquals(dratini, nbt(party("Fay").get(0)));
        TestHost.run("close", "leave Fay", "leave Gus");
    }

    @Test
    void opSetsTheListingTaxThatTheSellPopupShowsAndTheListingCharges() {
        TestHost.run("join Ola op", "join Pip");
        // Pip is not op, so the tax literal is unavailable and parsing stops right after auction.
        assertEquals(List.of("[Pip] Incorrect argument for command at position 8: auction <--[HERE]"), TestHost.run("Pip /auction tax 5"));
        // The tax argument is an integer capped at 100.
        assertTrue(TestHost.run("Ola /auction tax 101").get(0).startsWith("[Ola] Integer must not be more than 100, found 101"));
        // At 25% a start of 100 costs 25 and leaves 75; at 0% nothing is charged.
        for (String[] tax : new String[][] {{"25", "Tax 25  |  You receive 75"}, {"0", "Tax 0  |  You receive 100"}}) {
            assertEquals(List.of("[Ola] Auction listing tax set to " + tax[0] + "%"), TestHost.run("Ola /auction tax " + tax[0]));
            TestHost.run("give Ola coal 1", "Ola /auction");
            click("cobble_coin");
            click("minecraft:coal");
            TestHost.run("click " + PRICE, "type 100");
            assertEquals(List.of("Listing tax: " + tax[0] + "%", tax[1]), shown("Listing tax: " + tax[0] + "%", tax[1]));
            assertEquals(List.of("[Ola] Listed 1x Coal for auction. Listing tax paid: " + tax[0] + " PokeCoins."), click("\"List It\""));
            TestHost.run("close");
        }
        // The tax is set back to 10, the rate the other tests expect.
        TestHost.run("Ola /auction tax 10", "leave Ola", "leave Pip");
    }
}
