package com.dravorix.cobblemoneconomy.skindex;

import static com.dravorix.cobblemoneconomy.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.dravorix.cobblemoneconomy.network.SkinInspectS2CPayload;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import org.junit.jupiter.api.Test;
import standin.Host;

/** I5: the join scan records and announces skins; /skindex menu and its inspect payload; /skindex list; /skindex reload. */
class SkindexTest {

    @Test
    void joinScanMenuInspectListAndReload() throws Exception {
        run("join Ann", "join Ops op", "pokemon Ann beedrill 10 - mega");
        assertTrue(run("tick 60").contains("[Ann] Skindex: new skin collected — Mega Beedrill!"));
        run("Ann /skindex");
        assertEquals(List.of("[menu] Skindex — 1/2 collected (6 rows)",
                "[menu] 0: minecraft:lime_stained_glass_pane x1 \"Mega Beedrill\" | Collected | Click to inspect",
                "[menu] 1: minecraft:gray_stained_glass_pane x1 \"Shiny Eevee\" | Not collected yet | Click to inspect"), run("Ann menu"));

        List<class_8710> sent = new ArrayList<>();
        ServerPlayNetworking.clientAccepts = (p, id) -> true;
        ServerPlayNetworking.toClient = (p, payload) -> sent.add(payload);
        run("Ann slot 0", "Ann slot 1", "Ann slot 2");
        assertEquals(List.of(new SkinInspectS2CPayload("beedrill", "mega", "Mega Beedrill", true),
                new SkinInspectS2CPayload("eevee", "shiny", "Shiny Eevee", false)), sent);

        assertEquals(List.of("[Ann] Skindex: 1/2 skins collected.", "[Ann] Top collectors:", "[Ann]  1. Ann — 1"), run("Ann /skindex list"));
        class_3222 ann = Host.server.method_3760().method_14566("Ann");
        Cobblemon.INSTANCE.getStorage().getParty(ann).remove(Cobblemon.INSTANCE.getStorage().getParty(ann).get(0));
        assertEquals(List.of("[Ann] Skindex: 0/2 skins collected."), run("Ann /skindex list"));
        Files.writeString(FabricLoader.getInstance().getConfigDir().resolve("conquestadditions/skins.json"),
                "{\"skins\": [{\"species\": \"beedrill\", \"aspect\": \"mega\", \"displayName\": \"Mega Beedrill\"}]}");
        assertEquals(List.of("[Ops] Skindex reloaded — 1 skin(s) registered."), run("Ops /skindex reload"));
        run("pokemon Ann beedrill 10 - mega");
        assertEquals(List.of("[Ann] Skindex: new skin collected — Mega Beedrill!", "[Ann] Skindex: 1/1 skins collected.",
                "[Ann] Top collectors:", "[Ann]  1. Ann — 1"), run("Ann /skindex list"));
        assertTrue(run("Ann /skindex reload").get(0).startsWith("[Ann] Incorrect argument"));
    }
}
