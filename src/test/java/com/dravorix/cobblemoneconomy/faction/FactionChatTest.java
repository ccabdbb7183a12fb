/*
 * Checks faction chat by joining four players, pledging three of them to two factions, and
 * comparing which players each chat line reaches.
 */
package com.dravorix.cobblemoneconomy.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravorix.cobblemoneconomy.TestHost;

import java.util.List;

import org.junit.jupiter.api.Test;

/** /fc toggles faction-only chat, /fc and /factionchat send one line, and nobody else online is said. */
class FactionChatTest {

    @Test
    void toggledChatReachesOnlyOnlineMembers() {
        TestHost.run("join Gia", "join Hal", "join Ivy", "join Jon");
        for (String[] p : new String[][] {{"Gia", "glacier"}, {"Hal", "glacier"}, {"Ivy", "inferno"}}) {
            // Completing the initiation quest from the console comes before the pledge, so the
            // join that follows is accepted.
            TestHost.run("console /faction quest complete " + p[0] + " initiation_" + p[1], p[0] + " /faction join " + p[1]);
        }
        assertEquals(List.of("[Gia] Everything you type now goes to Team Glacier only. /fc again to go back."), TestHost.run("Gia /fc"));
        // Once toggled, plain chat goes only to online Glacier members. Gia and Hal get the line;
        // Ivy and Jon do not.
        assertEquals(List.of("[Gia] [Glacier] Gia: hi team", "[Hal] [Glacier] Gia: hi team"), TestHost.run("Gia say hi team"));
        // Jon has no faction, so his chat stays public.
        assertEquals(List.of("[broadcast] <Jon> hello all"), TestHost.run("Jon say hello all"));
        // A line after /factionchat is sent once, without changing anyone's toggle.
        assertEquals(List.of("[Gia] [Glacier] Hal: via alias", "[Hal] [Glacier] Hal: via alias"),
                TestHost.run("Hal /factionchat via alias"));
        // Ivy is the only Inferno member online, so she sees her own line followed by a notice.
        assertEquals(List.of("[Ivy] [Inferno] Ivy: anyone?", "[Ivy] Nobody else from Team Inferno is online right now."),
                TestHost.run("Ivy /fc anyone?"));
        assertEquals(List.of("[Jon] Pledge to a faction first — /faction join."), TestHost.run("Jon /fc"));

        // A second /fc switches Gia back to public chat.
        assertEquals(List.of("[Gia] Back to public chat."), TestHost.run("Gia /fc"));
        assertEquals(List.of("[broadcast] <Gia> public again"), TestHost.run("Gia say public again"));
        // A toggle ends with the session.
        TestHost.run("Gia /fc", "leave Gia", "join Gia");
        // The toggle was on when Gia left, yet after she rejoins her chat is public.
        assertEquals(List.of("[broadcast] <Gia> back"), TestHost.run("Gia say back"));
    }
}
