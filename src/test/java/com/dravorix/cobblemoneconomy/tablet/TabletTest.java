/*
 * Drives the tablet screen through the test host. The first test opens it by command, clicks a
 * page entry and the back link, escapes out, and opens pages by id. The second runs the op-only
 * page list and reload. MONEY is a line drawn only on the Money page and MENU the heading drawn
 * only on the page list, so they tell which view is showing. That test swaps tablet.json for a
 * disabled config and writes the old text back afterwards.
 */
package com.dravorix.cobblemoneconomy.tablet;

import static com.dravorix.cobblemoneconomy.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;

/** The tablet screen from /tablet, /tablet <page> and /conquesthelp; the op commands; the disabled tablet. */
class TabletTest {
    private static final String MONEY = "[screen] text 224,173 #FFEAF6FB \"PokeCoins - the everyday currency.\"";
    private static final String MENU = "[screen] text 224,220 #FFFFE08A \"YOUR SERVER\"";

    @Test
    void pageListByCategoryOpensAPageAndBackOrEscapeReturns() {
        run("join Tia");
        // Both commands must open the same page list.
        for (String open : new String[] {"/tablet", "/conquesthelp"}) {
            List<String> menu = run("Tia " + open, "screen");
            assertTrue(menu.containsAll(List.of("[screen] TabletScreen \"Trainer's Tablet\"", MENU,
                    "[screen] text 233,243 #FFFFFFFF \"Money\"", "[screen] text 233,259 #FFB9DCEC \"Three currencies, and what each buys.\"")), menu.toString());
            run("close");
        }
        // Clicks within the Money entry, whose title is drawn at 233,243.
        run("Tia /tablet", "click 300 250");
        List<String> page = run("screen");
        assertTrue(page.containsAll(List.of("[screen] text 223,132 #FFAAAAAA \"< Back\"", "[screen] text 309,132 #FFFFFFFF \"Money\"", MONEY)), page.toString());
        assertFalse(page.contains(MENU));
        // Clicks on the "< Back" text drawn at 223,132.
        run("click 240 140");
        assertTrue(run("screen").contains(MENU));
        // Escape on a page goes back to the list, and a second escape closes the screen.
        run("click 300 250", "key escape");
        assertTrue(run("screen").contains(MENU));
        run("key escape");
        assertEquals(List.of("[host] no screen is open"), run("screen"));

        // Page ids match in any case: MONEY opens money.
        assertTrue(run("Tia /tablet MONEY", "screen").contains(MONEY));
        // An & before no code is drawn as it is.
        assertTrue(run("Tia /tablet battling", "screen").contains("[screen] text 309,132 #FFFFFFFF \"Gyms & Elite Four\""));
        // The command list names the quest command as it is registered.
        assertTrue(run("Tia /tablet commands", "screen").contains("[screen] text 224,337 #FFEAF6FB \"/quests - your quest log\""));
        run("close", "leave Tia");
    }

    @Test
    void opsListAndReloadPagesAndADisabledTabletSaysSo() throws Exception {
        run("join Oli op", "join Pim");
        List<String> pages = run("Oli /tablet pages");
        // One header line plus the 17 pages.
        assertEquals(18, pages.size());
        // Each line gives id and title, then the category in brackets where the page has one.
        assertEquals(List.of("[Oli] Tablet pages (17):", "[Oli]   start  Getting Started", "[Oli]   money  Money  [YOUR SERVER]"), pages.subList(0, 3));
        // Not an op, and without the client mod: the word is read as a page and the tablet cannot open.
        assertEquals(List.of("[Pim] The Tablet needs the latest Conquest pack - update in the CurseForge launcher and rejoin."),
                run("Pim /tablet pages"));

        Path file = FabricLoader.getInstance().getConfigDir().resolve("conquestadditions/tablet.json");
        String before = Files.readString(file);
        // The second page has no id and a blank title, and the reload counts 1 page, so that entry
        // is dropped.
        Files.writeString(file, "{\"enabled\": false, \"pages\": [{\"id\": \"a\", \"title\": \"A\"}, {\"title\": \" \"}]}");
        assertEquals(List.of("[Oli] Tablet reloaded - 1 pages."), run("Oli /tablet reload"));
        // A disabled tablet answers in chat and opens no screen.
        assertEquals(List.of("[Oli] The Tablet is currently disabled.", "[host] no screen is open"), run("Oli /tablet", "screen"));
        Files.writeString(file, before);
        run("Oli /tablet reload", "leave Oli", "leave Pim");
    }
}
