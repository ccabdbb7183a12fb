/*
 * Runs players through the shop screens with scripted commands and clicks, and asserts on the chat
 * lines and drawn screen that come back. The helpers read the "[screen] text" lines printed by the
 * screen command: shows tests whether a text was drawn, and at turns its n-th match into the "x y"
 * a click needs. ShopEditTest reuses these helpers and CONFIG. A click may add a button, 0 to buy
 * and 1 to sell, and "shift" for the bulk form of that action. All tests share one server and the
 * JSON files under CONFIG, so a test that edits a file or a network hook restores it in a finally
 * block.
 */
package com.dravorix.cobblemoneconomy.shop;

import static com.dravorix.cobblemoneconomy.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.network.BuyItemC2SPayload;
import com.dravorix.cobblemoneconomy.network.ShopOpenS2CPayload;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Through the shop screen on the client: /shop, /gemshop, /factionshop, buying, selling, the daily cap, /shop limit. */
class ShopTest {
    /**
     * Folder of shop.json, gemshop.json and factionshop.json, which the tests read, edit and
     * reload.
     */
    static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("conquestadditions");

    /** Whether the screen drew that text. */
    static boolean shows(List<String> screen, String text) {
        // Matching on the line's ending lets a colour token sit between the coordinates and the
        // quoted text, as in #FF555555 "Inferno ...".
        return screen.stream().anyMatch(l -> l.startsWith("[screen] text ") && l.endsWith(" \"" + text + "\""));
    }

    /** "x y" of the n-th drawn text equal to that text (0 = the first), for click. */
    static String at(List<String> screen, String text, int n) {
        // The third space-separated token of a text line is "x,y", and swapping the comma gives
        // the "x y" that click expects. A text that is not drawn often enough fails with the whole
        // screen in the message.
        return screen.stream().filter(l -> l.startsWith("[screen] text ") && l.endsWith(" \"" + text + "\"")).skip(n).findFirst()
                .orElseThrow(() -> new AssertionError(text + " is not drawn: " + screen)).split(" ")[2].replace(',', ' ');
    }

    static String at(List<String> screen, String text) {
        return at(screen, text, 0);
    }

    private static int count(String name, String id) {
        // Looks up the online player by name. It then sums the counts of the stacks in the list
        // read through field_7547 whose item matches the registry entry for id.
        class_3222 p = Host.server.method_3760().method_14566(name);
        return p.method_31548().field_7547.stream().filter(s -> s.method_31574(class_7923.field_41178.method_10223(class_2960.method_60654(id))))
                .mapToInt(class_1799::method_7947).sum();
    }

    @Test
    void shopAndGemShopShowTabsPricesBalanceAndTheDailySellCap() {
        // The balances are set so that the screens must draw them, the coins grouped as "1,234".
        run("join Ann", "console /eco set Ann pokecoins 1234", "console /eco set Ann pokegems 77");
        List<String> shop = run("Ann /shop", "screen");
        assertTrue(shop.contains("[screen] ShopScreen \"Shop\""), shop.toString());
        // Names too long for a tile are cut and end in "...", as in "10x Poke...".
        for (String text : List.of("Cobblemon", "Blocks", "Ores", "Mob Drops", "Plants", "10x Poke...", "Buy 100", "Sell 40", "1,234",
                "Daily sell: 0 / 5,000")) {
            assertTrue(shows(shop, text), text);
        }
        List<String> gems = run("Ann /gemshop", "screen");
        assertTrue(gems.contains("[screen] ShopScreen \"Gem Shop\""), gems.toString());
        for (String text : List.of("Crate Keys", "Land Cl...", "Sapphire...", "Buy 210", "77")) assertTrue(shows(gems, text), text);
        // The gem shop draws no daily sell line.
        assertFalse(gems.stream().anyMatch(l -> l.contains("Daily sell")));
        run("close", "leave Ann");
    }

