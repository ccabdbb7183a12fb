/*
 * Registers two roots on the dispatcher: tablet, whose optional page word goes to the tablet
 * object's open method, and conquesthelp, which runs the same open path with a null page. reload
 * and pages are gated by requires(s -> s.method_9259(2)). reload re-reads through
 * CobblemonEconomy.tablet() and reports pageCount. pages lists each TabletPage from that object's
 * config.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.tablet.TabletConfig;
import com.dravorix.cobblemoneconomy.tablet.TabletPage;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

/**
 * Registers /tablet plus the alias /conquesthelp, which always opens with no page.
 */
public final class TabletCommand {
    private TabletCommand() {}

    /**
     * Brigadier prefers a matching literal over an argument, so tablet reload and tablet pages run
     * those subcommands and never open a page with that id.
     */
    public static void register(CommandDispatcher<net.minecraft.class_2168> dispatcher) {
        dispatcher.register(net.minecraft.class_2170.method_9247("tablet")
                .executes(ctx -> open(ctx.getSource(), null))
                .then(net.minecraft.class_2170.method_9244("page", StringArgumentType.word())
                        .executes(ctx -> open(ctx.getSource(), StringArgumentType.getString(ctx, "page"))))
                .then(net.minecraft.class_2170.method_9247("reload").requires(s -> s.method_9259(2))
                        .executes(ctx -> {
                            CobblemonEconomy.tablet().reload();
                            // The count is read after reload, so it reflects the newly loaded
                            // pages.
                            int n = CobblemonEconomy.tablet().pageCount();
                            ctx.getSource().method_9226(() -> net.minecraft.class_2561
                                    .method_43470("Tablet reloaded - " + n + " pages."), true);
                            return 1;
                        }))
                .then(net.minecraft.class_2170.method_9247("pages").requires(s -> s.method_9259(2))
                        .executes(ctx -> listPages(ctx.getSource())))
        );
        dispatcher.register(net.minecraft.class_2170.method_9247("conquesthelp")
                .executes(ctx -> open(ctx.getSource(), null)));
    }

    /**
     * A null page is passed through unchanged. What null opens is decided by the tablet object.
     */
    private static int open(net.minecraft.class_2168 source, String page) {
        net.minecraft.class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(net.minecraft.class_2561.method_43470("Run this in-game."));
            return 0;
        }
        CobblemonEconomy.tablet().open(player, page);
        return 1;
    }

    private static int listPages(net.minecraft.class_2168 source) {
        TabletConfig cfg = CobblemonEconomy.tablet().config();
        source.method_9226(() -> net.minecraft.class_2561
                .method_43470("Tablet pages (" + cfg.pages.size() + "):")
                .method_27692(net.minecraft.class_124.field_1065), false);
        // Each page is a separate message: the id, then the title, with the category in brackets
        // only when it is not blank. Page rules titled Server Rules with an empty category prints
        // as "  rules  Server Rules".
        for (TabletPage p : cfg.pages) {
            source.method_9226(() -> net.minecraft.class_2561
                    .method_43470("  " + p.id).method_27692(net.minecraft.class_124.field_1054)
                    .method_10852(net.minecraft.class_2561
                            .method_43470("  " + p.title
                                    + (p.category.isBlank() ? "" : "  [" + p.category + "]"))
                            .method_27692(net.minecraft.class_124.field_1080)), false);
        }
        return 1;
    }
}
