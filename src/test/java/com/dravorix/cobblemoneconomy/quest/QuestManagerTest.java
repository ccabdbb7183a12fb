/*
 * Runs scripted TestHost commands and checks the exact output lines for quest chains and dailies.
 * The first test covers the built-in chain: its menu layout, clicks on non-interactive slots, the
 * text list, the op-only reload, and a first-catch reward that pays once. The second test
 * overwrites quests.json with a small two-tier chain plus one daily, reloads it, and advances each
 * quest type in turn. It ends by deleting the file and reloading, so later tests see the default
 * quests again.
 */
package com.dravorix.cobblemoneconomy.quest;

import static com.dravorix.cobblemoneconomy.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.network.BuyItemC2SPayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;
import standin.Host;

/** /quests menu, /quests list, /quests reload; chain and daily progress from every source, rewards, live quests. */
class QuestManagerTest {

    @Test
    void menuListReloadAndFirstCatch() {
        // Only Oz is op, which is what lets the reload at the end of this test succeed.
        run("join Pia", "join Oz op");
        run("Pia /quests");
        List<String> menu = run("Pia menu");
        assertTrue(menu.containsAll(List.of("[menu] Trainer's Journey (6 rows)",
                "[menu] 0: cobblemon:poke_ball x1 \"◈ Your First Catch\" | Throw a Poke Ball at a wild Pokemon. | Every trainer starts here. "
                        + "|   | Progress: 0 / 1 | Reward: 125 coins",
                "[menu] 1: minecraft:gray_dye x1 \"Build a Team\" | Locked",
                "[menu] 9: minecraft:gray_stained_glass_pane x1 \"Locked\"",
                "[menu] 31: minecraft:iron_bars x1 \"Daily Quests — locked\" | Finish Trainer's Journey | to unlock repeatable dailies.",
                "[menu] 53: minecraft:writable_book x1 \"Trainer's Journey\" | 0 of 15 steps complete |   | Now: Your First Catch")), menu.toString());
        // Slot 0 is the current quest and slot 31 is the locked dailies tile; the next assertion
        // proves neither click changes the menu.
        run("Pia slot 0", "Pia slot 31");
        assertEquals(menu, run("Pia menu"));
        assertEquals(List.of("[Pia] ◈ Your First Catch", "[Pia]   Throw a Poke Ball at a wild Pokemon.", "[Pia]   Every trainer starts here.",
                "[Pia]   Progress: 0 / 1"), run("Pia /quests list"));
        // Pia lacks op, so the reload subcommand is not offered to her and the parser rejects it.
        assertTrue(run("Pia /quests reload").get(0).startsWith("[Pia] Incorrect argument"));
        assertEquals(List.of("[Oz] Reloaded quests.json."), run("Oz /quests reload"));

        // The First Catch quest needs 1 catch, so this one catch completes it and pays 125 coins.
        List<String> caught = run("catch Pia pidgey");
        assertTrue(caught.containsAll(List.of("[Pia]   +125 PokeCoins", "[Pia] ✔ Quest complete: Your First Catch",
                "[Pia] ◈ Next: Build a Team  /quests")), caught.toString());
        // The quest is already done, so a second catch must not complete it again.
        assertFalse(String.join("\n", run("catch Pia rattata")).contains("Quest complete"));
    }

    @Test
    void everySourceAdvancesTheChainThenTierRewardsDailiesAndLiveQuests() throws Exception {
        run("join Quin", "join Ola op");
        // The file the reload reads; writeString replaces whatever is there.
        Path file = FabricLoader.getInstance().getConfigDir().resolve("conquestadditions/quests.json");
        Files.writeString(file, """
                {"tiers": [{"id": "t1", "title": "Basics", "completeCoins": 100, "completeItems": ["minecraft:diamond:2"],
                  "completeCommands": ["eco give %player% pokegems 7"], "completeBroadcast": "&6%player% finished Basics!",
                  "quests": [{"id": "c", "title": "Catch", "type": "CATCH"}, {"id": "b", "title": "Battle", "type": "BATTLE_WIN", "amount": 2},
                    {"id": "s", "title": "Shop", "type": "SHOP_BUY"}, {"id": "e", "title": "Earn", "type": "EARN_COINS", "amount": 50},
                    {"id": "p", "title": "Play", "type": "PLAYTIME"}]},
                  {"id": "t2", "title": "Rich", "quests": [{"id": "r", "title": "Hold 5000", "type": "BALANCE", "amount": 5000}]}],
                 "dailies": [{"id": "d", "title": "Daily Kill", "type": "MOB_KILL", "amount": 2, "rewardCoins": 40}]}""");
        // The finally block restores the defaults even if an assertion in journey fails.
        try {
            journey();
        } finally {
            Files.delete(file);
            run("Ola /quests reload");
        }
    }