    @Test
    void factionShopServesOnlyThePledgedWithTheCrestHeaderAndLocksOnItems() {
        run("join Fay op");
        // Both the full command and its alias refuse a player with no faction, an op included.
        List<String> refused = List.of("[Fay] The quartermaster only serves the pledged.", "[Fay] Earn your place with a faction first — /faction");
        assertEquals(refused, run("Fay /factionshop"));
        assertEquals(refused, run("Fay /fshop"));
        run("console /faction quest complete Fay initiation_inferno", "Fay /faction join inferno", "console /eco set Fay crests 400");

        List<ShopOpenS2CPayload> opened = new ArrayList<>();
        BiConsumer<class_3222, class_8710> deliver = ServerPlayNetworking.toClient;
        // Wraps the outgoing-payload hook so that the shop-open payload is kept and still
        // delivered. The finally block puts the plain hook back for later tests.
        ServerPlayNetworking.toClient = (p, payload) -> {
            if (payload instanceof ShopOpenS2CPayload open) opened.add(open);
            deliver.accept(p, payload);
        };
        List<String> out;
        try {
            out = run("Fay /fshop", "screen");
        } finally {
            ServerPlayNetworking.toClient = deliver;
        }
        assertTrue(out.contains("[Fay] Team Inferno quartermaster  400 Crests"), out.toString());
        assertTrue(out.contains("[screen] ShopScreen \"Faction Quartermaster\"") && shows(out, "400"), out.toString());
        // An op, but the faction shop has no file of its own to save prices to: no price controls.
        assertFalse(shows(out, "-"));
        // Parses the catalog JSON the client received, since the lock state travels in each
        // entry's lore.
        ShopCategory armoury = new Gson().fromJson(opened.get(0).catalogJson(), ShopConfig.class).categories.stream()
                .filter(c -> c.id.equals("armoury")).findFirst().orElseThrow();
        // Pairs each locked armoury entry's item id with its last lore line, the reason it is
        // locked.
        List<String> locks = armoury.items.stream().filter(i -> i.lore.contains("Locked")).map(i -> i.itemId + " " + i.lore.get(i.lore.size() - 1)).toList();
        assertTrue(locks.contains("conquestadditions:inferno_sword Needs The Inferno Armoury"), locks.toString());
        assertTrue(locks.contains("conquestadditions:glacier_helmet Needs you to be in Glacier"), locks.toString());
        // The boots need nothing that Fay lacks, while the Glacier helmet stays locked for a
        // member of Inferno.
        assertFalse(locks.stream().anyMatch(l -> l.startsWith("conquestadditions:inferno_boots")), locks.toString());

        // Shift-buy counts the entry's own currency: 400 Crests buy 16 Water Stones, whatever the PokeCoins.
        run("console /eco set Fay pokecoins 50");
        // 400 Crests at 25 each buy 16 Water Stones; the 50 PokeCoins play no part.
        assertEquals(List.of("[Fay] Bought 16x Water Stone for 400 Crests."), run("click " + at(out, "Water Stone") + " 0 shift"));
        assertEquals(16, count("Fay", "cobblemon:water_stone"));
        // Restores the Crests for the Armoury purchase below.
        run("console /eco set Fay crests 400");

        out = run("click " + at(out, "▼"), "screen");
        out = run("click " + at(out, "Armoury"), "screen");
        // A locked entry: its name drawn grey, its lore lines in the tooltip in its grey loreColor.
        assertTrue(out.contains("[screen] text " + at(out, "Inferno ...").replace(' ', ',') + " #FF555555 \"Inferno ...\""), out.toString());
        // The screen command given a spot also reports the tooltip there, where each lore line
        // carries its colour.
        assertTrue(run("screen " + at(out, "Inferno ...")).stream().anyMatch(l -> l.startsWith("[screen] tooltip ")
                && l.contains("\"Inferno Sword\" | \"A replacement, for those who have already earned one.\" #FF555555 | \"Locked\" #FF555555 | \"Needs The Inferno Armoury\" #FF555555")));
        // A locked entry refuses the click with the reason from its lore.
        assertEquals(List.of("[Fay] You have not earned this yet - it needs The Inferno Armoury."), run("click " + at(out, "Inferno ...")));
        int boots = count("Fay", "conquestadditions:inferno_boots");
        // The fifth "Inferno ..." text (index 4) is the boots tile, and buying it takes the Crests
        // from 400 to 200, the figure the screen then draws.
        assertEquals(List.of("[Fay] Bought 1x Inferno Boots for 200 Crests."), run("click " + at(out, "Inferno ...", 4)));
        assertEquals(boots + 1, count("Fay", "conquestadditions:inferno_boots"));
        assertTrue(shows(run("screen"), "200"));
        run("close", "leave Fay");
    }

