/*
 * Gives one player two rank groups and another player a different rank, then runs a long tick. It
 * checks that only the highest rank's reward is announced and mailed, and that rejoining doesn't
 * repeat it. Backdating the last reward by one interval then makes the next join send another.
 */
package com.dravorix.cobblemoneconomy.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.TestHost;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import standin.Host;

/** The bi-weekly rank reward, mailed once per interval to the highest rank a player holds. */
class BiweeklyRewardManagerTest {

    @Test
    void highestRankIsMailedItsPresetOncePerInterval() {
        TestHost.run("join Ranked", "group Ranked ruby", "group Ranked emerald", "join Silver", "group Silver heartgold");
        // Only lines mentioning "rank reward" are kept, and Silver's heartgold rank produces none
        // of them.
        List<String> out = TestHost.run("tick 24000");
        assertEquals(List.of("[Ranked] ✉ Your bi-weekly Emerald rank reward arrived in your mailbox! Use /mail."),
                out.stream().filter(l -> l.contains("rank reward")).toList());
        UUID id = Host.server.method_3760().method_14566("Ranked").method_5667();
        // One mail so far, labelled with the Emerald rank rather than Ruby.
        assertEquals(List.of("Emerald Bi-Weekly Reward"), labels(id));

        // A rejoin within the interval sends no new reward.
        assertTrue(TestHost.run("leave Ranked", "join Ranked").stream().noneMatch(l -> l.contains("rank reward")));
        // 14 × 86,400,000 = 1,209,600,000 ms, so the last reward now sits a full fourteen days
        // back.
        CobblemonEconomy.economy().setLastRewardAt(id, "biweekly_emerald", System.currentTimeMillis() - 14 * 86_400_000L);
        assertTrue(TestHost.run("leave Ranked", "join Ranked").stream().anyMatch(l -> l.contains("rank reward")));
        // The second reward is added next to the first rather than replacing it.
        assertEquals(2, labels(id).size());
    }

    private static List<String> labels(UUID id) {
        return CobblemonEconomy.economy().listMail(id).stream().map(m -> m.label).toList();
    }
}
