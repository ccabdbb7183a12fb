/*
 * Catches species in the order PokemonSpecies lists them as implemented, then checks the Pokédex
 * action-bar line and the milestone broadcast. The first catch shows no line. A new second species
 * shows 2/74, and a repeat catch shows nothing. The 25th distinct species shows 25/74 and is
 * broadcast once.
 */
package com.dravorix.cobblemoneconomy.listener;

import static com.dravorix.cobblemoneconomy.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;

import java.util.List;

import org.junit.jupiter.api.Test;

/** A capture that raises the caught count shows the Pokédex line; the milestone broadcast every 25. */
class PokedexTrackerTest {

    @Test
    void newSpeciesShowTheLineAndTheTwentyFifthIsBroadcast() {
        run("join Dex");
        List<String> species = PokemonSpecies.INSTANCE.getImplemented().stream().map(s -> s.showdownId()).toList();
        // Output lines are joined into one string so that a match anywhere in any line fails the
        // check.
        assertFalse(String.join("\n", run("catch Dex " + species.get(0))).contains("Pokedex"));
        assertTrue(run("catch Dex " + species.get(1)).contains("[Dex actionbar] Pokedex 2/74 caught   2 seen"));
        // Catching an already caught species leaves the count at 2, so no line is shown.
        assertFalse(String.join("\n", run("catch Dex " + species.get(1))).contains("Pokedex"));
        // i from 2 to 23 catches the 3rd through 24th species, leaving index 24 as the 25th.
        for (int i = 2; i < 24; i++) run("catch Dex " + species.get(i));
        List<String> out = run("catch Dex " + species.get(24));
        assertTrue(out.containsAll(List.of("[Dex actionbar] Pokedex 25/74 caught   25 seen",
                "[broadcast] §b[DEX] §fDex §7has now caught §b25§7/§b74 §7Pokemon!")), out.toString());
        // The milestone is broadcast exactly once for the 25th catch.
        assertEquals(1, out.stream().filter(l -> l.contains("[DEX]")).count());
    }
}
