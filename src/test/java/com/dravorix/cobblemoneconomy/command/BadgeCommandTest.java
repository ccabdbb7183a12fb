/*
 * Runs badge and gym commands through the test host and checks their exact replies, broadcasts,
 * coin and gem rewards, and badge trophy items. The first test covers granting, claiming, removing
 * and listing a badge. The second covers refusals for unknown gym ids and for non-operators. The
 * third walks the required order: every gym trainer, then the leader, then all eight badges, then
 * the four Elite Four members in sequence. Balances are zeroed before rewards so each reward can
 * be checked by its exact total.
 */
package com.dravorix.cobblemoneconomy.command;

import static com.dravorix.cobblemoneconomy.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.economy.BadgeItems;
import com.dravorix.cobblemoneconomy.economy.KantoGym;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.Host;

/** /badges, /badges claim, /badge grant|remove|list; /gymtrainer defeat, /gymchallenge, /elitechallenge. */
class BadgeCommandTest {

    @Test
    void badgesGrantClaimRemoveAndList() {
        // Zeroing coins makes the later balance equal the badge reward alone; gems start at zero.
        run("join Gwen", "join Opal op", "console /eco set Gwen pokecoins 0");
        assertEquals(List.of("[Gwen] Your badges: 0/8 [???, ???, ???, ???, ???, ???, ???, ???]"), run("Gwen /badges"));
        assertEquals(List.of("[Gwen] You haven't earned any badges yet."), run("Gwen /badges claim"));
        assertEquals(List.of("[broadcast] Gwen defeated Brock and earned the Boulder Badge! (+250 PokeCoins, +5 PokeGems)"),
                run("Opal /badge grant Gwen pewter"));
        // A repeat grant is refused and pays no second reward; the balance check below still shows
        // 250 and 5.
        assertEquals(List.of("[Opal] Gwen already has the Boulder Badge."), run("Opal /badge grant Gwen pewter"));
        assertEquals(List.of("[Opal] Gwen's badges: 1/8 [Boulder Badge, ???, ???, ???, ???, ???, ???, ???]"), run("Opal /badges Gwen"));
        assertEquals(List.of("[Gwen] PokeCoins: 250  |  PokeGems: 5"), run("Gwen /balance"));

        class_3222 gwen = Host.server.method_3760().method_14566("Gwen");
        assertTrue(BadgeItems.playerHasBadgeItem(gwen, KantoGym.PEWTER));
        // Claiming restores nothing while the trophy item is still in the inventory.
        assertEquals(List.of("[Gwen] You're already carrying all your badge trophies."), run("Gwen /badges claim"));
        // Swaps every inventory stack that is this badge's trophy for the empty stack, so the next
        // claim has exactly one trophy to restore.
        gwen.method_31548().field_7547.replaceAll(s -> BadgeItems.isBadgeItem(s, KantoGym.PEWTER) ? class_1799.field_8037 : s);
        assertEquals(List.of("[Gwen] Restored 1 badge trophy item(s)."), run("Gwen /badges claim"));
        assertTrue(BadgeItems.playerHasBadgeItem(gwen, KantoGym.PEWTER));

        assertEquals(List.of("[Opal] Removed the Boulder Badge from Gwen."), run("Opal /badge remove Gwen pewter"));
        assertEquals(List.of("[Opal] Gwen does not have the Boulder Badge."), run("Opal /badge remove Gwen pewter"));
        // Removing a badge does not take back the coins and gems it paid.
        assertEquals(List.of("[Gwen] PokeCoins: 250  |  PokeGems: 5"), run("Gwen /balance"));
        // Only the start of the listing is pinned: the first gym with its trainer ids and the
        // beginning of the second.
        assertTrue(run("Opal /badge list").get(0).startsWith("[Opal] Kanto gyms:\n  pewter - Brock (Boulder Badge) - trainers: "
                + "pewter_trainer1, pewter_trainer2, pewter_trainer3\n  cerulean - Misty"));
    }

    @Test
    void unknownGymsAndNonOpsAreRefused() {
        run("join Rae", "join Sol op");
        // All three commands give the same refusal, which points to /badge list.
        for (String cmd : new String[] {"/badge grant Rae nowhere", "/badge remove Rae nowhere", "/gymchallenge Rae nowhere"}) {
            assertEquals(List.of("[Sol] Unknown gym id: nowhere. Run /badge list to see valid ids."), run("Sol " + cmd));
        }
        // The trainer-defeat command gives a shorter unknown-gym message with no hint.
        assertEquals(List.of("[Sol] Unknown gym id: nowhere"), run("Sol /gymtrainer defeat Rae nowhere nowhere_trainer1"));
        for (String cmd : new String[] {"/badge grant Rae pewter", "/badges Sol", "/gymchallenge Rae pewter", "/elitechallenge Rae lorelei"}) {
            // A non-operator gets a command parse error for each line, so these commands,
            // including viewing another player's badges, are not available to them.
            assertTrue(run("Rae " + cmd).get(0).matches("\\[Rae\\] (Unknown or incomplete|Incorrect argument for) command.*"), cmd);
        }
        // Viewing your own badges needs no operator rights.
        assertEquals(List.of("[Rae] Your badges: 0/8 [???, ???, ???, ???, ???, ???, ???, ???]"), run("Rae /badges"));
    }

