/*
 * Checks battle protection by hurting players before and during a battle and listing the mobs near
 * them. Health starts at 20, so 4 damage leaves 16 and 3 leaves 17. Once Fighter is in a wild
 * battle, hits on him are cancelled while Bystander still takes damage. After a few ticks the
 * zombie near Fighter has dropped its target.
 */
package com.dravorix.cobblemoneconomy.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravorix.cobblemoneconomy.TestHost;

import java.util.List;

import org.junit.jupiter.api.Test;

/** A player in battle takes no damage, and mobs targeting them drop their target. */
class BattleProtectionTest {

    @Test
    void battlingPlayerTakesNoDamageAndMobsDropThem() {
        TestHost.run("join Fighter", "join Bystander");
        assertEquals(List.of("[world] Fighter health 16.0"), TestHost.run("hurt Fighter 4"));
        TestHost.run("battle Fighter wild eevee", "mob Fighter zombie", "mob Bystander zombie");
        // Only the first blocked hit carries the action-bar note; the next blocked hit below is
        // silent.
        assertEquals(List.of("[Fighter actionbar] You're protected while battling.", "[world] Fighter health 16.0"), TestHost.run("hurt Fighter 4"));
        assertEquals(List.of("[world] Fighter health 16.0"), TestHost.run("hurt Fighter 4"));
        assertEquals(List.of("[world] Bystander health 17.0"), TestHost.run("hurt Bystander 3"));
        TestHost.run("tick 20");
        // Both zombies stand on the same spot; only the one aimed at Bystander still has a target
        // after the 20 ticks.
        assertEquals(List.of("[world] zombie at 1, 64, 0", "[world] zombie at 1, 64, 0 targeting Bystander"), TestHost.run("entities Fighter"));
        // far below the world's bottom the damage goes through
        assertEquals(List.of("[world] Fighter health 14.0"), TestHost.run("tp Fighter 0 -90 0", "hurt Fighter 2"));
    }
}
