/*
 * Seeds the weekly Faction Board straight into storage, reloads it, and then drives menus,
 * deliveries, claims and column reveals through the test host. `seedBoard` fills all 36 slots:
 * column 0 open delivery tiles, column 1 revealed at a chosen time, and the rest a day later.
 * Claims are checked through broadcasts, Crest messages, faction points, the leftover inventory
 * and the /bingo list. The last test checks that a redraw under a zone west of UTC opens the week
 * at midnight local time.
 */
package com.dravorix.cobblemoneconomy.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.TestHost;
import com.dravorix.cobblemoneconomy.faction.FactionManager;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/** The Faction Board menu, list, deliveries, needs, claims with points, Crests and broadcasts, reveals, redraw and reload. */
class BingoCommandTest {

    /** Column 0: four open "deliver 5 oak logs" tiles; column 1 drops at {@code column1}; the rest drop tomorrow. */
    private static void seedBoard(long column1) {
        // 86,400,000 ms is one day, so these columns stay locked for the whole test.
        long tomorrow = System.currentTimeMillis() + 86_400_000L;
        for (int slot = 0; slot < 36; slot++) {
            // Slot modulo 9 gives the column, so 36 slots make 4 rows of 9; slot 9 is row 2 of
            // column 0.
            int column = slot % 9;
            boolean deliver = column == 0;
            // Delivery tiles need 5 oak logs; the others are "catch" tiles with no item and a
            // target of 1000, which this test never reaches; a reveal time of 0 means already
            // open.
            CobblemonEconomy.economy().insertBingoTile(FactionManager.currentWeek(), slot, "seed", deliver ? "deliver" : "catch",
                    deliver ? "minecraft:oak_log" : null, deliver ? 5 : 1000, column == 0 ? 0 : column == 1 ? column1 : tomorrow);
        }
        // The seeded rows become visible to the board only after this reload.
        TestHost.run("console /bingo reload");
    }

    @Test
    void deliveriesClaimTilesAndTheColumnAndColumnsDrop() {
        TestHost.boot();
        seedBoard(System.currentTimeMillis() + 86_400_000L);
        // The quest completion must come before the join, which appears to require it.
        TestHost.run("tick 1200", "join Pat", "join Quin", "console /faction quest complete Pat initiation_glacier",
                "Pat /faction join glacier");

        TestHost.run("Pat /bingo");
        List<String> menu = TestHost.run("menu");
        assertEquals("[menu] Faction Board — 0/36 claimed (4 rows)", menu.get(0));
        assertTrue(menu.contains("[menu] 9: minecraft:oak_log x1 \"delivered 5 Oak log\" | Contested — first faction to finish"
                + " takes it |  | Glacier ·········· 0/5 | Inferno ·········· 0/5 | Tempest ·········· 0/5 |  | 250 points to the winner"),
                menu.toString());
        assertTrue(menu.get(2).startsWith("[menu] 1: minecraft:gray_stained_glass_pane x1 \"Locked\" | Column 2 of 9 | Drops "), menu.toString());

        assertEquals(List.of("[Quin] Pledge to a faction first — /faction join."), TestHost.run("Quin /bingo deliver"));
        // Slot 12 and then slot 1 select held stacks that no open tile accepts.
        assertEquals(List.of("[Pat] Hold the items you want to deliver."), TestHost.run("hold Pat 12", "Pat /bingo deliver"));
        assertEquals(List.of("[Pat] No open board tile needs Stone Sword right now."), TestHost.run("hold Pat 1", "Pat /bingo deliver"));
        TestHost.run("give Pat minecraft:oak_log 64", "hold Pat 0");
        // Four open tiles of 5 logs each make 20 still needed.
        assertEquals(List.of("[Pat] Team Glacier still needs:", "[Pat]   20x minecraft:oak_log", "[Pat] Hold them and run /bingo deliver."),
                TestHost.run("Pat /bingo needs"));

        String claim = "[broadcast] Team Glacier claimed a Faction Board tile — delivered 5 Oak log  (+250)";
        String crests = "[Pat] +5 Crests for claiming a board tile.";
        // One deliver call fills all four column-0 tiles, using 20 of the 64 logs held (44
        // remain). That is 4 claims of 250 points and 5 Crests each, plus the completed line's
        // 1,500 points and 15 Crests.
        assertEquals(List.of(claim, crests, claim, crests, claim, crests, claim, crests,
                "[broadcast] ★ Team Glacier completed a line! +1,500", "[Pat] +15 Crests for completing a line.",
                "[Pat] Delivered 20x Oak Log to the Faction Board."), TestHost.run("Pat /bingo deliver"));
        assertTrue(TestHost.run("look Pat").get(0).contains(" 0=minecraft:oak_log x44 "));
        assertEquals(List.of("[Pat] No open board tile needs Oak Log right now."), TestHost.run("Pat /bingo deliver"));
        assertEquals(List.of("[Pat] No open delivery tiles for Team Glacier right now."), TestHost.run("Pat /bingo needs"));
        // 4 * 250 + 1,500 = 2,500 points.
        assertTrue(TestHost.run("Pat /faction top").contains("[Pat]  1. Team Glacier — 2,500 points (x0.75)"));
        // 4 * 5 + 15 = 35 Crests.
        assertTrue(TestHost.run("Pat /faction").contains("[Pat]  Crests: 35"));

        List<String> list = TestHost.run("Quin /bingo list");
        assertEquals(List.of("[Quin] Faction Board — 4/36 claimed", "[Quin] Column 1 — 250 points a tile",
                "[Quin]   ✔ delivered 5 Oak log — Team Glacier"), list.subList(0, 3));
        assertTrue(list.get(6).startsWith("[Quin] Column 2 — 250 points a tile — drops "), list.toString());

        // Column 2 drops: the next board check says so once.
        seedBoard(System.currentTimeMillis() - 1);
        TestHost.run("Quin /bingo list");
        assertTrue(TestHost.run("tick 1200").contains(
                "[broadcast] ⚔ Faction Board: column 2 of 9 has dropped — 4 new objectives are live. /bingo"));
        // A second board check sees the same column already dropped and does not broadcast it
        // again.
        assertTrue(TestHost.run("tick 1200").stream().noneMatch(l -> l.contains("has dropped")));
    }

    @Test
    void adminsRedrawAndReload() {
        TestHost.run("join Rae op", "join Sid");
        assertTrue(TestHost.run("Sid /bingo redraw").get(0).startsWith("[Sid] Incorrect argument for command"));
        assertEquals(List.of("[broadcast] The Faction Board has been redrawn.", "[Rae] Redrew this week's Faction Board."),
                TestHost.run("Rae /bingo redraw"));
        assertEquals(List.of("[Rae] Reloaded bingo.json."), TestHost.run("Rae /bingo reload"));
    }

    @Test
    void theWeekOpensOnItsThursdayWestOfUtc() {
        TestHost.run("join Tam op");
        TimeZone before = TimeZone.getDefault();
        // The redraw reads the JVM default zone, so it is switched only around that call and
        // restored in `finally` so other tests keep the original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            TestHost.run("Tam /bingo redraw");
        } finally {
            TimeZone.setDefault(before);
        }
        // Week number times 7 is the epoch day the week starts on. Tile 0's reveal time must be
        // midnight of that day in the zone active during the redraw, not midnight UTC.
        assertEquals(LocalDate.ofEpochDay(FactionManager.currentWeek() * 7L).atStartOfDay(ZoneId.of("America/Los_Angeles"))
                .toInstant().toEpochMilli(), CobblemonEconomy.bingo().tileAt(0).revealAt);
    }
}
