/*
 * Checks weekly stat recording, the /leaderboard chat tables, the placed board displays and the
 * weekly rollover through the scripted test host. The week helper reads every stat's weekly top
 * 100 for the current epoch week and keeps one name's rows, so a test can compare a player's whole
 * week as one map. The rollover test uses reflection on EconomyManager's database and
 * LeaderboardManager's store. It plants a stat in last week and marks last week as the one seen,
 * so the next ticks must treat the week as changed.
 */
package com.dravorix.cobblemoneconomy.stats;

import static com.dravorix.cobblemoneconomy.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.db.Database;
import com.dravorix.cobblemoneconomy.economy.Currency;
import com.dravorix.cobblemoneconomy.economy.EconomyManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import standin.Host;

/** Weekly stats recording; /leaderboard, alltime, refresh, board add|rotate|remove|list, the weekly rollover. */
class LeaderboardTest {

    /** The player's recorded stats this week, by stat id. */
    private static Map<String, Long> week(String name) {
        Map<String, Long> out = new TreeMap<>();
        for (WeeklyStat s : WeeklyStat.values()) {
            for (String[] row : CobblemonEconomy.economy().getTopWeekly(s.id(), EconomyManager.currentEpochWeek(), 100)) {
                // Each row is name then value as text. A player outside a stat's top 100 would be
                // missing from the map.
                if (row[0].equals(name)) out.put(s.id(), Long.parseLong(row[1]));
            }
        }
        return out;
    }

    @Test
    void capturesWinsKillsPlaytimeAndRichestAreRecordedButNotForStaff() {
        // Una is an op and Vic is put in the staff group. Both do the same as Sam below but must
        // record nothing. Sam's coins are zeroed first so his richest value comes only from this
        // test's rewards.
        run("join Sam", "join Tia", "join Una op", "join Vic", "group Vic staff", "console /eco set Sam pokecoins 0");
        for (String p : new String[] {"Sam", "Una", "Vic"}) {
            // Each player catches a shiny and wins a wild and a PvP battle, giving battles 2 and
            // pvp 1. Two kills are made, but Sam's record shows one mob kill. Tia, the PvP loser,
            // records no battle.
            run("catch " + p + " eevee 5 shiny", "win " + p + " wild pidgey", "win " + p + " pvp Tia", "kill " + p, "kill " + p + " zubat");
        }
        // 1200 ticks are one minute at 20 ticks a second, and the playtime stat reads 1.
        run("tick 1200");
        // The richest stat is compared with Sam's live balance, whatever the catch and wins paid
        // him.
        long coins = CobblemonEconomy.economy().getBalance(Host.server.method_3760().method_14566("Sam").method_5667(), Currency.POKECOINS);
        assertEquals(Map.of("caught", 1L, "shiny", 1L, "battles", 2L, "pvp", 1L, "mobkills", 1L, "playtime", 1L, "richest", coins),
                week("Sam"));
        // Tia's balance was never zeroed, so 50 is what a newly joined player holds here.
        assertEquals(Map.of("playtime", 1L, "richest", 50L), week("Tia"));
        assertEquals(Map.of(), week("Una"));
        assertEquals(Map.of(), week("Vic"));
    }

