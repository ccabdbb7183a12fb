/*
 * Checks the balance commands' exact replies through the test host. It sets balances from the
 * console, reads them through each alias and as an operator looking at another player, and checks
 * the top list's order and limit. It also checks that non-operators cannot view other players'
 * balances and that the limit argument is capped.
 */
package com.dravorix.cobblemoneconomy.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.TestHost;

import java.util.List;

import org.junit.jupiter.api.Test;

/** /balance, /coins, /gems, /balance <player> (op), /baltop. */
class BalanceCommandTest {

    @Test
    void balancesAndTopList() {
        TestHost.run("join Ana op", "join Ben", "console /eco set Ana pokecoins 300", "console /eco set Ben pokecoins 120",
                "console /eco set Ben pokegems 7");
        assertEquals(List.of("[Ben] PokeCoins: 120  |  PokeGems: 7"), TestHost.run("Ben /balance"));
        assertEquals(List.of("[Ben] PokeCoins: 120  |  PokeGems: 7"), TestHost.run("Ben /coins"));
        assertEquals(List.of("[Ben] PokeCoins: 120  |  PokeGems: 7"), TestHost.run("Ben /gems"));
        assertEquals(List.of("[Ana] Ben -> PokeCoins: 120  |  PokeGems: 7"), TestHost.run("Ana /balance Ben"));
        List<String> top = TestHost.run("Ben /baltop");
        // The top list is one message with newline-separated rows, highest coins first.
        assertEquals("[Ben] Top PokeCoins balances:\n1. Ana - 300\n2. Ben - 120", top.get(0));
        assertEquals("[Ben] Top PokeCoins balances:\n1. Ana - 300", TestHost.run("Ben /baltop 1").get(0));
    }

    @Test
    void otherPlayersBalanceAndBadLimitAreRefused() {
        TestHost.run("join Cid", "join Dee");
        // Viewing another player's balance fails as a command parse error for a non-operator.
        assertTrue(TestHost.run("Cid /balance Dee").get(0).startsWith("[Cid] Incorrect argument for command"));
        // The limit is an integer argument with a maximum of 50.
        assertTrue(TestHost.run("Cid /baltop 51").get(0).startsWith("[Cid] Integer must not be more than 50, found 51"));
    }
}
