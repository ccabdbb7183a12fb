/*
 * Checks the timed entity cleanup: items are dropped and Pokémon spawned, two entities are marked
 * to keep, and 12000 ticks (ten minutes) run. Only broadcasts that mention Pokémon are kept. The
 * loop walks only the world where the dirt and stone were dropped, so the bone dropped after the
 * teleport stays unnamed. That bone and the dirt stack make the two cleared items.
 */
package com.dravorix.cobblemoneconomy.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dravorix.cobblemoneconomy.TestHost;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_2561;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The cleanup warns, then removes unnamed dropped items and clearable wild Pokémon, and reports the count. */
class EntityCleanupTest {

    @Test
    void warnsThenClearsDroppedItemsAndWildPokemon() {
        TestHost.run("join Litterer", "drop Litterer minecraft:dirt 3", "drop Litterer minecraft:stone", "spawn Litterer eevee",
                "spawn Litterer rattata", "tp Litterer 0 64 0 the_nether", "drop Litterer minecraft:bone");
        // kept: a custom-named item and a wild Pokémon in a battle
        for (class_1297 e : Host.server.method_30002().method_27909()) {
            // In that world only the stone stack has a count of 1, so it alone gets the custom
            // name that exempts it.
            if (e instanceof class_1542 item && item.method_6983().method_7947() == 1) item.method_5665(class_2561.method_43470("Keep"));
            // A battle id puts the Rattata in a battle, which keeps it, so Eevee is the one
            // refreshed.
            if (e instanceof PokemonEntity mon && mon.getPokemon().getSpecies().getName().equals("Rattata")) mon.setBattleId(UUID.randomUUID());
        }
        List<String> said = TestHost.run("tick 12000").stream().filter(l -> l.contains("Pokémon")).toList();
        assertEquals(List.of("[broadcast] Dropped items and wild Pokémon will be cleared in 60s!",
                "[broadcast] Dropped items and wild Pokémon will be cleared in 10s!",
                "[broadcast] Cleared 2 dropped items and refreshed 1 wild Pokémon."), said);
        // Back in the overworld, only the named stone and the battling Pokémon remain.
        assertEquals(List.of("[world] Keep x1 at 0, 64, 0", "[world] Pokémon at 0, 64, 0"), TestHost.run("tp Litterer 0 64 0 overworld", "entities Litterer"));
    }
}
