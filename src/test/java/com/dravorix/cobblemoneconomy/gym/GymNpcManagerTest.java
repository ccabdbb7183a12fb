/*
 * Tests gym and league battles by reporting NPC wins through run, then reading balances, badges,
 * titles and faction points from the economy and the player. Gym leaders wait for their gym's
 * trainers to be beaten, the Elite Four wait for all eight badges, and the Champion waits for all
 * four Elite Four wins. Each first win pays once. /gymnpc acts on the gym NPC nearest the player,
 * and later ticks put that NPC back in its position and facing.
 */
package com.dravorix.cobblemoneconomy.gym;

import static com.dravorix.cobblemoneconomy.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.economy.BadgeItems;
import com.dravorix.cobblemoneconomy.economy.KantoGym;
import com.dravorix.cobblemoneconomy.item.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Cobblemon NPC battles against gym leaders, grunts, the Elite Four and the Champion; /gymnpc. */
class GymNpcManagerTest {

    @Test
    void leaderRefusesUntilGruntsAreBeatenThenAwardsTheBadge() {
        run("join Jay");
        // Jay's UUID is taken from the host's online players so the economy can be queried
        // directly.
        UUID jay = Host.server.method_3760().method_14566("Jay").method_5667();
        // Brock needs 3 of his gym's trainers beaten first.
        assertEquals(List.of("[Jay] Brock won't battle you until you've beaten the gym's trainers — 3 to go!"),
                run("win Jay npc conquest_brock"));
        // Beating the same grunt twice counts once, and conquest_pewter_grunt1 is recorded as
        // pewter_trainer1.
        run("win Jay npc conquest_pewter_grunt1", "win Jay npc conquest_pewter_grunt1");
        assertEquals(List.of("pewter_trainer1"), CobblemonEconomy.economy().listDefeatedTrainers(jay, "pewter"));
        // One trainer is recorded, so 2 are still to go.
        assertEquals(List.of("[Jay] Brock won't battle you until you've beaten the gym's trainers — 2 to go!"),
                run("win Jay npc conquest_brock"));
        // A grunt named after its leader counts for the leader's gym too.
        run("win Jay npc conquest_brock_grunt2", "win Jay npc conquest_pewter_grunt3", "console /eco set Jay pokecoins 0");
        // The third trainer is beaten, so this win pays the badge and its reward.
        assertTrue(run("win Jay npc conquest_brock").contains(
                "[broadcast] Jay defeated Brock and earned the Boulder Badge! (+250 PokeCoins, +5 PokeGems)"));
        assertTrue(CobblemonEconomy.economy().hasBadge(jay, "pewter"));
        // The badge is checked as an item the player holds, not only as a record in the economy.
        assertTrue(BadgeItems.playerHasBadgeItem(Host.server.method_3760().method_14566("Jay"), KantoGym.PEWTER));
        assertEquals(List.of("[Jay] PokeCoins: 300  |  PokeGems: 5"), run("Jay /balance"));
        // A repeat win names no badge, so the badge is awarded only once.
        assertFalse(String.join("\n", run("win Jay npc conquest_brock")).contains("Boulder Badge"));
    }

