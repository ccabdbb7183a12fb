/*
 * Checks that a finished faction week is paid out only once, even when a fresh settler runs again
 * as it would after a restart. Point rows for last week are written straight into the database.
 * The running host then settles the week, and Nia receives 70 Crests. A second FactionSpoils
 * instance then calls settleIfNewWeek, and the test asserts that Nia's total is still 70.
 */
package com.dravorix.cobblemoneconomy.faction;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.TestHost;
import com.dravorix.cobblemoneconomy.db.Database;
import com.dravorix.cobblemoneconomy.economy.EconomyManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import standin.Host;

/** A week whose winners all missed the bar stays settled when the server restarts (its own JVM: the week is settled once). */
class FactionSpoilsRestartTest {

    @Test
    void aWeekNobodyClearedIsNotSettledAgainAfterARestart() throws Exception {
        TestHost.boot();
        // Reflection reads EconomyManager's private database field so that points can be written
        // for an already-ended week without playing through it.
        Field f = EconomyManager.class.getDeclaredField("database");
        f.setAccessible(true);
        Database db = (Database) f.get(CobblemonEconomy.economy());
        // One week back, so the rows belong to a week that is over and due for settlement.
        int lastWeek = FactionManager.currentWeek() - 1;
        for (Object[] row : new Object[][] {{"Ann", "glacier", 200L}, {"Ben", "glacier", 200L}, {"Nia", "inferno", 300L}}) {
            // Name-based UUID of "OfflinePlayer:" plus the name, the offline-mode id scheme, so
            // the ids line up with players joined by these names.
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + row[0]).getBytes(StandardCharsets.UTF_8));
            CobblemonEconomy.economy().setFaction(id, (String) row[1], 0);
            // Totals come to glacier 400 (200 + 200) and inferno 300.
            db.addFactionPoints(lastWeek, id, (String) row[0], (String) row[1], (Long) row[2]);
        }
        // Nia comes online and 1200 ticks run, so the settler pays out last week.
        List<String> out = TestHost.run("join Nia", "tick 1200");
        assertTrue(out.containsAll(List.of("[broadcast] ★ Team Glacier won the week!", "[Nia] +70 Crests from the Conference.")),
                out.toString());

        // A restart starts with a new settler.
        new FactionSpoils(CobblemonEconomy.factions()).settleIfNewWeek(Host.server);
        // Had the new settler paid the week again, this would read 140 instead of 70.
        out = TestHost.run("Nia /faction");
        assertTrue(out.contains("[Nia]  Crests: 70"), out.toString());
    }
}
