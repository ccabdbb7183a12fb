/*
 * Boots the mod once through TestHost with standard error captured. It checks that every default
 * config and the database file exist in the conquestadditions config folder and that the build tag
 * was logged. It then queues 200 weekly stat writes and stops the Host. Finally it reopens the
 * database directly to prove the queued writes landed before the connection closed.
 */
package com.dravorix.cobblemoneconomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.db.Database;
import com.dravorix.cobblemoneconomy.economy.Currency;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The mod boots from fabric.mod.json, writes its default configs, opens the database and closes it on stop, after queued writes. */
class BootTest {

    @Test
    void bootWritesConfigsOpensDatabaseLogsVersionAndStopCloses() throws Exception {
        // System.err is swapped only around boot and restored in finally, so the version line is
        // captured and all later output goes back to the real stream.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, "UTF-8"));
        try {
            TestHost.boot();
        } finally {
            System.setErr(err);
        }
        Path dir = FabricLoader.getInstance().getConfigDir().resolve("conquestadditions");
        for (String f : new String[] {"config.json", "shop.json", "gemshop.json", "factionshop.json", "faction_quests.json",
                "warps.json", "tablet.json", "mail_packages.json", "quests.json", "raids.json", "safari.json",
                "factions.json", "bingo.json", "spawnalerts.json", "discord.json", "titles.json", "skins.json", "economy.db"}) {
            assertTrue(Files.exists(dir.resolve(f)), f);
        }
        assertEquals("1.0.0", CobblemonEconomy.SERVER_BUILD_TAG);
        assertTrue(log.toString("UTF-8").contains("server build: 1.0.0"), log.toString("UTF-8"));

        UUID someone = UUID.randomUUID();
        assertEquals(0, CobblemonEconomy.economy().getBalance(someone, Currency.POKECOINS));
        // Stats still queued for the I/O thread are written before stop closes the database.
        for (int i = 0; i < 200; i++) CobblemonEconomy.economy().addWeeklyStatAsync(someone, "Someone", "catches", 1);
        Host.stop();
        // After stop, a read through the economy fails with a RuntimeException, which shows its
        // database connection is closed.
        assertThrows(RuntimeException.class, () -> CobblemonEconomy.economy().getBalance(someone, Currency.POKECOINS));
        Database db = new Database(dir.resolve("economy.db").toFile());
        db.connect();
        // Column 1 of the top all-time catches row holds the sum of the 200 queued increments of
        // 1, read back as the string "200".
        assertEquals("200", db.getTopAllTime("catches", 1).get(0)[1]);
        db.close();
    }
}
