/*
 * Checks the output shape of /servertime and /resets and the duration formatter. It also checks
 * /vote's list of site links and /voteclaim, which an op runs for a player. A claim runs the
 * configured reward commands with {player} filled in. Claims are counted per site per day against
 * voteRewardsPerSitePerDay, which this test sets to 1 through the shared config.
 */
package com.dravorix.cobblemoneconomy.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.TestHost;
import com.dravorix.cobblemoneconomy.config.EconomyConfig;

import java.util.List;

import org.junit.jupiter.api.Test;

/** /servertime and /resets; /vote links and /voteclaim rewards once per site per day. */
class VoteAndServerTimeTest {

    @Test
    void servertimeAndResetsShowTheClockAndCountdowns() {
        TestHost.run("join Clock");
        List<String> out = TestHost.run("Clock /servertime");
        assertEquals(6, out.size(), out.toString());
        assertEquals("[Clock] ── Server Time ──", out.get(0));
        // The clock is real time, so only the shape of each line is matched; the lines at indices
        // 3 and 5 are not checked.
        assertTrue(out.get(1).matches("\\[Clock]   Now: \\d\\d:\\d\\d UTC  \\(.+\\)"), out.get(1));
        // The hours part is optional in the pattern, so a short wait may print minutes only.
        assertTrue(out.get(2).matches("\\[Clock]   Daily reset in: (\\d+h )?\\d+m"), out.get(2));
        assertTrue(out.get(4).matches("\\[Clock]   Weekly reset in: (\\d+d \\d+h|\\d+h \\d+m|\\d+m)"), out.get(4));
        assertEquals(out.get(0), TestHost.run("Clock /resets").get(0));
        // 27,120,000 ms is 452 minutes = 7h 32m; 1501 minutes is 25h 1m, shown as "1d 1h" because
        // minutes are dropped once days appear; a negative duration gives "0m".
        assertEquals(List.of("7h 32m", "1d 1h", "0m"), List.of(ServerTimeCommand.format(27_120_000L),
                ServerTimeCommand.format(1501 * 60_000L), ServerTimeCommand.format(-5)));
    }

    @Test
    void voteListsTheSitesAsLinks() {
        TestHost.run("join Voter");
        List<String> out = TestHost.run("Voter /vote");
        // The entry at index 4 opens its vote page on click, and its hover repeats the same
        // address.
        assertEquals(6, out.size());
        assertEquals("[Voter]  • TopG<open_url https://topg.org/minecraft-servers/server-YOUR_SERVER_ID#vote>"
                + "<hover Click to open https://topg.org/minecraft-servers/server-YOUR_SERVER_ID#vote>", out.get(4));
    }

    @Test
    void voteclaimRewardsOncePerSitePerDay() {
        EconomyConfig cfg = CobblemonEconomy.config();
        cfg.voteRewardCommands = List.of("eco give {player} pokecoins 100");
        cfg.voteRewardsPerSitePerDay = 1;
        TestHost.run("join VoteOp op", "join Elector");
        // voteclaim is limited to ops, so a player can't claim for themselves.
        assertTrue(TestHost.run("Elector /voteclaim Elector topg").get(0).startsWith("[Elector] Unknown or incomplete command"));
        // A successful claim sends nothing back to the caller; the reward is the eco give command
        // with Elector filled in.
        assertEquals(List.of(), TestHost.run("VoteOp /voteclaim Elector topg"));
        // Site names match regardless of case, so "TopG" is the topg site already claimed today.
        assertEquals(List.of("[Elector] You've already claimed all 1 of today's vote rewards. Come back tomorrow!"),
                TestHost.run("VoteOp /voteclaim Elector TopG"));
        // Each site has its own daily allowance: 50 at join + 100 for topg + 100 for mcmp = 250.
        assertEquals(List.of("[Elector] PokeCoins: 250  |  PokeGems: 0"), TestHost.run("VoteOp /voteclaim Elector mcmp", "Elector /balance"));
        // A name with no known player is reported to the op.
        assertEquals(List.of("[VoteOp] Unknown player: Ghost"), TestHost.run("VoteOp /voteclaim Ghost topg"));
        // a reward that could not be delivered does not use up the day's claim
        cfg.voteRewardCommands = List.of("crate key give VoteCrate 1 {player}");
        TestHost.run("VoteOp /voteclaim Elector servers");
        cfg.voteRewardCommands = List.of("eco give {player} pokecoins 100");
        // 250 + 100 = 350, which shows that the undelivered servers claim was not counted.
        assertEquals(List.of("[Elector] PokeCoins: 350  |  PokeGems: 0"), TestHost.run("VoteOp /voteclaim Elector servers", "Elector /balance"));
    }
}
