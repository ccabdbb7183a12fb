/*
 * Drives the shop through scripted chat commands and screen clicks to check that operators can
 * change the catalogs and non-operators cannot. The first test builds a category by command and
 * reads shop.json back through ShopConfig.load to prove each change was saved. It then hand-edits
 * the JSON files and reloads them. The second test uses the "-" and "+" controls an op sees and
 * checks the saved prices. It then shows that the same spots buy for a non-op, and that a raw
 * price packet from one is refused. Players, the server and the files under CONFIG are shared with
 * ShopTest, so each test ends by closing the screen and making its players leave.
 */
package com.dravorix.cobblemoneconomy.shop;

import static com.dravorix.cobblemoneconomy.TestHost.run;
import static com.dravorix.cobblemoneconomy.shop.ShopTest.CONFIG;
import static com.dravorix.cobblemoneconomy.shop.ShopTest.at;
import static com.dravorix.cobblemoneconomy.shop.ShopTest.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.network.ShopPriceUpdateC2SPayload;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

/** Editing the catalogs by command and reloading them, an op's price controls on the shop screen. */
class ShopEditTest {

    /**
     * Renders one entry as "itemId xamount buy/sell currency" so a saved entry can be compared in
     * a single assert. An absent category id throws from orElseThrow, and an index past the end
     * throws from List.get.
     */
    private static String item(ShopConfig config, String category, int index) {
        ShopItem i = config.categories.stream().filter(c -> c.id.equals(category)).findFirst().orElseThrow().items.get(index);
        return i.itemId + " x" + i.amount + " " + i.price + "/" + i.sellPrice + " " + i.currency;
    }

    @Test
    void opsEditTheCatalogByCommandAndReloadsPickUpHandEdits() throws IOException {
        run("join Ed op", "join Nel");
        for (String command : List.of("/shop reload", "/shop category list", "/shop item add blocks \"minecraft:stone\" 1 1 1 X",
                "/gemshop reload", "/factionshop reload")) {
            // Each op-only command must fail at parsing for Nel, so the reply starts with
            // "Incorrect argument" rather than naming a permission.
            assertTrue(run("Nel " + command).get(0).startsWith("[Nel] Incorrect argument"), command);
        }
        assertEquals(List.of("[Ed] Created Vanilla category with starter Minecraft items."), run("Ed /shop category vanilla"));
        assertEquals(List.of("[Ed] Vanilla category already exists."), run("Ed /shop category vanilla"));
        assertEquals(List.of("[Ed] Added shop category tools as Tools and Gear."), run("Ed /shop category add tools Tools and Gear"));
        // "TOOLS" is refused as a duplicate of tools, so category ids are matched without regard
        // to case.
        assertEquals(List.of("[Ed] That category already exists."), run("Ed /shop category add TOOLS Again"));
        assertEquals(List.of("[Ed] Renamed category tools to Tools."), run("Ed /shop category rename tools Tools"));
        assertEquals(List.of("[Ed] Added Three Stones to tools."), run("Ed /shop item add tools \"minecraft:stone\" 3 30 10 Three Stones"));
        // An item id with no matching item is refused, and nothing is added.
        assertEquals(List.of("[Ed] Could not add item. Check category id and item id."),
                run("Ed /shop item add tools \"minecraft:nothing\" 1 1 1 Nothing"));
        run("give Ed minecraft:diamond 5", "hold Ed minecraft:diamond");
        // addheld takes the item and the count from the stack in Ed's hand, five diamonds here,
        // and the currency from the last argument.
        assertEquals(List.of("[Ed] Added 5x Diamond to tools."), run("Ed /shop item addheld tools 500 200 pokegems"));
        // Drops the four starter categories so that only pokeballs, vanilla and tools remain for
        // the list check.
        for (String id : List.of("blocks", "ores", "drops", "plants")) run("Ed /shop category remove " + id);
        assertEquals(List.of("[Ed] No category exists with id ores."), run("Ed /shop category remove ores"));
        assertEquals(List.of("[Ed] Shop categories: pokeballs=Cobblemon, vanilla=Vanilla, tools=Tools"), run("Ed /shop category list"));

        Path file = CONFIG.resolve("shop.json");
        ShopConfig saved = ShopConfig.load(file.toFile());
        // The add command named no currency, and the entry was saved with pokecoins.
        assertEquals("minecraft:stone x3 30/10 pokecoins", item(saved, "tools", 0));
        assertEquals("minecraft:diamond x5 500/200 pokegems", item(saved, "tools", 1));
        List<String> shop = run("Ed /shop", "screen");
        List<String> tools = run("click " + at(shop, "Tools"), "screen");
        for (String text : List.of("Three St...", "Buy 30", "Sell 10", "Diamond", "Buy 500", "Sell 200")) assertTrue(shows(tools, text), text);
        // The reopened shop after a price edit shows the tab it was made on: the same spot edits the Diamond again.
        String diamond = "click " + at(tools, "-", 2);
        // Each "-" lowers the buy price by 10 and leaves the sell price alone: 500 becomes 490,
        // then 480 from the very same click.
        assertEquals(List.of("[Ed] Updated Diamond prices: buy 490, sell 200."), run(diamond));
        assertEquals(List.of("[Ed] Updated Diamond prices: buy 480, sell 200."), run(diamond));

        // Changes the title only on disk; the running shop keeps showing "Tools" until the reload.
        Files.writeString(file, Files.readString(file).replace("\"title\": \"Tools\"", "\"title\": \"Gear\""));
        assertEquals(List.of("[Ed] Shop catalog reloaded."), run("Ed /shop reload"));
        assertTrue(shows(run("Ed /shop", "screen"), "Gear"));

        run("console /faction quest complete Ed initiation_glacier", "Ed /faction join glacier");
        Path faction = CONFIG.resolve("factionshop.json");
        // String.replace changes every "price": 25, in the faction file, so each such entry costs
        // 99 after the reload.
        Files.writeString(faction, Files.readString(faction).replace("\"price\": 25,", "\"price\": 99,"));
        assertEquals(List.of("[Ed] Faction shop catalogue reloaded."), run("Ed /fshop reload"));
        assertTrue(shows(run("Ed /fshop", "screen"), "Buy 99"));
        run("close", "leave Ed", "leave Nel");
    }