    @Test
    void leaderNeedsEveryTrainerAndEliteFourGoesInOrder() {
        run("join Hank", "join Ivy op");
        // The leader's gym has three trainers, and none have been beaten yet.
        assertEquals(List.of("[Hank] Misty won't take you seriously yet - defeat 3 more trainer(s) in this gym first!"),
                run("Ivy /gymchallenge Hank cerulean"));
        assertEquals(List.of("[Hank] Gym trainer defeated! (1/3 in Misty's gym)"), run("Ivy /gymtrainer defeat Hank cerulean cerulean_trainer1"));
        // Defeating the same trainer again prints nothing and does not raise the count; two more
        // are still needed below.
        assertEquals(List.of(), run("Ivy /gymtrainer defeat Hank cerulean cerulean_trainer1"));
        // A trainer id from another gym is refused, and the message goes to the operator, not to
        // the player.
        assertEquals(List.of("[Ivy] Unknown trainer id 'pewter_trainer2' for gym cerulean."),
                run("Ivy /gymtrainer defeat Hank cerulean pewter_trainer2"));
        assertEquals(List.of("[Hank] Misty won't take you seriously yet - defeat 2 more trainer(s) in this gym first!"),
                run("Ivy /gymchallenge Hank cerulean"));
        run("Ivy /gymtrainer defeat Hank cerulean cerulean_trainer2");
        // The third defeat adds a second message saying the leader is now open.
        assertEquals(List.of("[Hank] Gym trainer defeated! (3/3 in Misty's gym)", "[Hank] You've beaten every trainer here - Misty will battle you now!"),
                run("Ivy /gymtrainer defeat Hank cerulean cerulean_trainer3"));
        assertEquals(List.of("[broadcast] Hank defeated Misty and earned the Cascade Badge! (+250 PokeCoins, +5 PokeGems)"),
                run("Ivy /gymchallenge Hank cerulean"));
        assertTrue(BadgeItems.playerHasBadgeItem(Host.server.method_3760().method_14566("Hank"), KantoGym.CERULEAN));
        // Challenging a leader who is already beaten prints nothing.
        assertEquals(List.of(), run("Ivy /gymchallenge Hank cerulean"));

        assertEquals(List.of("[Hank] The Elite Four only accept challengers holding all 8 Kanto badges. You have 1/8."),
                run("Ivy /elitechallenge Hank lorelei"));
        for (String gym : new String[] {"pewter", "vermilion", "celadon", "fuchsia", "saffron", "cinnabar"}) run("Ivy /badge grant Hank " + gym);
        // The eighth badge's grant replies with two lines: its own broadcast, then the all-badges
        // broadcast.
        List<String> last = run("Ivy /badge grant Hank viridian");
        assertEquals(2, last.size());
        assertTrue(last.get(1).startsWith("[broadcast] Hank has collected all 8 Kanto badges"), last.toString());

        // Zeroing both currencies leaves only Elite Four rewards in the final balance.
        run("console /eco set Hank pokecoins 0", "console /eco set Hank pokegems 0");
        assertEquals(List.of("[Hank] You must defeat Lorelei before challenging Bruno!"), run("Ivy /elitechallenge Hank bruno"));
        assertEquals(List.of("[broadcast] Hank defeated Elite Four Lorelei! (+2000 PokeCoins, +40 PokeGems)"), run("Ivy /elitechallenge Hank lorelei"));
        assertEquals(List.of("[Hank] You've already conquered Lorelei."), run("Ivy /elitechallenge Hank lorelei"));
        assertEquals(List.of("[Ivy] Unknown Elite Four member id: red. Valid: lorelei, bruno, agatha, lance."), run("Ivy /elitechallenge Hank red"));
        run("Ivy /elitechallenge Hank bruno", "Ivy /elitechallenge Hank agatha");
        assertEquals(List.of("[broadcast] Hank defeated Elite Four Lance! (+5000 PokeCoins, +75 PokeGems)",
                "[broadcast] Hank has conquered the ENTIRE Elite Four and is a true Pokemon Master!"), run("Ivy /elitechallenge Hank lance"));
        // The four rewards total 12500 coins and 210 gems; the first and last give 7000 and 115,
        // so the middle two together give 5500 and 95.
        assertEquals(List.of("[Hank] PokeCoins: 12500  |  PokeGems: 210"), run("Hank /balance"));
    }
}