    @Test
    void eliteFourNeedsBadgesChampionNeedsEliteFourAndCrownsOnce() throws Exception {
        // Kim joins Glacier so faction points can be checked at the end.
        run("join Kim", "console /faction quest complete Kim initiation_glacier", "Kim /faction join glacier");
        Path file = FabricLoader.getInstance().getConfigDir().resolve("conquestadditions/factions.json");
        // Setting the gate to 0 lets the wins below score points straight away.
        Files.writeString(file, Files.readString(file).replace("\"playtimeGateMinutes\": 5", "\"playtimeGateMinutes\": 0"));
        run("console /faction reload");
        class_3222 kim = Host.server.method_3760().method_14566("Kim");
        // With no badges, the Elite Four refuse and report 0/8.
        assertEquals(List.of("[Kim] The Elite Four only accept challengers holding all 8 Gym Badges — you have 0/8."),
                run("win Kim npc conquest_e4_lorelei"));
        // Grants every Kanto gym badge through the console, using each gym's id.
        for (KantoGym g : KantoGym.values()) run("console /badge grant Kim " + g.id());
        // Badges alone do not open the Champion battle.
        assertEquals(List.of("[Kim] The Champion only battles those who have conquered the Elite Four — you've defeated 0/4."),
                run("win Kim npc conquest_champion"));
        assertTrue(run("win Kim npc conquest_e4_agatha").contains("[broadcast] Kim defeated Elite Four Agatha! (+3000 PokeCoins, +50 PokeGems)"));
        // A second Agatha win prints no broadcast.
        assertFalse(String.join("\n", run("win Kim npc conquest_e4_agatha")).contains("Elite Four Agatha"));
        run("win Kim npc conquest_e4_lorelei", "win Kim npc conquest_e4_bruno");
        // With three of four beaten, the Champion still refuses.
        assertEquals(List.of("[Kim] The Champion only battles those who have conquered the Elite Four — you've defeated 3/4."),
                run("win Kim npc conquest_champion"));
        // The fourth Elite Four win also announces that the Champion is open.
        assertTrue(run("win Kim npc conquest_e4_lance").contains("[broadcast] Kim has conquered the ENTIRE Elite Four — the Champion awaits!"));

        // Both currencies are zeroed so the Champion's reward can be read from the balance.
        run("console /eco set Kim pokecoins 0", "console /eco set Kim pokegems 0");
        assertTrue(run("win Kim npc conquest_champion").contains("[broadcast] 👑 Kim has defeated the Champion and joined the Hall of Fame! 👑"));
        // The Champion win makes champion the active title.
        assertEquals("champion", CobblemonEconomy.titles().getActive(kim.method_5667()));
        // The trophy is looked for among the stacks of the player's inventory.
        assertTrue(kim.method_31548().field_7547.stream().anyMatch(s -> s.method_31574(ModItems.CHAMPION_TROPHY)));
        assertEquals(List.of("[Kim] PokeCoins: 100050  |  PokeGems: 1000"), run("Kim /balance"));
        // A second Champion win has no Hall of Fame broadcast. It is still the seventh accepted
        // league win, after Agatha twice, Lorelei, Bruno, Lance and the first Champion win, so 14
        // + 300 + 188 = 502.
        assertFalse(String.join("\n", run("win Kim npc conquest_champion")).contains("Hall of Fame"));
        // At x0.75: 7 trainer wins x 2, each Elite Four member 75 once, the Champion 188 once.
        assertTrue(run("Kim /faction").contains("[Kim]  This week: 502 points"));
    }

    @Test
    void gymNpcsArePinnedAndFaceRelockRefreshActOnTheNearest() {
        // Lea joins as op so /gymnpc is allowed.
        run("join Lea op");
        // With no NPC nearby, face refuses and names the 6-block radius.
        assertEquals(List.of("[Lea] No gym NPC within 6 blocks. Stand next to one."), run("Lea /gymnpc face"));
        // Spawns a gym NPC and a plain villager NPC, then ticks so both exist.
        run("npc Lea conquest_misty", "npc Lea villager", "tick 100");
        class_3222 lea = Host.server.method_3760().method_14566("Lea");
        // Finds the NPC near Lea whose resource identifier path is conquest_misty.
        NPCEntity misty = lea.method_51469().method_8390(NPCEntity.class, lea.method_5829().method_1014(6),
                n -> n.getNpc().getResourceIdentifier().method_12832().equals("conquest_misty")).get(0);
        assertEquals(List.of("[Lea] Gym NPC now faces the way you're looking. It'll hold that direction."), run("Lea /gymnpc face"));
        // Moves Misty to x 4.5 with a yaw of 90.
        misty.method_5808(4.5, 64, 0.5, 90, 0);
        run("tick");
        // One tick puts her back at x 2.5 with a yaw of 0, her pinned spot and the direction set
        // by face.
        assertEquals(List.of(2.5, 0.0f), List.of(misty.method_23317(), misty.method_36454()));

        // She is moved again, to x 4.5 with a yaw of 45, before relock.
        misty.method_5808(4.5, 64, 0.5, 45, 0);
        assertEquals(List.of("[Lea] Gym NPC's home spot updated to here."), run("Lea /gymnpc relock"));
        // relock made this the new home, so after five ticks she is still at 4.5 facing 45.
        run("tick 5");
        assertEquals(List.of(4.5, 45.0f), List.of(misty.method_23317(), misty.method_36454()));
        // refresh reports one NPC, so the villager is not counted.
        assertEquals(List.of("[Lea] Refreshed 1 gym NPC from the datapack (levels/teams updated)."), run("Lea /gymnpc refresh"));
    }
}
