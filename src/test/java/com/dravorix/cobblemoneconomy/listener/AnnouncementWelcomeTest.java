/*
 * Checks two timed features through TestHost: rotating broadcast announcements and the messages
 * that follow a join. Announcements are sampled by cutting announcementIntervalMinutes to one,
 * ticking an hour's worth and keeping only lines with the announcement marker. Welcome output is
 * timed in ticks, and a first join is compared with a return.
 */
package com.dravorix.cobblemoneconomy.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.TestHost;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Announcements rotate on their interval; the welcome lines on join and the first-join announcement. */
class AnnouncementWelcomeTest {

    @Test
    void announcementsRotateWithClickAndHover() {
        TestHost.run("join Listener");
        // With a one-minute interval, 3600 ticks is three minutes at 20 ticks per second, enough
        // for at least three announcements; subList(0, 3) checks the first three in rotation
        // order.
        CobblemonEconomy.config().announcementIntervalMinutes = 1;
        List<String> shown = TestHost.run("tick 3600").stream().filter(l -> l.contains("✦§8]")).toList();
        assertEquals(List.of("[broadcast] §8[§6✦§8] §6Vote for Example Realm §7and earn a §eVote Crate Key§7! §8» §eClick here"
                        + "<run_command /vote><hover Click to run /vote>",
                "[broadcast] §8[§d✦§8] §dSupport the server §7and unlock ranks, crates and perks. §8» §dClick here"
                        + "<open_url https://store.example/><hover Click to open https://store.example/>",
                "[broadcast] §8[§b✦§8] §bLost or confused? §7The Trainer's Handbook explains everything. §8» §bClick here"
                        + "<run_command /guide><hover Click to run /guide>"), shown.subList(0, 3));
    }

    @Test
    void welcomeLinesAfterTheDelayAndFirstJoinAnnouncement() {
        // Join plus 29 ticks must show no welcome. The single tick at the next run makes 30, which
        // pins the delay to exactly 30 ticks.
        assertFalse(TestHost.run("join Newbie", "tick 29").stream().anyMatch(l -> l.contains("WELCOME")));
        List<String> first = TestHost.run("tick");
        assertTrue(first.contains("[Newbie]   §6§lWELCOME TO EXAMPLE REALM"), first.toString());
        assertTrue(first.contains("[Newbie]   §7Great to have you, §fNewbie§7!"), first.toString());
        assertTrue(first.contains("[broadcast] §8§m                                                        \n  §6§l✦ A NEW TRAINER HAS ARRIVED ✦\n"
                + "  §fNewbie §7is starting their journey. §eSay hi!\n§8§m                                                        "), first.toString());
        assertTrue(first.contains("[Newbie title] §6§lWELCOME") && first.contains("[Newbie subtitle] §fNewbie §7joined for the first time"));
        // Leaving and rejoining restarts the 30-tick delay. The returning player gets the
        // welcome-back line and no first-join broadcast or greeting, so first-join state outlives
        // a leave.
        List<String> again = TestHost.run("leave Newbie", "join Newbie", "tick 30");
        assertTrue(again.stream().anyMatch(l -> l.startsWith("[Newbie]   §7Welcome back, §fNewbie§7!")), again.toString());
        assertFalse(again.stream().anyMatch(l -> l.contains("NEW TRAINER") || l.contains("Great to have you")), again.toString());
    }
}
