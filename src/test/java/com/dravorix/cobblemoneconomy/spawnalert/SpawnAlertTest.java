/*
 * Checks wild spawn broadcasts by writing spawnalerts.json, reloading the alert settings, then
 * spawning Pokémon next to a player and comparing the broadcast lines. An empty config shows the
 * default rules: shiny and labelled species are announced, with a cooldown per species. The second
 * test adds a watched species and a level floor, removes the cooldown and shows coordinates
 * instead of level and biome.
 */
package com.dravorix.cobblemoneconomy.spawnalert;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.TestHost;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;

/** Notable wild spawns are announced, once per species per cooldown. */
class SpawnAlertTest {

    /**
     * Boots the host before the write so the reload below reads this file and not an earlier one.
     */
    private static void alerts(String json) throws Exception {
        TestHost.boot();
        Files.writeString(FabricLoader.getInstance().getConfigDir().resolve("conquestadditions/spawnalerts.json"), json);
        CobblemonEconomy.spawnAlerts().reload();
    }

    @Test
    void shinyAndLabelledSpawnsAreAnnouncedOncePerCooldown() throws Exception {
        alerts("{}");
        TestHost.run("join Sa");
        assertEquals(List.of("[broadcast] ✨ SHINY PIDGEY ✨", "[broadcast]    Lv. 5  Plains"), TestHost.run("spawn Sa pidgey 5 shiny"));
        // The same species again within the cooldown stays silent, and an ordinary rattata is not
        // announced.
        assertEquals(List.of(), TestHost.run("spawn Sa pidgey 5 shiny"));
        assertEquals(List.of(), TestHost.run("spawn Sa rattata 3"));
        // The second line adds the dimension after the biome once the player is in the nether.
        assertEquals(List.of("[broadcast] ★ Mewtwo has appeared!", "[broadcast]    Lv. 70  Plains, The nether"),
                TestHost.run("tp Sa 0 64 0 minecraft:the_nether", "spawn Sa mewtwo 70"));
    }

    @Test
    void watchedSpeciesHighLevelsAndRoundedCoordinates() throws Exception {
        alerts("{\"alertSpecies\": [\"eevee\"], \"alertMinimumLevel\": 50, \"cooldownSeconds\": 0, \"showLevel\": false,"
                + " \"showBiome\": false, \"showCoordinates\": true}");
        TestHost.run("join Sw", "tp Sw 149 64 -150");
        // 149 and -150 are shown as 100 and -100, coarsened to hundreds. With cooldownSeconds 0
        // the same eevee is announced again at once.
        assertEquals(List.of("[broadcast] ★ Eevee has appeared!", "[broadcast]    near 100, -100"), TestHost.run("spawn Sw eevee 3"));
        assertEquals(List.of("[broadcast] ★ Eevee has appeared!", "[broadcast]    near 100, -100"), TestHost.run("spawn Sw eevee 3"));
        // Level 50 meets alertMinimumLevel and 49 falls short, so the floor is inclusive.
        assertEquals(List.of("[broadcast] ★ Geodude has appeared!", "[broadcast]    near 100, -100"), TestHost.run("spawn Sw geodude 50"));
        assertEquals(List.of(), TestHost.run("spawn Sw geodude 49"));
    }
}
