/*
 * Checks rank lookups on a real player object, using the host's group command and
 * LuckPermsStandIn, which grants a node directly. It also checks how the rank placeholder and the
 * daycare's permission node respond.
 */
package com.dravorix.cobblemoneconomy.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.TestHost;
import com.dravorix.cobblemoneconomy.economy.BiweeklyRewardManager;

import java.util.List;

import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.LuckPermsStandIn;

/** Groups, the highest rank, permission nodes and the prefix, looked up through the LuckPerms API. */
class LuckPermsRankTest {

    @Test
    void groupsHighestRankPermissionAndPrefix() {
        // Member is put in soulsilver and in ruby, the latter with the prefix &c[Ruby]. Nobody
        // gets no group.
        TestHost.run("join Member", "group Member soulsilver", "group Member ruby &c[Ruby]", "join Nobody");
        class_3222 p = Host.server.method_3760().method_14566("Member");
        // True when any listed group matches one of the player's groups.
        assertTrue(LuckPermsRank.inAnyGroup(p, List.of("emerald", "ruby")));
        assertFalse(LuckPermsRank.inAnyGroup(p, List.of("emerald")));
        // Ruby is returned over soulsilver, so ruby ranks higher in the high-to-low list.
        assertEquals("ruby", LuckPermsRank.highestRankGroup(p, BiweeklyRewardManager.RANKS_HIGH_TO_LOW));
        // The rank placeholder gives the prefix of the player's group, and an empty result for a
        // player with no group.
        assertEquals(List.of("[placeholder] &c[Ruby]", "[placeholder] "),
                TestHost.run("placeholder Member conquestadditions:rank", "placeholder Nobody conquestadditions:rank"));

        // the daycare's permission node lets a player open it away from its location
        CobblemonEconomy.config().daycareLocationDimension = "minecraft:the_nether";
        // With the daycare placed in the nether and Member elsewhere, he is told that ranked
        // trainers can open it from anywhere.
        assertTrue(TestHost.run("Member /daycare").contains("[Member] Ranked trainers can open it from anywhere."));
        // Granting the node directly makes that message go away.
        LuckPermsStandIn.grant(p.method_5667(), CobblemonEconomy.config().daycarePermission);
        assertTrue(TestHost.run("Member /daycare").stream().noneMatch(l -> l.contains("Ranked trainers")));
    }
}
