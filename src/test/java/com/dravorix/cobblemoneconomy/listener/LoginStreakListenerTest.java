/*
 * Checks login streak rewards by writing earlier logins straight into the economy database, then
 * joining and reading the chat. loggedInOnDaysBefore opens its own Database on the same file,
 * records one login for each earlier day and closes it, so the next join sees a streak. The tests
 * cover the day-7 payout with gems, the stipend, a claim tile and rank, that only one stipend
 * pays, and that a second join the same day pays nothing.
 */
package com.dravorix.cobblemoneconomy.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.TestHost;
import com.dravorix.cobblemoneconomy.config.EconomyConfig;
import com.dravorix.cobblemoneconomy.db.Database;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;
import xaero.pac.common.server.api.OpenPACServerAPI;

/** The daily login streak on join: coins, gems, the group stipend, rank and milestone claim tiles. */
class LoginStreakListenerTest {

    @Test
    void seventhDayPaysCoinsGemsStipendAndTilesAndASecondJoinNothing() {
        // The player must exist and hold the helper and emerald groups before the streak rows are
        // written.
        TestHost.run("join Streaker", "group Streaker helper", "group Streaker emerald", "leave Streaker");
        loggedInOnDaysBefore("Streaker", 6);
        List<String> out = TestHost.run("join Streaker");
        for (String line : new String[] {"Day 7 login streak! +110 PokeCoins", "+12 PokeGems for logging in!",
                "+10 PokeGems - thanks for helping out, Helper!", "+1 claim chunk (7-day login streak) - 27 total."}) {
            assertTrue(out.contains("[Streaker] " + line), line + " in " + out);
        }
        // The 27 total fits the 6 base claims seen before any playtime tile, plus 20 for the rank
        // and 1 for the streak; the bonus held by OpenPACServerAPI is the 21 above that base.
        assertTrue(TestHost.run("Streaker /claims").contains("[Streaker]  Rank: 20"));
        assertEquals(21, OpenPACServerAPI.bonusChunkClaims(uuid("Streaker")));

        out = TestHost.run("leave Streaker", "join Streaker", "Streaker /balance");
        assertTrue(out.stream().noneMatch(l -> l.contains("streak") || l.contains("thanks")), out.toString());
        // 50 starting coins plus 110 for day 7 give 160; 12 login gems plus the 10-gem helper
        // stipend give 22. The second join adds nothing.
        assertTrue(out.contains("[Streaker] PokeCoins: 160  |  PokeGems: 22"), out.toString());
    }

    @Test
    void gemsStartOnTheConfiguredDayAndOnlyTheBestStipendPays() {
        // Gemmer also gets a vip stipend; its 300 must not show up below, while helper's 10 gems
        // do, so only one stipend is paid.
        CobblemonEconomy.config().dailyGroupStipend.put("vip", new EconomyConfig.Stipend(300, 0));
        TestHost.run("join Gemmer", "group Gemmer vip", "group Gemmer helper", "leave Gemmer");
        loggedInOnDaysBefore("Gemmer", 1);
        List<String> out = TestHost.run("join Gemmer", "leave Gemmer");
        // Day 2 pays 60 and day 7 pays 110, which fits 50 plus 10 for each day after the first.
        assertTrue(out.contains("[Gemmer] Day 2 login streak! +60 PokeCoins"), out.toString());
        assertTrue(out.contains("[Gemmer] +10 PokeGems - thanks for helping out, Helper!"), out.toString());
        // No login gems are paid yet on day 2.
        assertFalse(out.stream().anyMatch(l -> l.contains("for logging in") || l.contains("300")), out.toString());

        loggedInOnDaysBefore("Gemmer", 2);
        // Login gems first appear, at +2, once two more earlier days are recorded.
        assertTrue(TestHost.run("join Gemmer").contains("[Gemmer] +2 PokeGems for logging in!"));
    }

    /** Records the player's logins on each of the {@code days} days before today, as the database holds them. */
    private static void loggedInOnDaysBefore(String name, int days) {
        Database db = new Database(FabricLoader.getInstance().getConfigDir().resolve("conquestadditions/economy.db").toFile());
        db.connect();
        // The epoch day number is milliseconds since 1970 in UTC divided by 86,400,000 ms per day;
        // it is the int day index passed to recordLoginAndGetStreak.
        int today = (int) (System.currentTimeMillis() / 86_400_000L);
        // Days are recorded oldest first: for days = 6 that is today−6 up to today−1, so the
        // streak builds in date order.
        for (int d = days; d > 0; d--) db.recordLoginAndGetStreak(uuid(name), today - d);
        db.close();
    }

    private static UUID uuid(String name) {
        // Uses the offline-mode UUID, a name-based UUID of "OfflinePlayer:" plus the name, so the
        // rows match the joined player.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
