/*
 * Checks spawn protection by acting as an op and a non-op through TestHost and by reading
 * conquestadditions/config.json after /spawnprotect. The zone is set with "here" at the op's
 * position plus a radius. Inside it, a non-op's break, place and attack on the armor stand are
 * refused with an action-bar note, while the op's go through. The second test walks the here,
 * radius, off, status and on subcommands and the keys they save.
 */
package com.dravorix.cobblemoneconomy.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.TestHost;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;

/** Inside spawn protection a non-op cannot break, place or attack decorations, an op can; /spawnprotect writes config.json. */
class SpawnProtectionTest {

    /**
     * Reads the file fresh on each call, so each assertion sees what the last command wrote.
     */
    private static JsonObject config() throws Exception {
        return JsonParser.parseString(Files.readString(FabricLoader.getInstance().getConfigDir()
                .resolve("conquestadditions/config.json"))).getAsJsonObject();
    }

    @Test
    void nonOpsAreStoppedInsideTheZoneOpsAreNot() {
        // "here 128" centers the zone on Builder's position. The armor stand Builder places later
        // is the target of both attacks.
        TestHost.run("join Builder op", "join Griefer", "Builder /spawnprotect here 128", "give Builder minecraft:armor_stand",
                "hold Builder minecraft:armor_stand", "give Griefer minecraft:stone 2", "hold Griefer minecraft:stone");
        String denied = "[Griefer actionbar] Spawn is protected.";
        assertEquals(List.of(denied), TestHost.run("break Griefer 0 63 0"));
        assertEquals(List.of(denied), TestHost.run("place Griefer 1 63 1"));
        // Clicking the block at y 63 places the item at y 64, on top of it.
        assertEquals(List.of("[world] Builder placed Armor Stand at 2, 64, 2"), TestHost.run("place Builder 2 63 2"));
        assertEquals(List.of(denied), TestHost.run("attack Griefer"));
        assertEquals(List.of("[world] Builder hit Armor Stand"), TestHost.run("attack Builder"));
        assertEquals(List.of("[world] Builder broke Block{minecraft:grass_block} at 0, 63, 0"), TestHost.run("break Builder 0 63 0"));
        // the zone is a square: 128 blocks out on each axis is inside, 129 is not; another dimension is not
        assertEquals(List.of(denied), TestHost.run("break Griefer 128 63 -128"));
        // x 129 is one past the radius on the x axis, so Griefer's placement goes through there.
        assertEquals(List.of("[world] Griefer placed Stone at 129, 64, 0"), TestHost.run("place Griefer 129 63 0"));
        assertEquals(List.of("[world] Griefer broke Block{minecraft:grass_block} at 0, 63, 0"),
                TestHost.run("tp Griefer 0 64 0 the_nether", "break Griefer 0 63 0"));
    }

    @Test
    void spawnprotectCommandWritesConfig() throws Exception {
        TestHost.run("join Warden op", "join Peasant", "tp Warden 300 64 -40");
        // A non-op is not offered the command at all, so the reply is the generic unknown-command
        // error rather than a permission message.
        assertTrue(TestHost.run("Peasant /spawnprotect").get(0).startsWith("[Peasant] Unknown or incomplete command"));
        // The center takes x and z from Warden's position 300, -40; y plays no part.
        assertEquals(List.of("[Warden] Spawn protection centered at 300, -40 in minecraft:overworld with radius 16 — active now (ops still bypass)."),
                TestHost.run("Warden /spawnprotect here 16"));
        assertEquals(300, config().get("spawnProtectionCenterX").getAsInt());
        assertEquals(16, config().get("spawnProtectionRadius").getAsInt());
        // Radius 0 covers the whole dimension, as the status output below confirms.
        assertEquals(List.of("[Warden] Spawn protection radius set to 0 (whole dimension)."), TestHost.run("Warden /spawnprotect radius 0"));
        assertEquals(List.of("[Warden] Spawn protection disabled."), TestHost.run("Warden /spawnprotect off"));
        assertEquals(false, config().get("spawnProtectionEnabled").getAsBoolean());
        // Status still works out inside or outside while protection is disabled, and it notes the
        // op bypass.
        assertEquals(List.of("[Warden] Spawn protection: DISABLED", "[Warden]   Zone: minecraft:overworld @ 300, -40 (whole dimension)",
                "[Warden]   You are in: minecraft:overworld @ 300, -40", "[Warden]   This spot is INSIDE the zone — but YOU bypass it (op)."),
                TestHost.run("Warden /spawnprotect status"));
        assertEquals(List.of("[Warden] Spawn protection enabled."), TestHost.run("Warden /spawnprotect on"));
        // The radius is still 0 when protection is re-enabled, so even 5000, 5000 is protected.
        assertEquals(List.of("[Peasant actionbar] Spawn is protected."), TestHost.run("break Peasant 5000 63 5000"));
        // "here" never keeps a zero radius: it falls back to 128
        assertTrue(TestHost.run("tp Warden 0 64 0", "Warden /spawnprotect here").get(0).endsWith("with radius 128 — active now (ops still bypass)."));
    }
}
