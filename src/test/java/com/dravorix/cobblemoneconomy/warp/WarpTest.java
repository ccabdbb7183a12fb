/*
 * Drives the warp map through the test host: hovering and clicking its areas, the action bar
 * countdown, and three kinds of warp. These are a random landing in another dimension, fixed
 * arrival spots and a run command. The helpers read a player's dimension and position, and read
 * one destination back from warps.json, so the op commands that write arrival spots can be checked
 * on disk. The third test appends two destinations to warps.json and reloads the config before
 * using them.
 */
package com.dravorix.cobblemoneconomy.warp;

import static com.dravorix.cobblemoneconomy.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The warp map, its countdown and the three kinds of warp; the op commands on warps.json. The map window is at 335,186. */
class WarpTest {
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("conquestadditions/warps.json");

    private static class_3222 player(String name) {
        return Host.server.method_3760().method_14566(name);
    }

    private static String where(String name) {
        class_3222 p = player(name);
        // Dimension id, then x, y and z as doubles.
        return p.method_37908().method_27983().method_29177() + " " + p.method_23317() + " " + p.method_23318() + " " + p.method_23321();
    }

    private static JsonObject warp(String id) throws Exception {
        for (var d : JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject().getAsJsonArray("destinations")) {
            if (d.getAsJsonObject().get("id").getAsString().equals(id)) return d.getAsJsonObject();
        }
        // Null when no destination has that id.
        return null;
    }

    @Test
    void mapShowsItsAreasAComingSoonOneStaysAndARandomWarpLandsOnSafeGroundAfterTheCountdown() {
        run("join Wes", "Wes /warp");
        assertTrue(run("screen 430 230").contains("[screen] tooltip 430,230 \"Spawn Hub\" | \"Click to travel\" #FFAAAAAA"));
        assertTrue(run("screen 360 320").contains("[screen] tooltip 360,320 \"Articuno's Realm\" | \"Coming soon\" #FFAAAAAA"));
        // A coming-soon area answers in chat and starts no teleport.
        assertEquals(List.of("[Wes] Articuno's realm is coming soon!"), run("click 360 320"));
        // Clicking a live area closes the map and shows the first countdown step.
        assertEquals(List.of("[Wes actionbar] ✦ Teleporting to Zapdos - Home Realm in 3..."), run("click 360 250"));
        assertEquals(List.of("[host] no screen is open"), run("screen"));

        // One action bar line per tick. The 59th still reads 1, so the countdown runs 60 ticks,
        // three seconds at 20 ticks a second.
        List<String> bar = run("tick 59").stream().filter(l -> l.startsWith("[Wes actionbar]")).toList();
        assertEquals(59, bar.size());
        assertEquals("[Wes actionbar] ✦ Teleporting to Zapdos - Home Realm in 1...", bar.get(58));
        // Still at the starting spot after 59 ticks.
        assertEquals("minecraft:overworld 0.5 64.0 0.5", where("Wes"));
        // Two more ticks, 61 in all, carry out the teleport.
        assertTrue(run("tick 2").contains("[Wes] ✦ Welcome to Zapdos - Home Realm!"));
        class_3222 wes = player("Wes");
        assertEquals("multiworld:zapdos", wes.method_37908().method_27983().method_29177().toString());
        // On the grass (y 63), at a block's centre, within the 3000 radius.
        assertEquals(64.0, wes.method_23318());
        assertEquals(0.5, wes.method_23317() - Math.floor(wes.method_23317()));
        // 3001 allows for the half-block centring past the 3000 radius.
        assertTrue(Math.hypot(wes.method_23317(), wes.method_23321()) <= 3001, where("Wes"));
        run("leave Wes");
    }

