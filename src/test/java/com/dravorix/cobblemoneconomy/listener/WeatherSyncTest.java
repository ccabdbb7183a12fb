/*
 * Checks weather syncing by keeping only the game-state lines sent to players while overworld
 * weather is changed. Miner, in the nether, gets the rain start or stop and both levels on the
 * first sync, and again after each change. Farmer, in the overworld, gets none of these lines, and
 * nothing repeats while the weather is unchanged.
 */
package com.dravorix.cobblemoneconomy.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravorix.cobblemoneconomy.TestHost;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Rain and thunder in the overworld are sent to players in other dimensions, once per change. */
class WeatherSyncTest {

    private static List<String> weather(String... lines) {
        return TestHost.run(lines).stream().filter(l -> l.contains(" game state] ")).toList();
    }

    @Test
    void overworldWeatherReachesOtherDimensions() {
        TestHost.run("join Miner", "join Farmer", "tp Miner 0 64 0 the_nether");
        // The first sync after Miner leaves the overworld sends the full clear state.
        assertEquals(List.of("[Miner game state] rain stopped 0.0", "[Miner game state] rain level 0.0", "[Miner game state] thunder level 0.0"),
                weather("tick 10"));
        assertEquals(List.of("[Miner game state] rain started 0.0", "[Miner game state] rain level 1.0", "[Miner game state] thunder level 1.0"),
                weather("weather thunder", "tick 10"));
        assertEquals(List.of(), weather("tick 10"));
        // Going from thunder to rain keeps rain on, so only the drop in thunder level is sent.
        assertEquals(List.of("[Miner game state] thunder level 0.0"), weather("weather rain", "tick 10"));
        // Once Miner is back in the overworld, clearing the weather sends no synced lines.
        assertEquals(List.of(), weather("tp Miner 0 64 0 overworld", "weather clear", "tick 10"));
    }
}
