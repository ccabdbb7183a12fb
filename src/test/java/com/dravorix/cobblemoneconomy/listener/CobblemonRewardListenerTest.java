package com.dravorix.cobblemoneconomy.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.TestHost;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Won battles and catches pay PokeCoins; a shiny catch is highlighted to everyone. */
class CobblemonRewardListenerTest {

    @Test
    void wonBattlesAndCatchesPay() {
        TestHost.run("join Ca", "join Cb", "console /eco set Ca pokecoins 0");
        // a wild win is no trainer win
        assertEquals(List.of(), TestHost.run("win Ca wild pidgey"));
        assertEquals(List.of("[Ca] +50 PokeCoins for winning the battle!"), TestHost.run("win Ca npc youngster"));
        assertEquals(List.of("[Ca] +100 PokeCoins for winning the battle!"), TestHost.run("win Ca pvp Cb"));
        assertTrue(TestHost.run("catch Ca pidgey 5").contains("[Ca] +25 PokeCoins for the catch!"));
        List<String> shiny = TestHost.run("catch Ca eevee 5 shiny");
        assertTrue(shiny.containsAll(List.of("[broadcast] §b✦ §fCa §bcaught a shiny §fEevee§b!", "[Cb subtitle] §fCa §7caught a shiny §bEevee",
                "[Cb title] §b§lSHINY CAUGHT", "[Ca] +25 PokeCoins for the catch!")), shiny.toString());
        // 200, and 125 for the first-catch quest
        assertEquals(List.of("[Ca] PokeCoins: 325  |  PokeGems: 0"), TestHost.run("Ca /balance"));
        // the loser is not paid, nor is a training-ground win
        assertEquals(List.of("[Cb] PokeCoins: 50  |  PokeGems: 0"), TestHost.run("Cb /balance"));
        assertFalse(TestHost.run("win Ca npc conquest_gauntlet_t1").contains("[Ca] +50 PokeCoins for winning the battle!"));
    }
}
