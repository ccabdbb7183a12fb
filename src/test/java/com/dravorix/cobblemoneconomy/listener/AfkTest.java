/*
 * Drives the AFK feature through TestHost command lines, checking both the chat output and
 * AfkManager.isAfk. /afk flips the flag on each call and is refused for the console. The idle path
 * is tested by rewriting AfkManager's static seen map through reflection, so the next periodic
 * check finds the player idle for the configured afkMinutes. A teleport afterwards then clears the
 * state.
 */
package com.dravorix.cobblemoneconomy.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.TestHost;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.RecordComponent;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import standin.Host;

/** /afk toggles; standing still for afkMinutes marks a player AFK, moving clears it. */
class AfkTest {

    /**
     * Looks up the joined player by name on the host server and returns the UUID, which is the key
     * AfkManager's map and isAfk use.
     */
    private static UUID id(String name) {
        return Host.server.method_3760().method_14566(name).method_5667();
    }

    /** Moves the player's last seen movement afkMinutes into the past, as if they had stood still that long. */
    @SuppressWarnings("unchecked")
    private static void standStill(UUID id) throws Exception {
        // seen is static, so get(null) reads it; the test cannot name the record type stored in
        // it, so it handles entries as plain Record through reflection.
        Field f = AfkManager.class.getDeclaredField("seen");
        f.setAccessible(true);
        Map<UUID, Record> seen = (Map<UUID, Record>) f.get(null);
        Record last = seen.get(id);
        // Records are immutable, so the entry is rebuilt: every component is read through its
        // accessor, the last is shifted back, and the constructor is called with the values in
        // declaration order.
        RecordComponent[] parts = last.getClass().getRecordComponents();
        Object[] values = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            Method get = parts[i].getAccessor();
            get.setAccessible(true);
            values[i] = get.invoke(last);
        }
        // This relies on the last component being a long millisecond timestamp; with afkMinutes of
        // 5 it moves back 300000 ms. The unboxing cast throws if that component is not a Long.
        values[parts.length - 1] = (long) values[parts.length - 1] - CobblemonEconomy.config().afkMinutes * 60_000L;
        // Takes the first declared constructor, which relies on the record declaring only its
        // canonical one.
        Constructor<?> make = last.getClass().getDeclaredConstructors()[0];
        make.setAccessible(true);
        seen.put(id, (Record) make.newInstance(values));
    }

    @Test
    void afkCommandToggles() {
        TestHost.run("join Napper");
        assertEquals(List.of("[Napper actionbar] You are now AFK."), TestHost.run("Napper /afk"));
        assertTrue(AfkManager.isAfk(id("Napper")));
        assertEquals(List.of("[Napper actionbar] Welcome back."), TestHost.run("Napper /afk"));
        assertFalse(AfkManager.isAfk(id("Napper")));
        assertEquals(List.of("[console] Only players can go AFK."), TestHost.run("console /afk"));
    }

    @Test
    void standingStillMarksAfkAndMovingClearsIt() throws Exception {
        // The first 40 ticks let the tracker note Statue's position, and the next 40 must stay
        // silent while the real idle time is still short.
        TestHost.run("join Statue", "tick 40");
        assertEquals(List.of(), TestHost.run("tick 40"));
        standStill(id("Statue"));
        assertTrue(TestHost.run("tick 40").contains("[Statue actionbar] You are now AFK."));
        assertTrue(AfkManager.isAfk(id("Statue")));
        // Moving the player before the next check is what makes the tracker drop the AFK flag.
        TestHost.run("tp Statue 4 64 4", "tick 40");
        assertFalse(AfkManager.isAfk(id("Statue")));
    }
}
