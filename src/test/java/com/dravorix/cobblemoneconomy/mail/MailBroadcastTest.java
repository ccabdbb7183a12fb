/*
 * Checks /mail send * with a preset. An unknown preset is refused, and a non-op's * target fails
 * to parse. A known preset reaches every online player and stays for those who come back later.
 * Ann's claim empties only her own copy, and Ben, on rejoining, is told of one waiting package and
 * finds it in his menu.
 */
package com.dravorix.cobblemoneconomy.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.TestHost;

import java.util.List;

import org.junit.jupiter.api.Test;

/** {@code /mail send * <preset>} reaches every player once (its own host: the broadcast stays for later players). */
class MailBroadcastTest {

    @Test
    void broadcastIsClaimedOncePerPlayerAndSendNeedsAKnownPreset() {
        TestHost.run("join Ann", "join Ben", "join Boss op");
        assertEquals(List.of("[Boss] Unknown or empty preset: nope"), TestHost.run("Boss /mail send * nope"));
        // Ann is not an op, so her command stops at an argument error before any preset is looked
        // at.
        assertTrue(TestHost.run("Ann /mail send * starter_kit").get(0).startsWith("[Ann] Incorrect argument for command"));
        List<String> sent = TestHost.run("Boss /mail send * biweekly_ruby");
        assertTrue(sent.contains("[Ann] ✉ A package arrived in your mailbox! Use /mail.") && sent.contains("[Boss] Sent preset biweekly_ruby to everyone."));
        // Opening the mailbox, taking slot 0 and closing claims Ann's copy of the broadcast.
        TestHost.run("Ann /mail", "Ann slot 0", "Ann close");
        assertEquals(List.of("[Ann] Your mailbox is empty."), TestHost.run("Ann /mail"));
        // Ben's copy is still waiting after Ann claimed hers, so each player claims separately.
        assertTrue(TestHost.run("leave Ben", "join Ben").contains("[Ben] ✉ You have 1 package waiting! Use /mail to open your mailbox."));
        TestHost.run("Ben /mail");
        assertEquals(List.of("[menu] Mailbox (6 rows)", "[menu] 0: conquestadditions:package x1 \"Ruby Bi-Weekly Reward\" | Right-click to unwrap"
                + " | Contains: |  • 1x Ruby Key |  • 3x Shiny Charm |  • 20x Rare Candy"), TestHost.run("Ben menu"));
    }
}