    @Test
    void clicksBuyAndSellWithinTheDailyCapAndRefuseWhatCannotBeDone() {
        run("join Bea", "console /eco set Bea pokecoins 1000");
        List<String> shop = run("Bea /shop", "screen");
        String balls = "click " + at(shop, "10x Poke...");
        // A plain click buys one bundle of 10 for 100.
        assertEquals(List.of("[Bea] Bought 10x 10x Poke Ball for 100 PokeCoins."), run(balls));
        assertEquals(List.of("[Bea] Bought 60x 10x Poke Ball for 600 PokeCoins."), run(balls + " 0 shift"));
        // With the 10 from the starter kit.
        assertEquals(80, count("Bea", "cobblemon:poke_ball"));
        // Button 1 sells one bundle for 40 and counts it toward the day's total.
        assertEquals(List.of("[Bea] Sold 10x 10x Poke Ball for 40 PokeCoins. Daily selling: 40 / 5,000 used."), run(balls + " 1"));
        // Shift-sell takes every ball held: 70 balls are 7 bundles at 40, which gives 280 and a
        // day's total of 320.
        assertEquals(List.of("[Bea] Sold 70x 10x Poke Ball for 280 PokeCoins. Daily selling: 320 / 5,000 used."), run(balls + " 1 shift"));
        assertEquals(0, count("Bea", "cobblemon:poke_ball"));
        // With no balls left, a single sale asks for a full bundle, and a shift sale has nothing
        // to take.
        assertEquals(List.of("[Bea] You need 10x 10x Poke Ball to sell that bundle."), run(balls + " 1"));
        assertEquals(List.of("[Bea] You don't have any of that to sell."), run(balls + " 1 shift"));
        String key = "click " + at(shop, "Conquest...");
        // The key costs more than Bea holds, and the single and the shift buy refuse it with
        // different messages.
        assertEquals(List.of("[Bea] You don't have enough PokeCoins."), run(key));
        assertEquals(List.of("[Bea] You can't afford any of that."), run(key + " 0 shift"));

        List<String> ores = run("click " + at(shop, "Ores"), "screen");
        String diamond = "click " + at(ores, "Diamond");
        assertEquals(List.of("[Bea] This item can only be sold here, not bought."), run(diamond));
        // 4,680 of the cap is left: 21 diamonds at 220.
        run("give Bea minecraft:diamond 40");
        // 5,000 - 320 leaves 4,680, and 4,680 / 220 is 21 whole diamonds for 4,620. That brings
        // the total used to 4,940 and leaves 19 of the 40 diamonds unsold.
        assertEquals(List.of("[Bea] Sold 21x Diamond for 4620 PokeCoins. (You hit your daily selling limit — the rest wasn't sold.)"
                + " Daily selling: 4,940 / 5,000 used."), run(diamond + " 1 shift"));
        // The 60 left is less than one diamond's 220, so even a single sale is refused.
        assertEquals(List.of("[Bea] You've hit your daily selling limit (5000 PokeCoins). Come back tomorrow!"), run(diamond + " 1"));
        assertEquals(19, count("Bea", "minecraft:diamond"));
        List<String> after = run("screen");
        // 1,000 - 100 - 600 + 40 + 280 + 4,620 = 5,240.
        assertTrue(shows(after, "5,240") && shows(after, "Daily sell: 4,940 / 5,000"), after.toString());
        assertEquals(List.of("[Bea] PokeCoins: 5240  |  PokeGems: 0"), run("Bea /balance"));
        // A full main inventory refuses a purchase, although the armour slots are empty.
        run("give Bea minecraft:dirt 2304");
        // Reopening /shop starts on the first tab again, so coordinates from the first screen
        // still hit the "10x Grea..." tile.
        assertEquals(List.of("[Bea] You need inventory space before buying that."), run("Bea /shop", "click " + at(shop, "10x Grea...")));

        // A packet naming an entry the catalog no longer has.
        int from = MinecraftServer.OUTPUT.size();
        // Index 999 is past the end of the pokeballs category.
        ClientPlayNetworking.send(new BuyItemC2SPayload("pokeballs", 999, 1, false));
        assertEquals(List.of("[Bea] That item is no longer available."), MinecraftServer.OUTPUT.subList(from, MinecraftServer.OUTPUT.size()));
        run("close", "leave Bea");
    }

