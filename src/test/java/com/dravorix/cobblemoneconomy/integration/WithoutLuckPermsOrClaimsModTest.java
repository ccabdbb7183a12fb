/*
 * Runs a whole fresh host in-process through Host.main. Its commands are fed on standard input,
 * and its standard output and error are captured, so a server missing both mods can be checked end
 * to end.
 */
package com.dravorix.cobblemoneconomy.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import standin.Host;

/**
 * A server without LuckPerms and without Open Parties and Claims, started as the README starts the host with
 * -Dstandin.without: neither mod is listed as loaded and Open Parties and Claims' classes are absent, as on such a server.
 */
class WithoutLuckPermsOrClaimsModTest {

    @Test
    void claimBonusGoesThroughTheFallbackCommandAndRankCallersStillWork() throws Exception {
        // Set before Host.main so the host starts without either mod.
        System.setProperty("standin.without", "luckperms,openpartiesandclaims");
        // A fresh game directory keeps this run apart from the config and data the other tests
        // use.
        Path dir = Files.createTempDirectory("without-mods");
        System.setProperty("standin.gameDir", dir.toString());
        Files.createDirectories(dir.resolve("config/conquestadditions"));
        // Without the claims mod, the claim bonus goes through this command, with {player} and
        // {amount} filled in.
        Files.writeString(dir.resolve("config/conquestadditions/config.json"), "{\"claimBonusCommand\": \"eco set {player} pokegems {amount}\"}");
        // The real streams are saved so the finally block can restore them even if main throws.
        InputStream in = System.in;
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream(), log = new ByteArrayOutputStream();
        // One command per line: join, 216000 ticks online, then /claims, /balance and the rank
        // placeholder. The test relies on main returning once this input is used up.
        System.setIn(new ByteArrayInputStream("join Lone\ntick 216000\nLone /claims\nLone /balance\nplaceholder Lone conquestadditions:rank\n"
                .getBytes(StandardCharsets.UTF_8)));
        // Autoflush is on, so every printed line reaches the buffer.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        // Error output is captured separately so the log can be searched afterwards.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            Host.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
            System.setErr(err);
        }
        List<String> lines = printed.toString(StandardCharsets.UTF_8).lines().toList();
        assertTrue(lines.contains("[Lone] Day 1 login streak! +50 PokeCoins"), lines.toString());
        // Rank reads 0 and the bonus total reads 1; without the claims mod, the claimed count is
        // unknown.
        assertTrue(lines.contains("[Lone]  Rank: 0") && lines.contains("[Lone]  Bonus total: 1") && lines.contains("[Lone]  Claimed now: unknown"),
                lines.toString());
        // The bonus of 1 reached the balance as 1 PokeGem through the fallback command. The 320
        // coins include the 50 from the day-1 streak.
        assertTrue(lines.contains("[Lone] PokeCoins: 320  |  PokeGems: 1"), lines.toString());
        // Without LuckPerms the rank placeholder is unknown, and its result is the last line
        // printed.
        assertEquals("[placeholder] invalid: unknown placeholder", lines.get(lines.size() - 1));
        // No rank lookup failure was logged, even though LuckPerms is absent.
        assertFalse(log.toString(StandardCharsets.UTF_8).contains("Rank lookup failed"), log.toString(StandardCharsets.UTF_8));
    }
}