    @Test
    void opsStoreArrivalSpotsInWarpsJsonAndAFixedWarpLandsOnOneInItsDimension() throws Exception {
        run("join Fay op", "join Ned");
        for (String sub : new String[] {"reload", "addpoint spawn", "points spawn", "clearpoints spawn"}) {
            // Non-ops get "Incorrect argument" for all four op subcommands.
            assertTrue(run("Ned /warp " + sub).get(0).startsWith("[Ned] Incorrect argument"), sub);
        }
        assertEquals(List.of("[Fay] No warp with id 'nowhere'."), run("Fay /warp addpoint nowhere"));
        // Puts Fay in the nether with yaw 90 and pitch 10.
        run("console /execute in minecraft:the_nether run tp Fay 10.5 70 -20.5 90 10");
        assertEquals(List.of("[Fay] Added arrival spot 1 for 'spawn' at 10.5, 70.0, -20.5"), run("Fay /warp addpoint spawn"));
        // The first spot also sets the warp's destination dimension to the nether.
        assertEquals("minecraft:the_nether", warp("spawn").get("destDimension").getAsString());
        assertEquals(90, warp("spawn").getAsJsonArray("destPoints").get(0).getAsJsonObject().get("yaw").getAsFloat());
        run("tp Fay 0 64 0 minecraft:overworld");
        // Further spots must be added in the warp's own dimension.
        assertEquals(List.of("[Fay] That warp lands in minecraft:the_nether but you are in minecraft:overworld. Stand in the right world."),
                run("Fay /warp addpoint spawn"));
        // Spots are listed as whole numbers: 10.5 and -20.5 show as 11 and -21.
        assertEquals(List.of("[Fay] 'spawn' lands in minecraft:the_nether at one of 1 spots:", "[Fay]   1. 11, 70, -21"),
                run("Fay /warp points spawn"));

        // The spawn warp has no countdown; teleports keep a gap of 10 ticks between them.
        assertTrue(run("Fay /warp", "click 430 230", "tick 15").containsAll(List.of("[Fay actionbar] ✦ Preparing Spawn Hub...",
                "[Fay] ✦ Welcome to Spawn Hub!")));
        // She lands exactly on the stored spot, not at a block centre or a random point.
        assertEquals("minecraft:the_nether 10.5 70.0 -20.5", where("Fay"));
        // The stored pitch of 10 is applied too.
        assertEquals(10, player("Fay").method_36455());

        assertEquals(List.of("[Fay] Cleared 1 arrival spot(s) from 'spawn'. It will fall back to its single destX/Y/Z."),
                run("Fay /warp clearpoints spawn"));
        // Clearing empties destPoints on disk.
        assertEquals(0, warp("spawn").getAsJsonArray("destPoints").size());
        run("leave Fay", "leave Ned");
    }

    @Test
    void aCommandWarpRunsItsCommandAfterTheCountdownAndARandomWarpToABadDimensionFallsBackToItsCommand() throws Exception {
        JsonObject config = JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
        JsonArray destinations = config.getAsJsonArray("destinations");
        // Arena covers map x 220 to 280 and y 80 to 120. The click at 580,290, minus the window's
        // 335,186, lands at 245,104 inside it.
        destinations.add(JsonParser.parseString("{\"id\": \"arena\", \"displayName\": \"Arena\", \"x1\": 220, \"y1\": 80, \"x2\": 280, \"y2\": 120,"
                + " \"command\": \"tp {player} 5 70 5\", \"warmupSeconds\": 1}"));
        // Wilds covers map y 125 to 165, so the click at 580,330 lands at 245,144. "Not A World"
        // is not a dimension, so this random warp falls back to its command.
        destinations.add(JsonParser.parseString("{\"id\": \"wilds\", \"displayName\": \"Wilds\", \"x1\": 220, \"y1\": 125, \"x2\": 280, \"y2\": 165,"
                + " \"command\": \"tp {player} -5 70 -5\", \"warmupSeconds\": 0, \"rtpDimension\": \"Not A World\", \"rtpRadius\": 100}"));
        Files.writeString(CONFIG, config.toString());
        assertEquals(List.of("[console] Warp map config reloaded."), run("console /warp reload"));

        run("join Cid", "Cid /warp");
        assertEquals(List.of("[Cid actionbar] ✦ Teleporting to Arena in 1..."), run("click 580 290"));
        // The one-second warmup is 20 ticks: nothing has moved after 19.
        run("tick 19");
        assertEquals("minecraft:overworld 0.5 64.0 0.5", where("Cid"));
        run("tick 1");
        // The 20th tick runs the command, so the player stands at 5, 70, 5 exactly, with no
        // centring.
        assertEquals("minecraft:overworld 5.0 70.0 5.0", where("Cid"));
        run("Cid /warp", "click 580 330");
        // There is no countdown, and the landing is the command's fixed point rather than a random
        // one.
        assertEquals("minecraft:overworld -5.0 70.0 -5.0", where("Cid"));
        run("leave Cid");
    }
}
