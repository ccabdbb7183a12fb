/*
 * Boots the host and compares the names of the root command nodes with the expected set. A second
 * test checks that a malformed argument yields exactly one parse message and no exception text.
 */
package com.dravorix.cobblemoneconomy.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dravorix.cobblemoneconomy.TestHost;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import standin.Host;

/** Every command onInitialize registers is in the dispatcher, and bad input gives a readable line. */
class CommandRegistrationTest {

    @Test
    void everyCommandIsRegistered() {
        TestHost.boot();
        Set<String> names = new TreeSet<>();
        // Collects every literal directly under the dispatcher root; the TreeSet sorts them, so a
        // failed comparison shows an ordered diff.
        Host.server.method_3734().method_9235().getRoot().getChildren().forEach(n -> names.add(n.getName()));
        names.removeAll(Set.of("execute", "tp", "give")); // vanilla's, held by the host
        // Short names such as fc, fshop and gemshop are their own root nodes, so each must be
        // listed here as well.
        assertEquals(new TreeSet<>(List.of("afk", "auction", "badge", "badges", "balance", "baltop", "bingo", "claims",
                "coins", "conquesthelp", "daycare", "discord", "eco", "elitechallenge", "faction", "factionchat",
                "factionshop", "fc", "fshop", "gems", "gemshop", "guide", "gymchallenge", "gymnpc", "gymtrainer",
                "leaderboard", "mail", "pay", "quests", "raid", "resets", "safari", "servertime", "shinyboost", "shop",
                "skindex", "spawnprotect", "tablet", "title", "training", "vote", "voteclaim", "warp")), names);
    }

    @Test
    void badArgumentGivesOneReadableLine() {
        List<String> out = TestHost.run("join Typo", "Typo /baltop lots");
        // "lots" is not an integer, so /baltop's argument fails to parse; exactly one line may
        // start with that error.
        assertEquals(1, out.stream().filter(l -> l.startsWith("[Typo] Expected integer")).count(), out.toString());
        // Any line containing "Exception" would mean exception text reached the player instead of
        // the parse message.
        assertFalse(out.stream().anyMatch(l -> l.contains("Exception")), out.toString());
    }
}