    private static void journey() {
        // The kill made here, before dailies unlock, does not count toward Daily Kill: two more
        // kills are needed further down.
        run("Ola /quests reload", "kill Quin");
        assertTrue(run("catch Quin pidgey").contains("[Quin] ✔ Quest complete: Catch"));
        // Battle has amount 2, so the first win only advances it and the second completes it.
        run("win Quin npc trainer");
        assertTrue(run("win Quin npc trainer").contains("[Quin] ✔ Quest complete: Battle"));
        // Buying through the client payload, as the shop screen would, completes Shop, which moves
        // the list on to Earn.
        ServerPlayNetworking.receive(Host.server.method_3760().method_14566("Quin"), new BuyItemC2SPayload("pokeballs", 1, 1, false));
        assertEquals("[Quin] ◈ Earn", run("Quin /quests list").get(0));
        // An npc win pays 50 PokeCoins, which exactly meets Earn's amount of 50.
        assertTrue(run("win Quin npc trainer").contains("[Quin] ✔ Quest complete: Earn"));

        // The 1200 ticks complete Play, which finishes tier t1 and fires its rewards, broadcast
        // and daily unlock in one batch.
        List<String> tier = run("tick 1200");
        assertTrue(tier.containsAll(List.of("[Quin] ✔ Quest complete: Play", "[Quin] ★ Basics complete!",
                "[Quin] Daily quests are now available — /quests", "[broadcast] §6Quin finished Basics!", "[Quin] ◈ Next: Hold 5000  /quests")), tier.toString());
        // Scans every inventory stack for the two diamonds granted by completeItems
        // "minecraft:diamond:2".
        assertTrue(Host.server.method_3760().method_14566("Quin").method_31548().field_7547.stream()
                .anyMatch(s -> class_7923.field_41178.method_10221(s.method_7909()).toString().equals("minecraft:diamond") && s.method_7947() == 2));

        run("kill Quin");
        List<String> daily = run("kill Quin");
        assertTrue(daily.containsAll(List.of("[Quin]   +40 PokeCoins", "[Quin] ✔ Daily complete: Daily Kill", "[Quin] ★ Clean sweep! 1 dailies done.")),
                daily.toString());
        // The daily is already complete at 2/2, so a further kill produces no output at all.
        assertEquals(List.of(), run("kill Quin"));
        run("Quin /quests");
        assertTrue(run("Quin menu").contains("[menu] 18: minecraft:lime_dye x1 \"✔ Daily Kill\" |   | Complete"));

        // BALANCE progress is read from the current balance: 4999 shows as 4999 / 5000.
        run("console /eco set Quin pokecoins 4999");
        assertEquals(List.of("[Quin] ◈ Hold 5000", "[Quin]   Progress: 4999 / 5000"), run("Quin /quests list"));
        // At 5000 the next /quests list completes Hold 5000, finishing tier t2 and the whole
        // chain.
        run("console /eco set Quin pokecoins 5000");
        assertEquals(List.of("[Quin] ✔ Quest complete: Hold 5000", "[Quin] ★ Rich complete!", "[Quin] Trainer's Journey: complete!",
                "[Quin] ✔ Daily Kill — 2/2"), run("Quin /quests list"));
        // Coins equal the value set by /eco set, because that overwrote the earlier coin rewards.
        assertEquals(List.of("[Quin] PokeCoins: 5000  |  PokeGems: 32"), run("Quin /balance"));
    }
}
