/*
 * Tests a timed multiplier on the shiny chance by sending command lines through TestHost.run and
 * checking the printed output. Each test first calls runOut to make any leftover boost expire.
 * runOut writes a past time into the manager's static expiry field and then ticks, so no test
 * depends on a boost that an earlier test left active.
 */
package com.dravorix.cobblemoneconomy.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.TestHost;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.Test;

/** /shinyboost, the boost's effect on Cobblemon's shiny chance, shiny charms and the expiry. */
class ShinyBoostTest {

    /** Moves the boost's end into the past, as if its time had run out; returns what the next tick printed. */
    private static List<String> runOut() throws Exception {
        // Reflection reaches the private field. setLong accepts a null target only because the
        // field is static.
        Field end = ShinyBoostManager.class.getDeclaredField("expiryEpochMs");
        end.setAccessible(true);
        // One millisecond before now is enough for the next tick to see the boost as over.
        end.setLong(null, System.currentTimeMillis() - 1);
        return TestHost.run("tick");
    }

    @Test
    void startChangesTheShinyChanceUntilItExpires() throws Exception {
        // Clears any boost an earlier test left behind. The output is ignored because there may
        // have been nothing active to end.
        runOut();
        TestHost.run("join BoostOp op", "join Hunter");
        assertEquals(List.of("[Hunter] No Shiny Boost is active right now."), TestHost.run("Hunter /shinyboost"));
        // With no boost, the base odds are 1 in 8192.
        assertEquals(List.of("[world] shiny chance for Hunter: 1 in 8192"), TestHost.run("shinychance Hunter"));
        // Hunter joined without op, so the command refuses him before any boost starts.
        assertTrue(TestHost.run("Hunter /shinyboost start 4 10").get(0).startsWith("[Hunter] Incorrect argument"));
        List<String> start = TestHost.run("BoostOp /shinyboost start 4 10");
        assertTrue(start.get(0).startsWith("[broadcast] ✦ BoostOp activated a 4x Shiny Boost! Active for "), start.toString());
        // The 4x boost divides the odds: 8192 / 4 = 2048.
        assertEquals(List.of("[world] shiny chance for Hunter: 1 in 2048"), TestHost.run("shinychance Hunter"));
        // The 10 from the start command shows up as minutes. A moment has passed, so the remaining
        // time prints as 9m and some seconds.
        assertTrue(TestHost.run("Hunter /shinyboost").get(0).startsWith("[Hunter] ✦ Shiny Boost active: 4x for 9m "));
        // The end is broadcast once. The plain tick after it prints nothing, so the message is not
        // repeated.
        assertEquals(List.of("[broadcast] ✦ The Shiny Boost has ended."), runOut());
        assertEquals(List.of(), TestHost.run("tick"));
        assertEquals(List.of("[world] shiny chance for Hunter: 1 in 8192"), TestHost.run("shinychance Hunter"));
    }

    @Test
    void charmsStartOrAddToTheBoostUpToTheCap() throws Exception {
        runOut();
        TestHost.run("join CharmOp op", "join Charmer");
        // Three charms are given, which limits how many uses below can succeed.
        assertEquals(List.of("[CharmOp] Gave 3x Shiny Charm to Charmer."), TestHost.run("CharmOp /shinyboost give Charmer 3"));
        // The next use consumes the charm held in hand.
        TestHost.run("hold Charmer conquestadditions:shiny_charm");
        // With no boost active, a charm starts one at 2x.
        assertTrue(TestHost.run("use Charmer").get(0).startsWith("[broadcast] ✦ Charmer activated a 2x Shiny Boost!"));
        TestHost.run("CharmOp /shinyboost start 7 5");
        // A charm used on top of the 7x boost shows 8x.
        assertTrue(TestHost.run("use Charmer").get(0).startsWith("[broadcast] ✦ Charmer activated a 8x Shiny Boost!"));
        // A second charm still shows 8x, so the multiplier stops at 8.
        assertTrue(TestHost.run("use Charmer").get(0).startsWith("[broadcast] ✦ Charmer activated a 8x Shiny Boost!"));
        // All three charms are spent, so the fourth use prints nothing at all.
        assertTrue(TestHost.run("use Charmer").isEmpty());
    }
}
