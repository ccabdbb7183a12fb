/*
 * Drives /claims through TestHost text commands. Bonus claim tiles are added per source through
 * the economy and a rank group is applied. The test then checks the printed breakdown and the
 * bonus that reaches Open Parties and Claims. An op reset then zeroes both. A second test checks
 * who may use which branch of the command.
 */
package com.dravorix.cobblemoneconomy.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.TestHost;
import com.dravorix.cobblemoneconomy.economy.ClaimTileManager;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import xaero.pac.common.server.api.OpenPACServerAPI;

/** /claims shows where the allowance comes from; op /claims reset clears the bonus, in Open Parties and Claims too. */
class ClaimsCommandTest {

    @Test
    void showsEachSourceAndResetClearsTheBonus() {
        TestHost.run("join Admin op");
        // The id is built the way offline-mode Minecraft derives player UUIDs, so tiles added
        // before "join Landed" go to the same account the joined player gets.
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Landed".getBytes(StandardCharsets.UTF_8));
        CobblemonEconomy.economy().addClaimTiles(id, ClaimTileManager.SOURCE_PURCHASED, 2);
        CobblemonEconomy.economy().addClaimTiles(id, ClaimTileManager.SOURCE_PLAYTIME, 3);
        CobblemonEconomy.economy().addClaimTiles(id, ClaimTileManager.SOURCE_MILESTONE, 1);
        // The group change is followed by a leave and rejoin before anything is checked; "claimed
        // Landed 4" only shows up as the "Claimed now" line.
        TestHost.run("join Landed", "group Landed sapphire", "leave Landed", "join Landed", "claimed Landed 4");
        // 18 = purchased 2 + playtime 3 + milestones 1 + rank 12; the 6 base chunks are not part
        // of the bonus.
        assertEquals(18, OpenPACServerAPI.bonusChunkClaims(id));
        // Maximum is base plus bonus: 6 + 18 = 24.
        assertEquals(List.of("[Landed] Your land claims", "[Landed]  Base: 6", "[Landed]  Purchased: 2", "[Landed]  Playtime: 3/3",
                "[Landed]  Milestones: 1", "[Landed]  Rank: 12", "[Landed]  Bonus total: 18", "[Landed]  Maximum: 24",
                "[Landed]  Claimed now: 4"), TestHost.run("Landed /claims"));

        assertEquals(List.of("[Landed] Your bonus land claims were reset. You can claim 6 chunks (base).",
                "[Admin] Reset Landed's bonus claim chunks. They can claim 6 chunks."), TestHost.run("Admin /claims reset Landed"));
        // Reset drops the bonus to 0 in the claims API too, so the maximum falls back to the base
        // 6.
        assertEquals(0, OpenPACServerAPI.bonusChunkClaims(id));
        assertTrue(TestHost.run("Landed /claims").contains("[Landed]  Maximum: 6"));
    }

    @Test
    void resetIsForOpsAndShowingForPlayers() {
        TestHost.run("join Plain");
        // Reset is limited to ops, so a plain player's command fails to parse as an incorrect
        // argument rather than getting a permission message.
        assertTrue(TestHost.run("Plain /claims reset Plain").get(0).startsWith("[Plain] Incorrect argument for command"));
        assertEquals(List.of("[console] Only players can use /claims."), TestHost.run("console /claims"));
    }
}
