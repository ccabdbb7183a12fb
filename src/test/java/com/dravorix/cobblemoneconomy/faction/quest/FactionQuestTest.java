/*
 * Walks a new player through the Glacier initiation trial by repeating capture, tick and battle
 * commands and collecting the printed lines. repeat gathers the output of many runs of one
 * command, so the test can find the run where a step completes.
 */
package com.dravorix.cobblemoneconomy.faction.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.TestHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Catches, typed catches, time online and battles walk the Glacier trial to its end, with rewards and the broadcast. */
class FactionQuestTest {

    /**
     * Runs the line n times and returns all output in order. An n of 0 returns an empty list.
     */
    private static List<String> repeat(int n, String line) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) out.addAll(TestHost.run(line));
        return out;
    }

    @Test
    void theTrialCompletesStepByStepAndOpensTheDoor() {
        TestHost.run("join Kai");
        // Thirty catches are sent, but only the part from Cold Open to the end is compared, so any
        // lines before it are ignored.
        List<String> out = repeat(30, "catch Kai psyduck");
        // An unpledged player walks every trial: the first step of each completes.
        assertEquals(List.of("[Kai] ✔ Cold Open", "[Kai]   +5 Crests", "[Kai] ✔ First Spark", "[Kai]   +5 Crests", "[Kai] ✔ First Gust",
                "[Kai]   +5 Crests"), out.subList(out.indexOf("[Kai] ✔ Cold Open"), out.size()));
        // Psyduck is not Ice: only Lapras counts for the typed step.
        repeat(15, "catch Kai psyduck");
        // After 15 more Psyduck catches, the typed step still reads 0/15.
        assertTrue(TestHost.run("console /faction quest status Kai initiation_glacier").contains("[console]   Frozen Study  0/15"));
        // Fifteen Lapras catches fill the 15 the typed step needs.
        out = repeat(15, "catch Kai lapras");
        assertTrue(out.containsAll(List.of("[Kai] ✔ Frozen Study", "[Kai]   +10 Crests")), out.toString());
        // 288000 ticks of time online complete the time step; at 20 ticks a second that is 4
        // hours.
        out = TestHost.run("tick 288000");
        assertTrue(out.containsAll(List.of("[Kai] ✔ The Long Watch", "[Kai]   +10 Crests")), out.toString());
        // 59 wins do not finish the battle step; the next single win does.
        out = repeat(59, "win Kai npc trainer");
        assertTrue(out.stream().noneMatch(l -> l.contains("Hold the Line")), out.toString());
        out = TestHost.run("win Kai npc trainer");
        // The last step also completes the whole trial and broadcasts it.
        assertTrue(out.containsAll(List.of("[Kai] ✔ Hold the Line", "[Kai]   +15 Crests", "[Kai] ★ The Glacier Trial complete!",
                "[broadcast] Kai has earned their place with Team Glacier!")), out.toString());
        // Later wins print nothing about Glacier, so completion happens only once.
        assertTrue(repeat(3, "win Kai npc trainer").stream().noneMatch(l -> l.contains("Glacier")));
        // With the trial done, the pledge is accepted.
        assertTrue(TestHost.run("Kai /faction join glacier").contains("[Kai] Welcome to Team Glacier. Calm, witty, well thought out."));
        // 5, 10, 10 and 15 from the Glacier steps, plus 5 each from the first steps of the other
        // two trials, make 50 Crests.
        assertTrue(TestHost.run("Kai /faction").contains("[Kai]  Crests: 50"));
    }
}
