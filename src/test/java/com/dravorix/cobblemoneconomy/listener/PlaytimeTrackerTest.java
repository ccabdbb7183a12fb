/*
 * Checks playtime rewards by ticking the host and filtering Walker's lines. 12000 ticks is ten
 * minutes at 20 ticks per second, one coin interval, and a player who has left gets nothing. The
 * second run brings the total to four tile intervals of 216000 ticks (three hours each), and only
 * three of them pay a tile.
 */
package com.dravorix.cobblemoneconomy.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.TestHost;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Playtime coins every 10 minutes and a playtime claim tile every 3 hours, up to 3, for players online. */
class PlaytimeTrackerTest {

    @Test
    void paysOnlinePlayersEachIntervalAndTilesUpToTheCap() {
        TestHost.run("join Walker", "join Away", "leave Away");
        List<String> out = TestHost.run("tick 12000");
        assertTrue(out.contains("[Walker actionbar] +15 PokeCoins for playtime!"), out.toString());
        assertTrue(out.stream().noneMatch(l -> l.startsWith("[Away")), out.toString());

        // four tile intervals in all: the fourth is over the cap
        out = TestHost.run("tick " + (4 * 216_000 - 12_000));
        // The totals 7 to 9 show 6 claims before any playtime tile.
        assertEquals(List.of("[Walker actionbar] +1 claim chunk for playtime! 7 total.",
                "[Walker actionbar] +1 claim chunk for playtime! 8 total.",
                "[Walker actionbar] +1 claim chunk for playtime! 9 total."),
                out.stream().filter(l -> l.contains("claim chunk")).toList());
        // 4 × 216000 = 864000 ticks, or 72 ten-minute intervals of 15 coins, which is 1080 on top
        // of the starting 50: 1130.
        assertEquals(List.of("[Walker] PokeCoins: " + (50 + 72 * 15) + "  |  PokeGems: 0"), TestHost.run("Walker /balance"));
        // 3/3 is the cap the fourth interval ran into.
        assertTrue(TestHost.run("Walker /claims").contains("[Walker]  Playtime: 3/3"));
    }
}
