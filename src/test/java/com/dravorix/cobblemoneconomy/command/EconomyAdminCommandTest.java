/*
 * Runs /eco set, give and take on PokeGems as an op. It then checks that non-ops, unknown
 * currencies and negative amounts are refused and that the target's balance is left untouched.
 */
package com.dravorix.cobblemoneconomy.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.TestHost;

import java.util.List;

import org.junit.jupiter.api.Test;

/** /eco set|give|take for operators. */
class EconomyAdminCommandTest {

    @Test
    void setGiveTake() {
        TestHost.run("join Admin op", "join Target");
        assertEquals(List.of("[Admin] Set Target's PokeGems — now 40."), TestHost.run("Admin /eco set Target pokegems 40"));
        // give adds to the value just set: 40 + 5 = 45.
        assertEquals(List.of("[Admin] Gave 5 to Target's PokeGems — now 45."), TestHost.run("Admin /eco give Target pokegems 5"));
        // take stops at zero
        assertEquals(List.of("[Admin] Took 100 from Target's PokeGems — now 0."), TestHost.run("Admin /eco take Target pokegems 100"));
    }

    @Test
    void refusesNonOpsUnknownCurrencyAndNegativeAmounts() {
        TestHost.run("join Boss op", "join Pleb");
        // /eco is not available to non-ops, so the whole command is reported as unknown.
        assertTrue(TestHost.run("Pleb /eco give Pleb pokecoins 5").get(0).startsWith("[Pleb] Unknown or incomplete command"));
        assertTrue(TestHost.run("Boss /eco give Pleb dollars 5").get(0).contains("Try: pokecoins, pokegems, crests."));
        // The amount argument has a minimum of 0, so the parser rejects -5 before the command body
        // runs.
        assertTrue(TestHost.run("Boss /eco set Pleb pokecoins -5").get(0).startsWith("[Boss] Long must not be less than 0"));
        // Pleb still has the 50 PokeCoins it joined with; none of the refused commands changed it.
        assertEquals(List.of("[Pleb] PokeCoins: 50  |  PokeGems: 0"), TestHost.run("Pleb /balance"));
    }
}
