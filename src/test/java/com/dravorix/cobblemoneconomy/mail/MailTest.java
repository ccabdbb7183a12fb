/*
 * Checks mailbox storage and package items through TestHost scripts plus direct calls to
 * CobblemonEconomy.mail() and ItemDelivery. Mail is held as package stacks whose tooltip lists the
 * contents. Taking a slot moves the package into the inventory, and using it unwraps the contents
 * and drops what does not fit. ItemDelivery fills the inventory first and mails the rest as one
 * package. A first join also gets the guide book and starter kit, once.
 */
package com.dravorix.cobblemoneconomy.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.TestHost;
import com.dravorix.cobblemoneconomy.item.ItemDelivery;
import com.dravorix.cobblemoneconomy.item.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9302;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The mailbox, presets, package items, item delivery, the starter kit and the guide book. */
class MailTest {

    /**
     * The menu line for one starter-kit package: id, count and name, then the tooltip lines joined
     * by " | ".
     */
    private static final String KIT = "conquestadditions:package x1 \"Starter Kit\" | Right-click to unwrap | Contains: |  • 1x Stone Sword"
            + " |  • 1x Stone Pickaxe |  • 1x Stone Axe |  • 1x Stone Shovel |  • 1x Pokedex |  • 10x Poke Ball |  • 5x Potion";

    private static class_3222 player(String name) {
        return Host.server.method_3760().method_14566(name);
    }

    @Test
    void mailboxListsClaimsAndUnwrapsAPackage() {
        TestHost.run("join Mia");
        assertEquals(List.of("[Mia] Your mailbox is empty."), TestHost.run("Mia /mail"));
        assertEquals(List.of("[Mia] ✉ A package arrived in your mailbox! Use /mail.", "[console] Sent preset starter_kit to Mia."),
                TestHost.run("console /mail send Mia starter_kit"));
        // A second send means two packages are listed.
        TestHost.run("console /mail send Mia starter_kit", "Mia /mail");
        assertEquals(List.of("[menu] Mailbox (6 rows)", "[menu] 0: " + KIT, "[menu] 1: " + KIT), TestHost.run("Mia menu"));
        assertEquals(List.of("[Mia actionbar] Package collected — right-click it to unwrap!"), TestHost.run("Mia slot 0"));
        // The taken slot stays empty while the menu is open, so clicking it again does nothing;
        // the remaining package moves up to slot 0 only after reopening.
        assertEquals(List.of(), TestHost.run("Mia slot 0"));
        // Slot 8 is where the collected package landed, since the 8 first-join items fill slots 0
        // to 7.
        assertEquals(List.of("[Mia actionbar] You unwrapped your package!"), TestHost.run("use Mia 8"));
        List<String> inv = TestHost.run("inv Mia");
        // The 10 Poke Balls stack onto the 10 already in slot 6, making 20, and the sword takes
        // slot 9.
        assertTrue(inv.contains("[inv] 6: cobblemon:poke_ball x20 \"Poke Ball\"") && inv.contains("[inv] 9: minecraft:stone_sword x1 \"Stone Sword\"")
                && inv.stream().noneMatch(l -> l.contains("package")), inv.toString());
        TestHost.run("Mia close", "Mia /mail");
        assertEquals(List.of("[menu] Mailbox (6 rows)", "[menu] 0: " + KIT), TestHost.run("Mia menu"));
    }

    @Test
    void fullInventoryKeepsTheMailAndUnwrapOverflowIsDropped() {
        // 1728 dirt is 27 stacks of 64. With the 8 join items and the collected package, that
        // fills all 36 slots.
        TestHost.run("join Max", "console /mail send Max starter_kit", "console /mail send Max starter_kit", "Max /mail", "Max slot 0",
                "give Max minecraft:dirt 1728");
        // The second package cannot be taken into a full inventory, so it stays in the mailbox.
        assertEquals(List.of("[Max actionbar] Make room in your inventory to collect that package."), TestHost.run("Max slot 1"));
        TestHost.run("Max close", "Max /mail");
        assertEquals(List.of("[menu] Mailbox (6 rows)", "[menu] 0: " + KIT), TestHost.run("Max menu"));

        // Unwrapping in this full inventory drops the four tools and the Pokédex; the Poke Balls
        // and Potions are not among the drops.
        TestHost.run("use Max 8");
        List<String> dropped = new ArrayList<>();
        Host.server.method_30002().method_27909().forEach(e -> {
            if (e instanceof class_1542 item) dropped.add(item.method_6983().toString());
        });
        assertEquals(List.of("1 minecraft:stone_sword", "1 minecraft:stone_pickaxe", "1 minecraft:stone_axe", "1 minecraft:stone_shovel",
                "1 cobblemon:pokedex"), dropped);
    }

