/*
 * Drives the skin collection feature end to end through the scripted test host, in one method
 * whose steps share server state. A player is given a mega Beedrill, and ticks let the join scan
 * find and announce it. The /skindex menu, the client inspect screen with its zoom and turn, and
 * /skindex list are then checked in turn. Finally the party and skins.json are changed and the
 * op-only reload is run, so each assertion depends on what the earlier run calls left behind.
 */
package com.dravorix.cobblemoneconomy.skindex;

import static com.dravorix.cobblemoneconomy.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The join scan records and announces skins; /skindex menu and, on the client, the skin inspect screen; /skindex list; /skindex reload. */
class SkindexTest {

    @Test
    void joinScanMenuInspectListAndReload() throws Exception {
        run("join Ann", "join Ops op", "pokemon Ann beedrill 10 - mega");
        // The announcement is only looked for in the output of these 60 ticks, so the join scan
        // must fire within them.
        assertTrue(run("tick 60").contains("[Ann] Skindex: new skin collected — Mega Beedrill!"));
        run("Ann /skindex");
        // Two skins are registered at this point, which gives 1/2. The collected one is a lime
        // pane and the uncollected one a gray pane.
        assertEquals(List.of("[menu] Skindex — 1/2 collected (6 rows)",
                "[menu] 0: minecraft:lime_stained_glass_pane x1 \"Mega Beedrill\" | Collected | Click to inspect",
                "[menu] 1: minecraft:gray_stained_glass_pane x1 \"Shiny Eevee\" | Not collected yet | Click to inspect"), run("Ann menu"));

        // Ann is the client's player: a click shows the skin on the client, where a scroll zooms and a drag turns it.
        run("Ann slot 0", "scroll 480 270 2", "drag 480 270 520 250");
        // The Beedrill's 189.8° turn and 67.0 scale are read after the scroll of 2 and the drag of
        // 40 right and 20 up.
        List<String> shown = run("screen");
        assertTrue(shown.containsAll(List.of("[screen] SkinInspectScreen \"Mega Beedrill\"", "[screen] text 420,42 #FF55FF55 \"✔ In your collection\"",
                "[screen] model 480,310 cobblemon:beedrill [mega] rotation 189.8° about 0.02,0.98,-0.17 scale 67.0")), shown.toString());
        // Nothing is drawn over the name, status and model: the hint is the last thing drawn.
        assertEquals("[screen] text 330,518 #FF555555 \"Drag to rotate  •  Scroll to zoom  •  Esc to close\"", shown.get(shown.size() - 1));
        // The screen is read after both clicks and must still show the Shiny Eevee, so the click
        // on slot 2, past the two listed skins, must not replace it.
        run("Ann slot 1", "Ann slot 2");
        shown = run("screen");
        // This model got no scroll or drag, unlike the Beedrill above.
        assertTrue(shown.containsAll(List.of("[screen] SkinInspectScreen \"Shiny Eevee\"",
                "[screen] text 345,42 #FFFF5555 \"✖ Not yet collected — found in premium crates\"",
                "[screen] model 480,310 cobblemon:eevee [shiny] rotation 150.0° about 0.00,1.00,0.00 scale 55.0")), shown.toString());

        // Only collectors with at least one skin appear under Top collectors.
        assertEquals(List.of("[Ann] Skindex: 1/2 skins collected.", "[Ann] Top collectors:", "[Ann]  1. Ann — 1"), run("Ann /skindex list"));
        class_3222 ann = Host.server.method_3760().method_14566("Ann");
        // Removing Ann's only party member drops her count to 0, and the Top collectors lines
        // vanish with it. The list therefore counts skins still held, not ones seen once.
        Cobblemon.INSTANCE.getStorage().getParty(ann).remove(Cobblemon.INSTANCE.getStorage().getParty(ann).get(0));
        assertEquals(List.of("[Ann] Skindex: 0/2 skins collected."), run("Ann /skindex list"));
        // Rewrites the skin config to one entry. The reload below reports one skin.
        Files.writeString(FabricLoader.getInstance().getConfigDir().resolve("conquestadditions/skins.json"),
                "{\"skins\": [{\"species\": \"beedrill\", \"aspect\": \"mega\", \"displayName\": \"Mega Beedrill\"}]}");
        assertEquals(List.of("[Ops] Skindex reloaded — 1 skin(s) registered."), run("Ops /skindex reload"));
        // The new-skin message for this gift appears in the next run's output, ahead of the list
        // lines.
        run("pokemon Ann beedrill 10 - mega");
        assertEquals(List.of("[Ann] Skindex: new skin collected — Mega Beedrill!", "[Ann] Skindex: 1/1 skins collected.",
                "[Ann] Top collectors:", "[Ann]  1. Ann — 1"), run("Ann /skindex list"));
        // A non-op gets the command parser's "Incorrect argument", so the reload branch is hidden
        // by permission.
        assertTrue(run("Ann /skindex reload").get(0).startsWith("[Ann] Incorrect argument"));
    }
}
