/*
 * Checks title ownership and wearing through /title, the op grant and givetoken commands, and
 * redeeming a Title Token by using it. Clickable lines come back from the host with <run_command
 * …> and <hover …> tags. The expected list text therefore pins both the label and the command a
 * click runs. Stored state is read back through CobblemonEconomy.titles() to confirm what the
 * commands saved.
 */
package com.dravorix.cobblemoneconomy.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.TestHost;

import java.util.List;

import org.junit.jupiter.api.Test;
import standin.Host;

/** /title with its clickable list, set and clear; op grant, givetoken and reload; the title token. */
class TitleCommandTest {

    @Test
    void listSetAndClearWithClickableLinks() {
        TestHost.run("join TitleOp op", "join Wearer");
        // With no titles owned, /title prints a hint instead of a list.
        assertEquals(List.of("[Wearer] You don't own any titles yet. Earn or redeem a Title Token to get one!"), TestHost.run("Wearer /title"));
        // A grant messages both the op and the target.
        assertEquals(List.of("[TitleOp] Granted veteran to Wearer.", "[Wearer] You were granted the [Veteran] title! Use /title to wear it."),
                TestHost.run("TitleOp /title grant Wearer veteran"));
        // Setting a title the player doesn't own is refused, even though legend is a valid id.
        assertEquals(List.of("[Wearer] You don't own that title. Use /title to see the ones you have."), TestHost.run("Wearer /title set legend"));
        // Each owned title gets an Equip link that runs /title set with its id, and the last line
        // links to /title clear.
        assertEquals(List.of("[Wearer] Your titles", "[Wearer]  • [Veteran]  [Equip]<run_command /title set veteran><hover Equip this title>",
                "[Wearer]  • [Remove worn title]<run_command /title clear>"), TestHost.run("Wearer /title list"));
        assertEquals(List.of("[Wearer] Now wearing [Veteran]"), TestHost.run("Wearer /title set veteran"));
        // Once a title is worn, its Equip link is replaced by "(worn)"; bare /title prints the
        // same list as /title list.
        assertEquals("[Wearer]  • [Veteran]  (worn)", TestHost.run("Wearer /title").get(1));
        assertEquals(List.of("[Wearer] Title removed — your name is back to just your rank."), TestHost.run("Wearer /title clear"));
        // After clear, no active title is stored for the player's UUID.
        assertNull(CobblemonEconomy.titles().getActive(Host.server.method_3760().method_14566("Wearer").method_5667()));
    }

    @Test
    void tokenUnlocksItsTitleOnce() {
        TestHost.run("join TokenOp op", "join Redeemer");
        assertEquals(List.of("[TokenOp] Gave 2x legend Title Token to Redeemer."), TestHost.run("TokenOp /title givetoken Redeemer legend 2"));
        TestHost.run("hold Redeemer conquestadditions:title_token");
        // The first use unlocks legend and takes one token from the held stack.
        assertEquals(List.of("[Redeemer] Unlocked the [Legend] title! Use /title to wear it."), TestHost.run("use Redeemer"));
        // Because the title is already owned, the second use only warns on the action bar and
        // keeps the token.
        assertEquals(List.of("[Redeemer actionbar] You already own the [Legend] title."), TestHost.run("use Redeemer"));
        // 2 tokens given minus 1 used leaves a held stack of 1.
        assertEquals(1, Host.server.method_3760().method_14566("Redeemer").method_6047().method_7947());
    }

    @Test
    void adminRefusalsAndReload() {
        TestHost.run("join Keeper op", "join Holder", "Keeper /title grant Holder veteran");
        // A duplicate grant is refused and changes nothing.
        assertEquals(List.of("[Keeper] Holder already owns veteran."), TestHost.run("Keeper /title grant Holder veteran"));
        // An unknown id is answered with the list of valid ids.
        assertEquals(List.of("[Keeper] Unknown title id: nope. Valid: champion, veteran, legend, collector"),
                TestHost.run("Keeper /title givetoken Holder nope"));
        // champion is a known id but can't be handed out as a token.
        assertEquals(List.of("[Keeper] The 'champion' title is earn-only and can't be handed out as a token."),
                TestHost.run("Keeper /title givetoken Holder champion"));
        // grant is limited to ops, so a non-op's command fails to parse.
        assertTrue(TestHost.run("Holder /title grant Holder legend").get(0).startsWith("[Holder] Incorrect argument"));
        assertEquals(List.of("[Keeper] Reloaded titles.json."), TestHost.run("Keeper /title reload"));
        // The reload keeps owned titles: Holder still owns veteran and nothing else.
        assertEquals(List.of("veteran"), CobblemonEconomy.titles().owned(Host.server.method_3760().method_14566("Holder").method_5667()));
    }
}