    @Test
    void anOpsTilesCarryPriceControlsThatSaveTheNewPrice() {
        run("join Opal op");
        List<String> shop = run("Opal /shop", "screen");
        // Per tile: "-" and "+" on the Buy line, then on the Sell line. The Poke Ball tile is the second.
        String minus = "click " + at(shop, "-", 2);
        // The Poke Ball buy price drops from 100 to 90, and its sell price of 40 is untouched.
        assertEquals(List.of("[Opal] Updated 10x Poke Ball prices: buy 90, sell 40."), run(minus));
        shop = run("screen");
        assertTrue(shows(shop, "Buy 90"), shop.toString());
        // With shift the Sell "+" adds 100 instead of 10, so 40 becomes 140, and the file on disk
        // holds the new pair.
        assertEquals(List.of("[Opal] Updated 10x Poke Ball prices: buy 90, sell 140."), run("click " + at(shop, "+", 3) + " 0 shift"));
        assertEquals("cobblemon:poke_ball x10 90/140 pokecoins", item(ShopConfig.load(CONFIG.resolve("shop.json").toFile()), "pokeballs", 1));

        // Gem-shop entries cannot be sold back: controls on the Buy line only, and a click where the Sell "+" would be buys.
        List<String> gems = run("Opal /gemshop", "screen");
        // Only Buy-line controls are drawn, four "+" in all on this page.
        assertEquals(4, gems.stream().filter(l -> l.endsWith(" \"+\"")).count());
        // Takes the x of the first "+" and the y of the "No sell" text, the spot a Sell "+" would
        // hold. Opal has no PokeGems, so the click reaches the buy path and is refused.
        assertEquals(List.of("[Opal] You don't have enough PokeGems."), run("click " + at(gems, "+").split(" ")[0] + " " + at(gems, "No sell").split(" ")[1]));
        run("close", "leave Opal", "join Pip", "console /eco set Pip pokecoins 1000");
        shop = run("Pip /shop", "screen");
        assertTrue(shows(shop, "Buy 90") && shows(shop, "Sell 140"), shop.toString());
        // A non-op gets no price controls, although the prices saved by Opal are shown.
        assertFalse(shows(shop, "-") || shows(shop, "+"));
        // The same spot on a non-op's screen buys.
        assertEquals(List.of("[Pip] Bought 10x 10x Poke Ball for 90 PokeCoins."), run(minus));
        // OUTPUT only grows, so its size now marks where the replies to this packet begin.
        int from = MinecraftServer.OUTPUT.size();
        // Sends the price change straight to the server, with no screen control, so the server
        // itself must reject the non-op.
        ClientPlayNetworking.send(new ShopPriceUpdateC2SPayload("pokeballs", 1, -90, 0));
        assertEquals(List.of("[Pip] Only operators can edit shop prices."), MinecraftServer.OUTPUT.subList(from, MinecraftServer.OUTPUT.size()));
        run("close", "leave Pip");
    }
}