    @Test
    void leaderboardTablesAndBoards() {
        run("join Wes", "join Xia op", "kill Wes", "kill Wes");
        assertEquals(List.of("[Xia] — This Week: Mob Kills —", "[Xia] 1. Wes — 2"), run("Xia /leaderboard mobkills"));
        // The all-time table uses plain hyphens where the weekly one uses dashes.
        assertEquals(List.of("[Xia] - All Time: Mob Kills -", "[Xia] 1. Wes - 2"), run("Xia /leaderboard alltime mobkills"));
        // PVP_WINS is accepted as a name for the pvp stat.
        assertEquals(List.of("[Xia] — This Week: PvP Wins —", "[Xia] No entries yet — be the first!"), run("Xia /leaderboard PVP_WINS"));
        assertEquals(List.of("[Xia] Unknown stat. Try: caught, shiny, battles, pvp, mobkills, eggs, crestsearned, playtime, richest"),
                run("Xia /leaderboard kills"));
        assertEquals(List.of("[Xia] No leaderboard boards placed yet."), run("Xia /leaderboard board list"));
        assertTrue(run("Wes /leaderboard board list").get(0).startsWith("[Wes] Incorrect argument"));

        // The id is the stat plus a counter, and the scale argument is echoed back.
        assertEquals(List.of("[Xia] Placed weekly leaderboard 'mobkills1' (Mob Kills, scale 1.5). If it faces the wrong way: "
                + "/leaderboard board rotate mobkills1"), run("Xia /leaderboard board add mobkills 1.5"));
        // An all-time board gets an id with -all, here mobkills-all1.
        run("Xia /leaderboard board add mobkills alltime");
        // Both boards stand at the centre of block 0,65,0, the spot the list reports, raised to
        // 65.6.
        String board = "0.5 65.6 0.5 yaw -180: ✦ Mob Kills ✦ | This Week's Top 5 | 1. Wes  2 |  | Resets weekly";
        assertEquals(List.of("[display] " + board,
                "[display] 0.5 65.6 0.5 yaw -180: ✦ Mob Kills ✦ | All-Time Top 5 | 1. Wes  2 |  | Since the server opened"), run("displays"));
        run("kill Wes", "Xia /leaderboard board rotate mobkills1");
        // After the rotate, the first board shows yaw 0 instead of -180 and the third kill.
        assertEquals("[display] " + board.replace("yaw -180", "yaw 0").replace("Wes  2", "Wes  3"), run("displays").get(0));
        assertEquals(List.of("[Xia]  • mobkills1 — mobkills @ 0,65,0 in minecraft:overworld",
                "[Xia]  • mobkills-all1 — mobkills @ 0,65,0 in minecraft:overworld"), run("Xia /leaderboard board list"));
        assertEquals(List.of("[Xia] Removed leaderboard 'mobkills-all1'."), run("Xia /leaderboard board remove mobkills-all1"));
        assertEquals(1, run("displays").size());
        // Removing the same id twice gives the not-found reply, not an error.
        assertEquals(List.of("[Xia] No leaderboard with id 'mobkills-all1'."), run("Xia /leaderboard board remove mobkills-all1"));
        run("kill Wes", "Xia /leaderboard refresh");
        // Refresh redraws the remaining board with the fourth kill.
        assertTrue(run("displays").get(0).contains("1. Wes  4"));
    }

    @Test
    void weeklyRolloverBroadcastsLastWeeksChampionsOnce() throws Exception {
        run("join Yul", "tick 6000");
        int week = EconomyManager.currentEpochWeek();
        Field db = EconomyManager.class.getDeclaredField("database");
        db.setAccessible(true);
        ((Database) db.get(CobblemonEconomy.economy())).addWeeklyStat(UUID.randomUUID(), "Zed", "caught", week - 1, 9);
        Field store = LeaderboardManager.class.getDeclaredField("store");
        store.setAccessible(true);
        ((LeaderboardManager.Store) store.get(CobblemonEconomy.leaderboards())).lastSeenWeek = week - 1;
        // The champions broadcast names last week's leader, Zed with 9, then announces the reset.
        List<String> out = run("tick 6000");
        assertTrue(out.containsAll(List.of("[broadcast] 🏆 Weekly Champions! 🏆", "[broadcast]   Pokémon Caught: Zed (9)",
                "[broadcast] A new week begins — the boards are reset. Good luck!")), out.toString());
        // A further 6000 ticks must not repeat the champions, so one rollover happens per week
        // change.
        assertFalse(String.join("\n", run("tick 6000")).contains("Weekly Champions"));
    }
}
