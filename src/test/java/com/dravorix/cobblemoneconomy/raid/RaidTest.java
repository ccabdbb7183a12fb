/*
 * Drives full raid cycles through TestHost commands and ticks, reading chat, boss bars, balances,
 * inventories and world entities. Each test first calls raids, which rewrites raids.json with one
 * Test tier plus extra keys, then stops any running raid and reloads. The cycle runs from /raid
 * start through a lobby, the boss spawn, damage from battle wins, clear or escape, and a catch
 * window. Raid Pokemon are found by the csr_region tag in their persistent data: raid_boss for
 * bosses and raid_catch for rewards.
 */
package com.dravorix.cobblemoneconomy.raid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dravorix.cobblemoneconomy.TestHost;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The raid cycle and /raid. */
class RaidTest {

    /** One tier with a snorlax boss; lobby 10 s, active 30 s. */
    private static void raids(String extra) throws IOException {
        // The extra string is spliced in just after the opening brace, so callers must end it with
        // a comma and a space.
        TestHost.boot();
        Files.writeString(FabricLoader.getInstance().getConfigDir().resolve("conquestadditions/raids.json"), "{" + extra
                + "\"lobbySeconds\": 10, \"activeMinutes\": 0, \"tiers\": [{\"name\": \"Test\", \"hpPool\": 300,"
                + " \"hpPerPlayer\": 0, \"damagePerWin\": 100, \"coinReward\": 400, \"gemReward\": 2, \"premierBalls\": 3,"
                + " \"speciesPool\": [\"snorlax\"]}]}");
        // Stopping before reloading clears any raid left by an earlier test or earlier call, so
        // the new config starts from idle.
        TestHost.run("console /raid stop", "console /raid reload");
    }

    /**
     * Collects world entities that are Pokemon whose persistent csr_region equals the given tag.
     */
    private static List<PokemonEntity> raidMons(String tag) {
        List<PokemonEntity> out = new ArrayList<>();
        for (class_1297 e : Host.server.method_30002().method_27909()) {
            if (e instanceof PokemonEntity pe && tag.equals(pe.getPokemon().getPersistentData().method_10558("csr_region"))) out.add(pe);
        }
        return out;
    }

    @Test
    void raidClearsPaysContributorsAndNamesMvp() throws IOException {
        // Setting the MVP minimum to 2 is met by the two raiders, Ra and Rb.
        raids("\"mvpMinParticipants\": 2, ");
        TestHost.run("join Ra op", "join Rb", "Ra /raid setden");
        assertEquals(List.of("[broadcast] ⚔ A Test Raid is forming at the den! Boss: ???. Type /raid join — starts in 10s.",
                "[Ra] Raid started."), TestHost.run("Ra /raid start"));
        assertEquals(List.of("[Ra bossbar] Test Raid — ??? — starts in 10s (/raid join) [100%]"), TestHost.run("bossbar Ra"));
        assertEquals(List.of("[Ra] You joined the Test raid! Head to the den and battle the boss.",
                "[broadcast] ⚔ Ra joined the raid! (1/8 slots filled)"), TestHost.run("Ra /raid join"));
        TestHost.run("Rb /raid join");
        // 200 ticks at 20 per second is the 10 s lobby, after which the boss spawns.
        assertTrue(TestHost.run("tick 200").contains(
                "[broadcast] The Test raid boss Snorlax (x1.5 size) has appeared! Battle it down before time runs out!"));
        assertEquals(List.of("[Rb bossbar] Test Raid: Snorlax [100%]"), TestHost.run("bossbar Rb"));
        // With hpPool 300, hpPerPlayer 0 and damagePerWin 100, one win leaves 200; the bar then
        // shows 200/300, about 67%.
        assertTrue(TestHost.run("win Ra near snorlax").contains("[Ra actionbar] You dealt 100 damage to the raid boss! (200/300 left)"));
        assertEquals(List.of("[Rb bossbar] Test Raid: Snorlax [67%]"), TestHost.run("bossbar Rb"));
        assertTrue(TestHost.run("Rb /raid status").get(0).startsWith("[Rb] The Test raid boss Snorlax is up! HP 200/300, "));
        TestHost.run("win Ra near snorlax");
        // Rb's win takes the pool to 0. Ra has dealt 200 of the 300 damage and is named MVP.
        List<String> out = TestHost.run("win Rb near snorlax");
        assertTrue(out.contains("[broadcast] The Test raid boss Snorlax was defeated! Contributors, grab your Premier Balls"
                + " and catch your reward!"), out.toString());
        assertTrue(out.contains("[Rb] Raid cleared! +400 coins, +2 gems, +3 balls. A wild Snorlax appeared — catch it before it flees!"));
        assertTrue(out.contains("[broadcast] 🏆 Ra was the raid MVP (200 damage) and earned a bonus 1x Master Ball!"), out.toString());
        assertEquals(List.of("[Rb bossbar] Raid cleared! Catch your reward! [0%]"), TestHost.run("bossbar Rb"));
        assertEquals(List.of("[Ra] PokeCoins: 450  |  PokeGems: 2"), TestHost.run("Ra /balance"));
        // Sums premier ball stacks across the inventory; the total must equal premierBalls 3.
        class_3222 rb = Host.server.method_3760().method_14566("Rb");
        int balls = 0;
        for (class_1799 s : rb.method_31548().field_7547) {
            if (s.method_7909() == class_7923.field_41178.method_10223(class_2960.method_60654("cobblemon:premier_ball"))) balls += s.method_7947();
        }
        assertEquals(3, balls);
        assertTrue(raidMons("raid_boss").isEmpty());
        // Each contributor gets their own catch reward, tagged with their UUID in raid_owner;
        // exactly one belongs to Rb.
        assertEquals(1, raidMons("raid_catch").stream()
                .filter(m -> m.getPokemon().getPersistentData().method_10558("raid_owner").equals(rb.method_5845())).count());
        // the catch window closes: the uncaught reward goes
        TestHost.run("tick 1200");
        // 1200 ticks outlast the catch window, so Rb's uncaught reward is removed and the boss bar
        // goes away.
        assertTrue(raidMons("raid_catch").isEmpty());
        assertEquals(List.of(), TestHost.run("bossbar Rb"));
    }

