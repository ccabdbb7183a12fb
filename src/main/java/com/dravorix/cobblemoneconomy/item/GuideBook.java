/*
 * Builds the starter guide as a fifteen-page written book and hands it out through the /guide
 * command. register installs the command, whose handler calls give; give calls create, which turns
 * the list from buildPages into the book's content component. Each page is assembled by page from
 * styled segments made by heading, body, cmd and note. Nothing is cached or shared: every call
 * rebuilds all pages, so edits to the text take effect on the next book handed out.
 */
package com.dravorix.cobblemoneconomy.item;

import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_9262;
import net.minecraft.class_9302;
import net.minecraft.class_9334;

/**
 * The Trainer's Handbook: a written starter-guide obtainable any time with {@code /guide}.
 * Built as a vanilla {@code written_book} with a {@code written_book_content} component, so it
 * needs no custom item or resource-pack model - it renders with the normal book sprite.
 */
public final class GuideBook {

    /**
     * Shown as the book's title; the chat reply in register spells the same name out separately,
     * so a rename has to change both.
     */
    private static final String TITLE = "Trainer's Handbook";
    private static final String AUTHOR = "Cobblemon Conquest";

    private GuideBook() {
    }

    /** Build a fresh written-book itemstack containing the guide. */
    public static class_1799 create() {
        // Each styled page is wrapped in the per-page type that the content component stores; the
        // loop keeps buildPages order, which is the reading order.
        List<class_9262<class_2561>> pages = new ArrayList<>();
        for (class_5250 page : buildPages()) {
            pages.add(class_9262.method_57137(page));
        }
        // A vanilla written book, so the guide needs no item of its own.
        class_1799 book = new class_1799(class_1802.field_8360);
        // The title goes through the same wrapper as the pages, while the author stays a plain
        // string.
        book.method_57379(class_9334.field_49606, new class_9302(
                class_9262.method_57137(TITLE), AUTHOR, 0, pages, true));
        return book;
    }

    /** Give the guide to a player - into their inventory when there is room,
     *  otherwise it is dropped at their feet. */
    public static void give(class_3222 player) {
        // A new stack per call, so every /guide use hands out an independent copy rather than
        // sharing one instance.
        class_1799 book = create();
        // The book is a single item, so insertion either takes it or leaves it whole: with a full
        // inventory the insert reports failure, the stack still holds one book, and it is dropped
        // at the player's feet instead. The emptiness check keeps a stack that was already placed
        // in the inventory from being dropped as well.
        if (!player.method_31548().method_7394(book) && !book.method_7960()) {
            player.method_7328(book, false);
        }
        // Runs after either path, whether the book went into the inventory or onto the ground.
        player.method_31548().method_5431();
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Takes no arguments and has no permission check, so any source may run it.
        dispatcher.register(class_2170.method_9247("guide").executes(ctx -> {
            // Null when the source is not a player, such as the server console; returning 0 then
            // reports that the command did not run, and no book is built.
            class_3222 player = ctx.getSource().method_44023();
            if (player == null) return 0;
            give(player);
            // Sent after give, so the player gets the reply whether the book landed in the
            // inventory or was dropped.
            player.method_7353(class_2561.method_43470("Here's a copy of the Trainer's Handbook.").method_27692(class_124.field_1060), false);
            return 1;
        }));
    }

    // ---- Page content ----------------------------------------------------------------

