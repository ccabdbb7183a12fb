/*
 * Walks the faction flow through TestHost commands: the overview before pledging, a join refused
 * until the initiation quest line is complete, then armour and a signing bonus on join. It then
 * covers the switch fee and lockout, the trials menu, the weekly standings and the op tools.
 * Faction membership and balances carry over from one command to the next within a test. Each
 * expectation therefore depends on what the earlier commands left behind, so their order matters.
 */
package com.dravorix.cobblemoneconomy.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.TestHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;

/** /faction overview, join behind the initiation line, switch, quests, top and the admin tools. */
class FactionCommandTest {

    @Test
    void joinWaitsForTheTrialThenIssuesArmourAndBonusAndSwitchCostsAndLocks() {
        List<String> out = TestHost.run("join Una", "Una /faction");
        // No one has pledged yet, so every faction shows 0 members, and Glacier counts as the
        // smallest with its bonus advertised.
        assertTrue(out.contains("[Una] You haven't pledged to a faction yet."), out.toString());
        assertTrue(out.contains("[Una]  Glacier (Articuno) — 0 members"), out.toString());
        assertTrue(out.contains("[Una] Signing bonus: 5,000 PokeCoins for joining Team Glacier, the smallest faction."), out.toString());
        // Joining is blocked until the initiation_glacier quest line is finished, and the refusal
        // points to /faction quests.
        assertEquals(List.of("[Una] You have not earned your place with Team Glacier yet. Speak to their leader and finish"
                + " The Glacier Trial — /faction quests"), TestHost.run("Una /faction join glacier"));
        // The console completes all 4 quests of the line at once, which unlocks the join.
        assertEquals(List.of("[console] Completed 4 quest(s) of initiation_glacier for Una."),
                TestHost.run("console /faction quest complete Una initiation_glacier"));
        // Una is the first joiner, so Glacier is still the smallest and the 5,000 bonus is paid
        // together with the armour.
        assertEquals(List.of("[Una] Your Team Glacier armour has been issued. Wear it with pride.",
                "[Una] Signing bonus: 5,000 PokeCoins for joining the smallest faction.",
                "[Una] Welcome to Team Glacier. Calm, witty, well thought out."), TestHost.run("Una /faction join glacier"));
        // The four armour pieces are placed in inventory slots 8 to 11, one piece per slot.
        assertTrue(TestHost.run("look Una").get(0).contains("8=conquestadditions:glacier_helmet 9=conquestadditions:glacier_chestplate"
                + " 10=conquestadditions:glacier_leggings 11=conquestadditions:glacier_boots"));
        out = TestHost.run("Una /faction");
        // A new member starts at the Fledgling tier with the full 250 points still to earn.
        assertEquals("[Una] Team Glacier  Fledgling", out.get(0));
        assertTrue(out.contains("[Una]  Participation bar: 250 points (250 to go)"), out.toString());
        // A second join is refused; only /faction switch changes the faction.
        assertEquals(List.of("[Una] You're already pledged to Team Glacier. Use /faction switch to change."),
                TestHost.run("Una /faction join inferno"));

        // A second Glacier joiner is not joining the smallest faction: no bonus.
        TestHost.run("join Vic", "console /faction quest complete Vic initiation_glacier");
        // The armour is still issued to Vic; only the bonus line is missing.
        assertEquals(List.of("[Vic] Your Team Glacier armour has been issued. Wear it with pride.",
                "[Vic] Welcome to Team Glacier. Calm, witty, well thought out."), TestHost.run("Vic /faction join glacier"));

        // Una's coins fall short of the 50,000 fee, so nothing changes.
        assertEquals(List.of("[Una] Switching factions costs 50,000 PokeCoins."), TestHost.run("Una /faction switch tempest"));
        // 50,100 − 50,000 fee leaves 100, which the balance check below confirms.
        TestHost.run("console /eco set Una pokecoins 50100");
        assertEquals(List.of("[Una] You now fly with Team Tempest. Chaotic, instinctive, fast to the point of reckless."),
                TestHost.run("Una /faction switch tempest"));
        assertEquals(List.of("[Una] PokeCoins: 100  |  PokeGems: 0"), TestHost.run("Una /balance"));
        // Naming the faction already held gets its own message, while any other target runs into
        // the 3-day lockout.
        assertEquals(List.of("[Una] You're already in Team Tempest."), TestHost.run("Una /faction switch tempest"));
        assertEquals(List.of("[Una] You switched recently. You can switch again in 3 days."), TestHost.run("Una /faction switch glacier"));
        // The lockout also shows in the overview as days left.
        assertTrue(TestHost.run("Una /faction").contains("[Una]  Switch lockout: 3 days left"));
        TestHost.run("join Wyn");
        // Switching needs an earlier pledge, and join only accepts the three faction names.
        assertEquals(List.of("[Wyn] You haven't pledged to anyone yet. Use /faction join."), TestHost.run("Wyn /faction switch tempest"));
        assertEquals(List.of("[Wyn] That isn't one of the three factions."), TestHost.run("Wyn /faction join rocket"));
    }

