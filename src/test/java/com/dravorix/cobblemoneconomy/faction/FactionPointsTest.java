/*
 * Tests how faction points are earned by rewriting the faction config on disk and reloading it
 * partway through the test. Lowering the gate and the cap lets a handful of wins show both the
 * size scaling and the trimming.
 */
package com.dravorix.cobblemoneconomy.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.TestHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;

/** Faction points from battles and captures, behind the playtime gate, scaled by size, trimmed to the daily cap. */
class FactionPointsTest {

    @Test
    void battlesAndCatchesScoreScaledAndCapped() throws Exception {
        TestHost.run("join Ann", "join Amy", "join Ben");
        for (String[] p : new String[][] {{"Ann", "glacier"}, {"Amy", "glacier"}, {"Ben", "inferno"}}) {
            TestHost.run("console /faction quest complete " + p[0] + " initiation_" + p[1], p[0] + " /faction join " + p[1]);
        }
        // Five minutes online have not passed yet: nothing counts.
        TestHost.run("catch Ann psyduck");
        // The catch scored nothing because the playtime gate still stands at 5 minutes.
        assertTrue(TestHost.run("Ann /faction").contains("[Ann]  This week: 0 points"));

        // This is the config file the booted host keeps under its config directory.
        Path file = FabricLoader.getInstance().getConfigDir().resolve("conquestadditions/factions.json");
        // Each replace matches only the exact default text. If the file were written differently
        // it would stay unchanged, and the sums below would fail.
        Files.writeString(file, Files.readString(file).replace("\"playtimeGateMinutes\": 5", "\"playtimeGateMinutes\": 0")
                .replace("\"dailyPointCapPerPlayer\": 600", "\"dailyPointCapPerPlayer\": 36"));
        // The edited values take effect only after this reload.
        TestHost.run("console /faction reload");
        // Glacier has 2 of 3 members (x0.75), Inferno 1 (x1.00).
        TestHost.run("win Ben npc trainer", "win Ann pvp Ben", "win Ann pvp Ben", "catch Ann psyduck");
        // At x0.75 a trainer win scores 2 for Ann, where Ben's at x1.00 scored 3: 3 x 0.75 = 2.25
        // becomes 2.
        TestHost.run("win Ann npc trainer", "win Ann npc trainer", "win Ann npc trainer", "win Ann npc trainer");
        // 30 (pvp, the same opponent once a day) + 1 (catch) + 2 + 2 + 2 trimmed to 1 + 0 (trainers) = the cap.
        assertTrue(TestHost.run("Ann /faction").contains("[Ann]  This week: 36 points"));
        // The standings show each team's total, each scoring member and the size multiplier. Amy
        // scored nothing and is not listed. Tempest has no members and shows x1.50.
        assertEquals(List.of("[Ben] This week's standings", "[Ben]  1. Team Glacier — 36 points (x0.75)", "[Ben]     1. Ann — 36",
                "[Ben]  2. Team Inferno — 3 points (x1.00)", "[Ben]     1. Ben — 3", "[Ben]  3. Team Tempest — 0 points (x1.50)"),
                TestHost.run("Ben /faction top"));
    }
}