    @Test
    void unwrapDropsWhatDidNotFitOfAStack() {
        // 1724 dirt is 26 full stacks and one of 60, with slot 8 holding a full 64. The nether
        // keeps the later drop apart from other entities.
        TestHost.run("join Una", "give Una minecraft:dirt 1724", "tp Una 0 64 0 minecraft:the_nether");
        // The player's UUID as a string is the recipient key. The mailed stack has the 64 dirt
        // from slot 8, so on unwrap 4 top up the 60-stack and the other 60 are dropped.
        CobblemonEconomy.mail().send(Host.server, player("Una").method_5667().toString(), "Dirt",
                List.of(player("Una").method_31548().method_5438(8).method_7972()), "Conquest", Long.MAX_VALUE);
        TestHost.run("Una /mail", "Una slot 0", "Una close", "use Una 35");
        assertEquals(List.of("[world] Dirt x60 at 0, 64, 0"), TestHost.run("entities Una"));
    }

    @Test
    void reloadReadsEditedPresets() throws Exception {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("conquestadditions/mail_packages.json");
        TestHost.run("join Ed op");
        // Inserts a "gift" preset right after the opening of the packages object. replaceFirst
        // takes a regex, hence the escaped brace. The reply of 10 presets means nine existed
        // before.
        Files.writeString(file, Files.readString(file).replaceFirst("\"packages\": \\{", "\"packages\":{\"gift\":{\"label\":\"Gift\",\"items\":[{\"id\":\"minecraft:dirt\",\"count\":3}]},"));
        assertEquals(List.of("[Ed] Reloaded mail_packages.json — 10 preset(s)."), TestHost.run("Ed /mail reload"));
        TestHost.run("Ed /mail send Ed gift", "Ed /mail");
        assertEquals(List.of("[menu] Mailbox (6 rows)", "[menu] 0: conquestadditions:package x1 \"Gift\" | Right-click to unwrap | Contains: |  • 3x Dirt"),
                TestHost.run("Ed menu"));
    }

    @Test
    void deliveryFillsTheInventoryThenMailsTheRest() {
        TestHost.run("join Dee", "give Dee minecraft:dirt 1664");
        // OUTPUT is a shared log, so its current size marks where this test's lines begin.
        int from = MinecraftServer.OUTPUT.size();
        // 1664 dirt is 26 stacks, which leaves 2 free slots beside the 8 join items. The first 64
        // gems take one, so give reports INVENTORY.
        assertEquals(ItemDelivery.Result.INVENTORY, ItemDelivery.give(player("Dee"), new class_1799(ModItems.POKE_GEM, 64), "Quest reward"));
        // Only one slot is left: the next 64 gems fit and the 2 Ruby Keys do not, so the keys
        // alone are mailed as one package.
        assertEquals(ItemDelivery.Result.MAILBOX, ItemDelivery.giveAll(player("Dee"),
                List.of(new class_1799(ModItems.POKE_GEM, 64), new class_1799(ModItems.RUBY_KEY, 2)), "Quest reward"));
        // The whole giveAll call produces a single notice.
        assertEquals(List.of("[Dee] Your inventory was full — sent to your mailbox. /mail"), MinecraftServer.OUTPUT.subList(from, MinecraftServer.OUTPUT.size()));
        TestHost.run("Dee /mail");
        assertEquals(List.of("[menu] Mailbox (6 rows)", "[menu] 0: conquestadditions:package x1 \"Quest reward\" | Right-click to unwrap"
                + " | Contains: |  • 2x Ruby Key"), TestHost.run("Dee menu"));
    }

    @Test
    void firstJoinGetsTheGuideBookAndKitOnceAndGuideGivesTheBook() {
        TestHost.run("join Kit");
        List<String> inv = TestHost.run("inv Kit");
        // 8 entries: the book in slot 0 and the kit's seven stacks unwrapped straight into slots 1
        // to 7.
        assertEquals(8, inv.size(), inv.toString());
        assertEquals("[inv] 0: minecraft:written_book x1 \"Trainer's Handbook\"", inv.get(0));
        assertEquals("[inv] 6: cobblemon:poke_ball x10 \"Poke Ball\"", inv.get(6));
        // Reads the written-book content of slot 0 to check its author, page count and cover text.
        class_9302 book = player("Kit").method_31548().method_5438(0).method_57824(class_9334.field_49606);
        assertEquals("Cobblemon Conquest", book.author());
        assertEquals(15, book.pages().size());
        class_2561 cover = book.pages().get(0).raw();
        assertTrue(cover.getString().startsWith("COBBLEMON\nCONQUEST\n\nThe Trainer's\nHandbook."), cover.getString());

        List<String> again = TestHost.run("leave Kit", "join Kit", "inv Kit");
        // No [inv] line means the rejoined player holds nothing, so neither the book nor the kit
        // was given again.
        assertTrue(again.stream().noneMatch(l -> l.contains("starter kit") || l.startsWith("[inv]")), again.toString());
        assertEquals(List.of("[Kit] Here's a copy of the Trainer's Handbook.", "[inv] 0: minecraft:written_book x1 \"Trainer's Handbook\""),
                TestHost.run("Kit /guide", "inv Kit"));
    }
}