    @Test
    void actionEntriesGrantClaimTilesAndRunTheirCommandOrRefund() throws IOException {
        run("join Cal op", "console /eco set Cal pokegems 1000", "console /eco set Cal pokecoins 5000");
        List<String> gems = run("Cal /gemshop", "screen");
        List<String> claims = run("click " + at(gems, "Land Cl..."), "screen");
        // The price is drawn in the entry's priceColor.
        assertTrue(claims.stream().anyMatch(l -> l.startsWith("[screen] text ") && l.endsWith(" #FFFF55FF \"Buy 6\"")), claims.toString());
        // One claim chunk for 6 PokeGems raises the total Cal may claim to 7.
        assertEquals(List.of("[Cal] +1 claim chunk! You can now claim 7 chunks total.", "[Cal] Purchased 1 claim chunk for 6 PokeGems."),
                run("click " + at(claims, "1 Claim ...")));
        assertTrue(run("Cal /claims").contains("[Cal]  Purchased: 1"));
        List<String> boosts = run("click " + at(gems, "Shiny B..."), "screen");
        List<String> out = run("click " + at(boosts, "Shiny Charm"));
        assertTrue(out.contains("[Cal] Purchased Shiny Charm for 100 PokeGems."), out.toString());
        assertEquals(1, count("Cal", "conquestadditions:shiny_charm"));

        // The command now names an item this server does not have: the gems come back.
        Path file = CONFIG.resolve("gemshop.json");
        String json = Files.readString(file);
        // Only the item id in the command template changes; the {amount} placeholder is kept.
        Files.writeString(file, json.replace("conquestadditions:shiny_charm {amount}", "conquestadditions:shiny_charms {amount}"));
        try {
            // Reloads so the broken command takes effect. The finally block writes the original
            // JSON back and reloads, so later tests see the real catalog.
            assertEquals(List.of("[console] Gem shop catalog reloaded."), run("console /gemshop reload"));
            // The reopened gem shop starts on its first page, so the old coordinates still reach
            // the boosts tab.
            boosts = run("Cal /gemshop", "click " + at(gems, "Shiny B..."), "screen");
            assertEquals(List.of("[Cal] That purchase couldn't be delivered, so you were refunded. Tell an admin."),
                    run("click " + at(boosts, "Shiny Charm")));
            // 1,000 - 6 - 100 = 894 gems, so the failed purchase was fully refunded.
            assertEquals(List.of("[Cal] PokeCoins: 5000  |  PokeGems: 894"), run("Cal /balance"));
        } finally {
            Files.writeString(file, json);
            run("console /gemshop reload");
        }

        // The Safari Lodge's entries run /safari grant.
        List<String> lodge = run("Cal /safari setcounter", "Cal /safari shop", "screen");
        // The ticket costs all 5,000 PokeCoins set at the start.
        assertEquals(List.of("[Cal] Purchased Safari Ticket for 5000 PokeCoins."), run("click " + at(lodge, "Safari T...")));
        assertEquals(1, count("Cal", "conquestadditions:safari_ticket"));
        run("close", "leave Cal");
    }

    @Test
    void shopLimitTellsWhatIsLeftToday() {
        run("join Dot");
        List<String> out = run("Dot /shop limit");
        assertEquals(List.of("[Dot] Daily selling limit", "[Dot]   Used: 0 / 5,000 PokeCoins", "[Dot]   Left today: 5,000 PokeCoins"),
                out.subList(0, 3));
        // The reset time depends on the clock, so only its form is checked.
        assertTrue(out.get(3).matches("\\[Dot]   Resets in: \\d+h \\d+m"), out.get(3));
        // Only a player has a selling limit, so the console is refused.
        assertEquals(List.of("[console] Only players have a selling limit."), run("console /shop limit"));
        run("leave Dot");
    }
}
