package com.dravorix.cobblemoneconomy.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * B4, B5: a server without LuckPerms and without Open Parties and Claims. The host and the mod load in a class loader
 * that lacks those mods' classes, as on such a server, and the host lists neither mod as loaded.
 */
class WithoutLuckPermsOrClaimsModTest {

    @Test
    @SuppressWarnings("unchecked")
    void claimBonusGoesThroughTheFallbackCommandAndRankCallersStillWork() throws Exception {
        System.setProperty("standin.without", "luckperms,openpartiesandclaims");
        System.setProperty("standin.gameDir", Files.createTempDirectory("without-mods").toString());
        List<URL> path = new ArrayList<>();
        for (String entry : System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator)) {
            path.add(Path.of(entry).toUri().toURL());
        }
        ClassLoader without = new URLClassLoader(path.toArray(URL[]::new), ClassLoader.getPlatformClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("net.luckperms.") || name.startsWith("xaero.")) throw new ClassNotFoundException(name);
                return super.loadClass(name, resolve);
            }
        };
        Class<?> host = Class.forName("standin.Host", true, without);
        Method exec = host.getMethod("exec", String.class);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, "UTF-8"));
        List<String> out = new ArrayList<>();
        try {
            host.getMethod("boot").invoke(null);
            for (String line : new String[] {"join Lone", "tick 216000", "Lone /claims", "placeholder Lone conquestadditions:rank"}) {
                out.addAll((List<String>) exec.invoke(null, line));
            }
        } finally {
            System.setErr(err);
        }
        assertTrue(out.contains("[Lone] Day 1 login streak! +50 PokeCoins"), out.toString());
        assertTrue(out.contains("[Lone]  Rank: 0") && out.contains("[Lone]  Bonus total: 1") && out.contains("[Lone]  Claimed now: unknown"),
                out.toString());
        assertEquals("[placeholder] invalid: unknown placeholder", out.get(out.size() - 1));
        String logged = log.toString("UTF-8");
        assertTrue(logged.contains("ran: openpac player-config for player Lone set claims.bonusChunkClaims 1"), logged);
        assertFalse(logged.contains("Rank lookup failed"), logged);
    }
}
