/*
 * Sets balances with /eco from the console. It then checks that /pay moves PokeCoins and messages
 * both sides, and that short funds, paying oneself, non-numbers and unknown players are refused
 * with no coins moved.
 */
package com.dravorix.cobblemoneconomy.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.TestHost;

import java.util.List;

import org.junit.jupiter.api.Test;

/** /pay moves PokeCoins between players and tells both. */
class PayCommandTest {

    @Test
    void payTransfersAndTellsBoth() {
        TestHost.run("join Payer", "join Payee", "console /eco set Payer pokecoins 500", "console /eco set Payee pokecoins 0");
        // One command produces a line for each player, with the sender's line first.
        assertEquals(List.of("[Payer] Sent 120 PokeCoins to Payee.", "[Payee] Payer sent you 120 PokeCoins."),
                TestHost.run("Payer /pay Payee 120"));
        // 500 − 120 = 380 for the payer; the payee goes from 0 to 120.
        assertEquals(List.of("[Payer] PokeCoins: 380  |  PokeGems: 0"), TestHost.run("Payer /balance"));
        assertEquals(List.of("[Payee] PokeCoins: 120  |  PokeGems: 0"), TestHost.run("Payee /balance"));
    }

    @Test
    void refusesShortFundsSelfAndNonNumbers() {
        TestHost.run("join Poor", "join Rich", "console /eco set Poor pokecoins 10");
        // 11 is one more than the 10 held, and the refusal quotes the amount asked for.
        assertEquals(List.of("[Poor] You don't have 11 PokeCoins."), TestHost.run("Poor /pay Rich 11"));
        assertEquals(List.of("[Poor] You can't pay yourself."), TestHost.run("Poor /pay Poor 1"));
        // "ten" fails the long argument parse, and "Nobody" fails the player lookup before any
        // payment logic runs.
        assertTrue(TestHost.run("Poor /pay Rich ten").get(0).startsWith("[Poor] Expected long"));
        assertTrue(TestHost.run("Poor /pay Nobody 1").get(0).startsWith("[Poor] No player was found"));
        // None of the refused payments moved any coins.
        assertEquals(List.of("[Poor] PokeCoins: 10  |  PokeGems: 0"), TestHost.run("Poor /balance"));
    }
}
