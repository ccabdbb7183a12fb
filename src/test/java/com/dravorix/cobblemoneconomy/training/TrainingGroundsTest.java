/*
 * Checks Training Grounds limits as they are applied when an NPC battle is won through the test
 * host. EV dojo trainers share one daily count of 20 sessions. Gauntlet trials unlock in order,
 * can each be fought once a day and pay PokeCoins. An op's /training reset clears the day's
 * progress, and the second test shows it keeps trials already unlocked.
 */
package com.dravorix.cobblemoneconomy.training;

import static com.dravorix.cobblemoneconomy.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The EV dojo's daily cap and the gauntlet's trial order, checked at battle start; /training, /training reset. */
class TrainingGroundsTest {

    @Test
    void evDojoCountsSessionsUpToTheDailyCapUntilReset() {
        run("join Max", "join Ops op");
        // Different dojo NPCs, speed here and hp below, draw on the same daily count: 1 used, 19
        // left.
        assertEquals(List.of("[Max] Training session started — 19 left today."), run("win Max npc conquest_ev_speed"));
        // 19 more sessions bring the day to 20 used.
        for (int i = 0; i < 19; i++) run("win Max npc conquest_ev_hp");
        // The 21st session is refused with a single line.
        List<String> refused = run("win Max npc conquest_ev_hp");
        assertEquals(1, refused.size());
        assertTrue(refused.get(0).startsWith("[Max] You've used all 20 of today's training sessions. Resets in "), refused.toString());
        assertTrue(run("Max /training").contains("[Max] EV Dojo: 0/20 sessions left today"));
        assertEquals(List.of("[Ops] Reset today's Training Grounds progress for Max."), run("Ops /training reset Max"));
        // After the reset the count starts again: one used, 19 left.
        assertEquals(List.of("[Max] Training session started — 19 left today."), run("win Max npc conquest_ev_hp"));
    }

    @Test
    void gauntletTrialsOpenInOrderOncePerDayAndPay() {
        run("join Ned", "join Ops2 op", "console /eco set Ned pokecoins 0");
        assertEquals(List.of("[Ned] You need to beat Trial 1 before Trial 2."), run("win Ned npc conquest_gauntlet_t2"));
        // Trial 8 is called the final trial and asks for Trial 7.
        assertEquals(List.of("[Ned] You need to beat Trial 7 before the final trial."), run("win Ned npc conquest_gauntlet_t8"));
        List<String> won = run("win Ned npc conquest_gauntlet_t1");
        assertTrue(won.containsAll(List.of("[Ned] Trial 1 cleared! +75 PokeCoins", "[Ned] Trial 2 is now unlocked — for good.")), won.toString());
        // The same trial twice in a day is refused.
        assertTrue(run("win Ned npc conquest_gauntlet_t1").get(0).startsWith("[Ned] You've already taken on Trial 1 today. Resets in "));
        List<String> status = run("Ned /training");
        assertTrue(status.containsAll(List.of("[Ned] Gauntlet: Trials 1-2 unlocked of 8", "[Ned]   Available today: 2",
                "[Ned]   Beat Trial 2 to unlock Trial 3 permanently.")), status.toString());
        // 75 coins on a balance set to 0.
        assertEquals(List.of("[Ned] PokeCoins: 75  |  PokeGems: 0"), run("Ned /balance"));

        run("Ops2 /training reset Ned");
        won = run("win Ned npc conquest_gauntlet_t1");
        // Trial 1 can be fought again after the reset and pays, but no unlock line follows because
        // Trial 2 stayed unlocked. 75 + 75 = 150.
        assertTrue(won.contains("[Ned] Trial 1 cleared! +75 PokeCoins") && !String.join("\n", won).contains("unlocked"), won.toString());
        assertEquals(List.of("[Ned] PokeCoins: 150  |  PokeGems: 0"), run("Ned /balance"));
    }
}
