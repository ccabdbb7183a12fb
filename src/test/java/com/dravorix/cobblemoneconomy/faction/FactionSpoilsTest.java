/*
 * Seeds last week's faction points straight into the database, then lets host ticks run the weekly
 * settlement. It checks the broadcast, the payouts, the Crests and the speed attribute given on
 * join. The database is pulled out of the economy manager by reflection, so rows can be written
 * for players who have never joined.
 */
package com.dravorix.cobblemoneconomy.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.TestHost;
import com.dravorix.cobblemoneconomy.db.Database;
import com.dravorix.cobblemoneconomy.economy.EconomyManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;

/** Last week's winners over the bar are paid once, Crests go to the top three, and joining sets the speed bonus. */
class FactionSpoilsTest {

    /**
     * While the speed bonus is applied, the look line ends with this attribute id and value.
     */
    private static final String SPEED = "conquestadditions:faction_victory_speed 0.15";

    @Test
    void lastWeeksWinnerIsSettledOnceAndTheBuffFollowsEntitlement() throws Exception {
        // Booting comes before the reflection so the economy and its database exist.
        TestHost.boot();
        Field f = EconomyManager.class.getDeclaredField("database");
        f.setAccessible(true);
        Database db = (Database) f.get(CobblemonEconomy.economy());
        // Points go into the week before the current one, which is the week a settlement pays out.
        int lastWeek = FactionManager.currentWeek() - 1;
        for (Object[] row : new Object[][] {{"Lia", "glacier", 1000L}, {"Moe", "glacier", 100L}, {"Nia", "inferno", 600L},
                {"Oli", "tempest", 300L}}) {
            // The id is the name-based UUID of an offline player name. It therefore matches the
            // player the host creates when that name joins later.
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + row[0]).getBytes(StandardCharsets.UTF_8));
            // Each row's faction is set before its points are added.
            CobblemonEconomy.economy().setFaction(id, (String) row[1], 0);
            db.addFactionPoints(lastWeek, id, (String) row[0], (String) row[1], (Long) row[2]);
        }
        // Only Moe and Nia are online when settlement runs. Lia and Oli join afterwards.
        TestHost.run("join Moe", "join Nia");
        List<String> out = TestHost.run("tick 1200");
        // The three lines right after the win broadcast are compared. Glacier's 1100 beats
        // Inferno's 600. Lia's 1000 clears the 250 bar and Moe's 100 does not.
        int won = out.indexOf("[broadcast] ★ Team Glacier won the week!");
        assertEquals(List.of("[broadcast]   Spoils earned by: Lia",
                "[broadcast]   +15,000 PokeCoins, +15% movement speed, and 2x shiny odds, all week.",
                "[broadcast]   Below the 250-point bar and missing out: Moe"), out.subList(won + 1, won + 4), out.toString());
        // Inferno came second, and Nia is online, so she is told of her 70 Crests at once.
        assertTrue(out.contains("[Nia] +70 Crests from the Conference."), out.toString());
        // A second run prints no win, so each week is settled only once.
        assertTrue(TestHost.run("tick 1200").stream().noneMatch(l -> l.contains("won the week")));

        TestHost.run("join Lia");
        // Lia was offline at settlement, yet joining applies the speed bonus.
        assertTrue(TestHost.run("look Lia").get(0).endsWith(SPEED));
        assertTrue(TestHost.run("Lia /faction").contains("[Lia]  Spoils: you hold this week's spoils"));
        // The balance is 15000 from the spoils plus 50, the amount a day-1 login streak pays on
        // join.
        assertEquals(List.of("[Lia] PokeCoins: 15050  |  PokeGems: 0"), TestHost.run("Lia /balance"));
        // Moe fell below the bar, so his look line does not end with the speed attribute.
        assertTrue(TestHost.run("look Moe").get(0).endsWith("frozen 0"));
        // Tempest came third with 300. Oli was offline at settlement and sees 40 Crests when he
        // first joins.
        assertTrue(TestHost.run("join Oli", "Oli /faction").contains("[Oli]  Crests: 40"));

        // The bonus persists with the player; when the spoils are switched off, the next join takes it away.
        TestHost.run("leave Lia", "join Lia");
        // The bonus is applied again after leaving and rejoining.
        assertTrue(TestHost.run("look Lia").get(0).endsWith(SPEED));
        Path file = FabricLoader.getInstance().getConfigDir().resolve("conquestadditions/factions.json");
        // Turns off the perks flag by matching its exact written form in the config text.
        Files.writeString(file, Files.readString(file).replace("\"victoryPerksEnabled\": true", "\"victoryPerksEnabled\": false"));
        TestHost.run("console /faction reload", "leave Lia", "join Lia");
        // After the reload and a rejoin, the speed attribute is no longer at the end of Lia's
        // line.
        assertTrue(TestHost.run("look Lia").get(0).endsWith("frozen 0"));
    }
}
