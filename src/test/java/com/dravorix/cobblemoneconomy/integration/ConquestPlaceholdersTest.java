/*
 * Checks the placeholders registered under the conquestadditions namespace. It asks the host to
 * print each one for a player, and once calls Placeholder API directly to read the style of the
 * returned text.
 */
package com.dravorix.cobblemoneconomy.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravorix.cobblemoneconomy.TestHost;

import eu.pb4.placeholders.api.Placeholders;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_2583;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Each conquestadditions placeholder answers for a player when another mod asks Placeholder API. */
class ConquestPlaceholdersTest {

    @Test
    void eachPlaceholderAnswersForThePlayer() {
        // 73200 ticks at 20 a second are 3660 seconds, which show as 1h 1m.
        TestHost.run("join Shown", "tick 73200", "console /eco set Shown pokecoins 1234567", "console /eco set Shown pokegems 42",
                "group Shown emerald &a[Emerald]", "console /title grant Shown veteran", "Shown /title set veteran", "Shown /afk");
        // An id that is not registered resolves to an invalid text instead of failing. afk gives a
        // colour-coded prefix with a trailing space.
        assertEquals(List.of("1,234,567", "42", "1h 1m", "Spawn", "[Veteran]", "Shown", "&a[Emerald]", "§7[AFK] ",
                "invalid: unknown placeholder"), resolve("Shown", "coins", "gems", "playtime", "realm", "title", "coloredname", "rank", "afk", "nope"));
        // After teleporting to the nether, realm shows the dimension path with its first letter
        // capitalised.
        TestHost.run("tp Shown 0 64 0 minecraft:the_nether");
        assertEquals(List.of("The_nether"), resolve("Shown", "realm"));
    }

    @Test
    void colourTitleColoursTheNameWhichSuggestsAMessage() {
        TestHost.run("join Golden", "console /title grant Golden champion", "Golden /title set champion");
        // With the champion title active, the title placeholder is empty and coloredname is plain
        // text; the title shows up instead as the name's colour.
        assertEquals(List.of("", "Golden"), resolve("Golden", "title", "coloredname"));
        class_2583 style = Placeholders.evaluate("conquestadditions:coloredname",
                Host.server.method_3760().method_14566("Golden")).text().method_10866();
        // The champion title gives the name a gold colour.
        assertEquals("gold", style.color.name);
        // Clicking the name suggests a /msg to that player.
        assertEquals("/msg Golden ", style.clickEvent.value());
    }

    /** Resolves each conquestadditions placeholder for the player, as the host prints them. */
    private static List<String> resolve(String name, String... ids) {
        // Each id becomes one placeholder command. The host prefixes every printed result with
        // [placeholder], which is cut off, so only the values come back, in id order.
        return TestHost.run(Stream.of(ids).map(id -> "placeholder " + name + " conquestadditions:" + id)
                .toArray(String[]::new)).stream().map(l -> l.substring("[placeholder] ".length())).toList();
    }
}