    /** Write the starter guide. Kept short - written-book pages are small. */
    private static List<class_5250> buildPages() {
        // Pages appear in the order they are added. Page 2 tells the reader to turn the page and
        // relies on the key-rebinding page coming next, so those two must stay adjacent. Line
        // breaks are placed by hand to fit the small page, so reworded text needs its breaks
        // redone.
        List<class_5250> p = new ArrayList<>();

        // 1 - Cover
        p.add(page(heading("COBBLEMON\nCONQUEST"),
                body("\n\nThe Trainer's\nHandbook.\n\nEverything you\nneed to get\nstarted.\n\n"),
                note("Lost this book?\nType /guide")));

        // 2 - The starter
        p.add(page(heading("YOUR STARTER"),
                body("\n\nPress "), cmd("M"), body(" to open\nyour Summary, then\npick your first\nPokemon.\n\n"),
                note("Did the map open\ninstead?"),
                body("\n\nTurn the page.")));

        // 3 - Rebind M
        p.add(page(heading("FIX THE KEY"),
                body("\n\n"), cmd("M"), body(" is shared with\nthe world map.\n\nPress Esc, then\nOptions, then\nControls.\n\nSearch for Summary\nand set it to a\nfree key.")));

        // 4 - Dimensions / world switching
        p.add(page(heading("GETTING AROUND"),
                body("\n\n"), cmd("/warp"), body(" moves you\nbetween worlds.\n\n"),
                note("Zapdos"), body(" is home -\nbuild your base\nhere.\n\n"),
                note("Resource"), body(" is mining\nonly. It WIPES.\nNever build there.")));

        // 5 - Nether & End
        p.add(page(heading("NETHER & END"),
                body("\n\nReached from "), cmd("/warp"), body(",\nnot by building a\nportal.\n\n"),
                note("Portals will not\nwork here."),
                body("\n\nThe Nether resets\nnow and then, so\ndo not build a\nbase there.")));

        // 6 - Death, /back, and spawn vs home
        p.add(page(heading("WHEN YOU DIE"),
                body("\n\n"), cmd("/back"), body("\nReturns you to\nwhere you died.\nUse it first.\n\n"),
                cmd("/spawn"), body("  the hub\n"), cmd("/home"), body("   your home\n\n"),
                cmd("/home set <name>"), body("\n"), note("(not /sethome)")));

        // 7 - Money
        p.add(page(heading("MONEY"),
                body("\n\n"), cmd("PokeCoins"),
                body("\nEarned by playing.\nCatching and\nbattling both pay.\n\n"),
                cmd("PokeGems"),
                body("\nPremium currency.\nEarn them from\nquests and voting.\n\n"),
                cmd("/balance")));

        // 8 - Shops
        p.add(page(heading("SHOPPING"),
                body("\n\n"), cmd("/shop"), body("\nBuy and sell\nitems.\n\n"),
                cmd("/sell"), body("\nSell what is in\nyour hand.\n\n"),
                cmd("/auction"), body("\nTrade with other\nplayers.")));

        // 9 - Quests
        p.add(page(heading("QUESTS"),
                body("\n\n"), cmd("/quests"), body("\n\nFollow the\nTrainer's Journey,\none step at a\ntime. Each step\npays out.\n\nFinish tier one to\nunlock dailies.")));

        // 10 - Gyms and Elite Four
        p.add(page(heading("GYMS & BADGES"),
                body("\n\nEight Gym Leaders\nare spread across\nKanto.\n\n"),
                cmd("/badges"), body("\nShows what you\nhave earned.\n\nBeat all eight to\nface the Elite\nFour.")));

        // 11 - Raids
        p.add(page(heading("RAIDS"),
                body("\n\nA boss appears at\nspawn now and then.\nWatch chat.\n\n"),
                cmd("/raid join"), body("\n"), note("You must be AT the\nden to join."),
                body("\n\nBeat the boss to\nearn rewards. No\nwin, no prize.")));

        // 12 - Crates
        p.add(page(heading("CRATES"),
                body("\n\nKeys come from\n"), cmd("/gemshop"), body(".\n\n"),
                note("LEFT-click a crate"),
                body("\nto see what is\ninside and the\nodds.\n\nRight-click with a\nkey to open it.")));

        // 13 - Progression hub
        p.add(page(heading("MORE TO DO"),
                body("\n\n"), cmd("/daycare"), body("\nBreed and train.\n\n"),
                cmd("/skindex"), body("\nCollect rare\nskins.\n\n"),
                cmd("/leaderboard"), body("\nSee the top\ntrainers.")));

        // 14 - Land claims
        p.add(page(heading("YOUR LAND"),
                body("\n\nClaim a chunk and\nnobody else can\nbuild there.\n\n"),
                note("You cannot claim\nat spawn."),
                body("\n\nRanks give extra\nclaim chunks.")));

        // 15 - Help and where to go
        p.add(page(heading("NEED HELP?"),
                body("\n\nAsk in chat. Staff\nand players are\nhappy to help.\n\n"),
                cmd("/vote"), body(" daily for\nfree rewards.\n\n"),
                cmd("play\nhub.example"), body("\n\n"),
                note("Good luck!")));

        return p;
    }

    // ---- Text builders ---------------------------------------------------------------

    /** Combine style-coded segments into one page. */
    private static class_5250 page(class_5250... parts) {
        // The root is an empty literal with no formatting, so each appended part shows only its
        // own style. Calling with no parts yields a blank page.
        class_5250 out = class_2561.method_43473();
        for (class_5250 part : parts) {
            out.method_10852(part);
        }
        return out;
    }

    /** Bold dark red page title. */
    private static class_5250 heading(String s) {
        return class_2561.method_43470(s).method_27695(class_124.field_1079, class_124.field_1067);
    }

    /** Plain black body text. */
    private static class_5250 body(String s) {
        // Sets a colour explicitly, so plain segments do not depend on the book's default text
        // colour.
        return class_2561.method_43470(s).method_27692(class_124.field_1074);
    }

    /** A slash-command or key name, highlighted in dark blue and bold. */
    private static class_5250 cmd(String s) {
        // Also used for terms that are not commands but should stand out, such as the key name M,
        // the currency names and the server address on the last page.
        return class_2561.method_43470(s).method_27695(class_124.field_1058, class_124.field_1067);
    }

    /** A warning or aside, italic dark green. */
    private static class_5250 note(String s) {
        // Unlike cmd, this pairs the colour with italics instead of bold.
        return class_2561.method_43470(s).method_27695(class_124.field_1077, class_124.field_1056);
    }
}