    @Test
    void questsMenuStandingsAndAdminTools() throws Exception {
        // Yan is an op for the admin commands below; Xia opens the trials menu, which the "menu"
        // command reads back.
        TestHost.run("join Xia", "join Yan op", "Xia /faction quests");
        List<String> menu = TestHost.run("menu");
        assertEquals("[menu] Faction Trials (6 rows)", menu.get(0));
        // Slot 1 holds the first Glacier trial with progress 0 / 30 and its Crest reward; slot 2
        // is a later step shown as locked.
        assertTrue(menu.contains("[menu] 1: minecraft:snowball x1 \"Cold Open\" | Catch 30 Pokemon. | 0 / 30 | +5 Crests"), menu.toString());
        assertTrue(menu.contains("[menu] 2: minecraft:gray_stained_glass_pane x1 \"Locked\""), menu.toString());
        List<String> top = TestHost.run("Xia /faction top");
        assertEquals("[Xia] This week's standings", top.get(0));
        // No faction has points yet, so the top line shows 0 points and a multiplier written as x
        // with two decimals.
        assertTrue(top.get(1).matches("\\[Xia]  1\\. Team \\w+ — 0 points \\(x\\d\\.\\d\\d\\)"), top.toString());

        // bypass is limited to ops, so Xia's attempt fails to parse.
        assertTrue(TestHost.run("Xia /faction bypass").get(0).startsWith("[Xia] Incorrect argument for command"));
        // Each call flips bypass, so two calls in a row give on and then off.
        assertEquals(List.of("[Yan] Faction bypass on."), TestHost.run("Yan /faction bypass"));
        assertEquals(List.of("[Yan] Faction bypass off."), TestHost.run("Yan /faction bypass"));
        // A single catch counts toward Cold Open although Xia never pledged, which gives 1/30
        // below; completing inferno's line is what makes its status show ticks.
        TestHost.run("catch Xia psyduck", "console /faction quest complete Xia initiation_inferno");
        assertEquals(List.of("[Yan] initiation_glacier for Xia:", "[Yan]   Cold Open  1/30", "[Yan]   Frozen Study  0/15",
                "[Yan]   The Long Watch  0/240", "[Yan]   Hold the Line  0/60"),
                TestHost.run("Yan /faction quest status Xia initiation_glacier"));
        // A finished quest is shown with ✔ and "done" in place of a progress count.
        assertTrue(TestHost.run("Yan /faction quest status Xia initiation_inferno").contains("[Yan] ✔ First Spark  done"));
        // Reset clears all 4 quests of the line in one command.
        assertEquals(List.of("[Yan] Reset 4 quest(s) of initiation_inferno for Xia."),
                TestHost.run("Yan /faction quest reset Xia initiation_inferno"));
        // An unknown quest line is reported back by name.
        assertEquals(List.of("[Yan] Unknown quest line: nope"), TestHost.run("Yan /faction quest complete Xia nope"));

        Path file = FabricLoader.getInstance().getConfigDir().resolve("conquestadditions/factions.json");
        // Edits the file on disk so the reload has a visible change to pick up.
        Files.writeString(file, Files.readString(file).replace("\"showMultiplier\": true", "\"showMultiplier\": false"));
        assertEquals(List.of("[Yan] Reloaded factions.json and faction_quests.json."), TestHost.run("Yan /faction reload"));
        // With showMultiplier false, the standings line ends at the points and the "(xN.NN)" part
        // is gone.
        assertTrue(TestHost.run("Xia /faction top").get(1).endsWith(" — 0 points"));
    }
}