    @Test
    void joinRefusalsHealLeaveAndStop() throws IOException {
        // With maxParticipants 1, Jb's join fills the raid and Jc is turned away.
        raids("\"maxParticipants\": 1, ");
        TestHost.run("join Ja op", "join Jb", "join Jc");
        // No raid has been started yet, so the join is refused outright.
        assertEquals(List.of("[Jb] There's no raid to join right now. Next one is coming — watch chat!"), TestHost.run("Jb /raid join"));
        TestHost.run("Ja /raid start", "Jb /raid join");
        assertEquals(List.of("[Ja] A raid is already running."), TestHost.run("Ja /raid start"));
        assertEquals(List.of("[Jb] You're already in this raid."), TestHost.run("Jb /raid join"));
        assertEquals(List.of("[Jc] This raid is full (1/1)! Be quicker next time — watch chat for the next raid."),
                TestHost.run("Jc /raid join"));
        assertEquals(List.of("[Jc] You are not in a raid. /raid join"), TestHost.run("Jc /raid heal"));
        // Each raider gets two heals per raid: the first leaves 1 and the third is refused.
        assertEquals(List.of("[Jb] Party healed. 1 heal left this raid."), TestHost.run("Jb /raid heal"));
        TestHost.run("Jb /raid heal");
        assertEquals(List.of("[Jb] You have used all 2 of your heals for this raid."), TestHost.run("Jb /raid heal"));
        assertEquals(List.of("[Jb] You left the raid."), TestHost.run("Jb /raid leave"));
        // Rewriting the config and reloading also stops the running raid, so Ja can start a new
        // one that has a badge requirement.
        raids("\"minBadgesToJoin\": 1, ");
        TestHost.run("Ja /raid start");
        assertEquals(List.of("[Jb] Raids are for trainers with at least 1 Gym Badges. Come back stronger!"), TestHost.run("Jb /raid join"));
        assertEquals(List.of("[Ja] Raid stopped."), TestHost.run("Ja /raid stop"));
        assertEquals(List.of("[Jb] No active raid. Next in ~60m."), TestHost.run("Jb /raid status"));
        // Jb is not op, so stop is not available to them as a subcommand.
        assertTrue(TestHost.run("Jb /raid stop").get(0).startsWith("[Jb] Incorrect argument"));
    }

    @Test
    void driftingBossReturnsToItsOwnSlotAndTheRaidTimesOut() throws IOException {
        // maxBossEntities 3 with three raiders gives three bosses; the 220 ticks cover the
        // 200-tick lobby plus margin.
        raids("\"maxBossEntities\": 3, ");
        TestHost.run("join Da op", "join Db", "join Dc", "Da /raid start", "Da /raid join", "Db /raid join", "Dc /raid join",
                "tick 220");
        assertEquals(3, raidMons("raid_boss").size());
        // one raider leaves: the pack shrinks by the boss in slot 0
        TestHost.run("Da /raid leave", "tick 20");
        // After Da leaves, the pack drops the slot-0 boss, and the one in slot 2 remains.
        PokemonEntity slot2 = raidMons("raid_boss").stream()
                .filter(b -> b.getPokemon().getPersistentData().method_10550("raid_slot") == 2).findFirst().orElseThrow();
        // The boss is moved 20 blocks off; one tick later it must be back at its ring spot, radius
        // 6 from (0.5, 0.5) at angle pi/3, which is x = 3.5 and z of about 5.696.
        slot2.method_5808(20.5, 64, 0.5, 0, 0);
        TestHost.run("tick 1");
        assertEquals(0.5 + 6 * Math.cos(Math.PI / 3), slot2.method_23317(), 1e-9);
        assertEquals(0.5 + 6 * Math.sin(Math.PI / 3), slot2.method_23321(), 1e-9);
        // 600 more ticks run the active phase out, and the boss escapes with no clear.
        assertTrue(TestHost.run("tick 600").contains(
                "[broadcast] The raid boss Snorlax withstood the assault and escaped… Better luck next raid!"));
        assertTrue(raidMons("raid_boss").isEmpty());
    }
}
