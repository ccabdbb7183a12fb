/*
 * Registers the /title command tree with Brigadier and sends each branch to a private handler that
 * reads or changes per-player title state in CobblemonEconomy.titles(), keyed by the player's
 * UUID. The bare command and the list, clear/off and set branches need a player source and reply
 * in that player's chat. The reload, grant and givetoken branches require permission level 2, and
 * grant and givetoken check the id against the title registry before acting. The list output
 * includes clickable lines that run /title set <id> or /title clear, so each click leads back into
 * the matching handler.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.item.TitleTokenItem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

/**
 * Player title commands. Every player can run {@code /title} to see and equip
 * titles they own; ops additionally get {@code /title grant}, {@code /title
 * givetoken}, and {@code /title reload}.
 */
public final class TitleCommand {
    private TitleCommand() {}

    /**
     * The bare /title and /title list both route to list, and clear and off are aliases. Ids are
     * read with StringArgumentType.word(), so only single unquoted words can be typed. The
     * givetoken count is optional: without it the handler gets 1, and with it Brigadier only
     * accepts 1 to 64.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("title")
            .executes(ctx -> list(ctx.getSource()))
            .then(class_2170.method_9247("list").executes(ctx -> list(ctx.getSource())))
            .then(class_2170.method_9247("clear").executes(ctx -> clear(ctx.getSource())))
            .then(class_2170.method_9247("off").executes(ctx -> clear(ctx.getSource())))
            .then(class_2170.method_9247("set")
                .then(class_2170.method_9244("id", StringArgumentType.word())
                    .executes(ctx -> set(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))

            .then(class_2170.method_9247("reload").requires(s -> s.method_9259(2))
                .executes(ctx -> {
                    CobblemonEconomy.titles().reload();
                    // Passing true also relays the feedback to other operators, not just the
                    // caller.
                    ctx.getSource().method_9226(() -> class_2561.method_43470("Reloaded titles.json."), true);
                    return 1;
                }))
            .then(class_2170.method_9247("grant").requires(s -> s.method_9259(2))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .then(class_2170.method_9244("id", StringArgumentType.word())
                        .executes(ctx -> grant(ctx.getSource(),
                            class_2186.method_9315(ctx, "player"), StringArgumentType.getString(ctx, "id"))))))
            .then(class_2170.method_9247("givetoken").requires(s -> s.method_9259(2))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .then(class_2170.method_9244("id", StringArgumentType.word())
                        .executes(ctx -> giveToken(ctx.getSource(),
                            class_2186.method_9315(ctx, "player"), StringArgumentType.getString(ctx, "id"), 1))
                        .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 64))
                            .executes(ctx -> giveToken(ctx.getSource(),
                                class_2186.method_9315(ctx, "player"), StringArgumentType.getString(ctx, "id"),
                                IntegerArgumentType.getInteger(ctx, "count")))))))
        );
    }

    /**
     * Returns 0 only when run by a non-player; a player with no titles still gets a message and a
     * result of 1.
     */
    private static int list(class_2168 source) {
        class_3222 player = source.method_44023();
        if (player == null) { source.method_9213(class_2561.method_43470("Run this in-game.")); return 0; }

        // The order of this list is the order the lines are printed. active may be null when
        // nothing is worn.
        List<String> owned = CobblemonEconomy.titles().owned(player.method_5667());
        String active = CobblemonEconomy.titles().getActive(player.method_5667());

        if (owned.isEmpty()) {
            player.method_7353(class_2561.method_43470("You don't own any titles yet. Earn or redeem a Title Token to get one!")
                .method_27692(class_124.field_1080), false);
            return 1;
        }

        player.method_7353(class_2561.method_43470("Your titles").method_27695(class_124.field_1065, class_124.field_1067), false);
        for (String id : owned) {
            // Calling equals on the owned id stays null-safe: when active is null no line is
            // marked worn and every title gets an Equip link.
            boolean isActive = id.equals(active);
            class_5250 line = class_2561.method_43470(" • ").method_27692(class_124.field_1063)
                .method_10852(CobblemonEconomy.titles().displayText(id));
            if (isActive) {
                line.method_10852(class_2561.method_43470("  (worn)").method_27692(class_124.field_1060));
            } else {
                // The click runs "/title set <id>" as the clicking player, so it goes through
                // set(), which checks ownership again when the click happens rather than when the
                // list was shown.
                line.method_10852(class_2561.method_43470("  [Equip]").method_27692(class_124.field_1075)
                    .method_27694(s -> s
                        .method_10958(new class_2558(class_2558.class_2559.field_11750, "/title set " + id))
                        .method_10949(new class_2568(class_2568.class_5247.field_24342,
                            class_2561.method_43470("Equip this title")))));
            }
            player.method_7353(line, false);
        }

        // The remove line is always shown, even when nothing is worn, because clear() succeeds
        // either way.
        class_5250 remove = class_2561.method_43470(" • ").method_27692(class_124.field_1063)
            .method_10852(class_2561.method_43470("[Remove worn title]").method_27692(class_124.field_1061)
                .method_27694(s -> s.method_10958(new class_2558(class_2558.class_2559.field_11750, "/title clear"))));
        player.method_7353(remove, false);
        return 1;
    }

    private static int set(class_2168 source, String id) {
        class_3222 player = source.method_44023();
        if (player == null) { source.method_9213(class_2561.method_43470("Run this in-game.")); return 0; }

        // The ownership check comes before setActive so a typed or stale id cannot equip a title
        // the player lacks; it also returns 0 so the command counts as failed.
        if (!CobblemonEconomy.titles().owns(player.method_5667(), id)) {
            player.method_7353(class_2561.method_43470("You don't own that title. Use /title to see the ones you have.")
                .method_27692(class_124.field_1061), false);
            return 0;
        }
        CobblemonEconomy.titles().setActive(player.method_5667(), id);
        player.method_7353(class_2561.method_43470("Now wearing ").method_27692(class_124.field_1060)
            .method_10852(CobblemonEconomy.titles().displayText(id)), false);
        return 1;
    }

    /**
     * No check is made for a worn title: clearing when nothing is worn still prints the message
     * and returns 1.
     */
    private static int clear(class_2168 source) {
        class_3222 player = source.method_44023();
        if (player == null) { source.method_9213(class_2561.method_43470("Run this in-game.")); return 0; }

        CobblemonEconomy.titles().clearActive(player.method_5667());
        player.method_7353(class_2561.method_43470("Title removed — your name is back to just your rank.")
            .method_27692(class_124.field_1054), false);
        return 1;
    }

    private static int grant(class_2168 source, class_3222 target, String id) {
        // An unknown id is rejected with the full list of valid ids so the operator can correct
        // the typo.
        if (!CobblemonEconomy.titles().exists(id)) {
            source.method_9213(class_2561.method_43470("Unknown title id: " + id + ". Valid: "
                + String.join(", ", CobblemonEconomy.titles().ids())));
            return 0;
        }
        // grant reports whether the title was newly added. A duplicate grant gives false, so the
        // operator is told the player already owns it, the target gets no message, and the command
        // returns 0.
        boolean newly = CobblemonEconomy.titles().grant(target.method_5667(), id);
        source.method_9226(() -> class_2561.method_43470(newly ? "Granted " + id + " to " + target.method_5477().getString() + "."
            : target.method_5477().getString() + " already owns " + id + "."), true);
        if (newly) {
            target.method_7353(class_2561.method_43470("You were granted the ").method_27692(class_124.field_1060)
                .method_10852(CobblemonEconomy.titles().displayText(id))
                .method_10852(class_2561.method_43470(" title! Use /title to wear it.").method_27692(class_124.field_1060)), false);
        }
        return newly ? 1 : 0;
    }

    private static int giveToken(class_2168 source, class_3222 target, String id, int count) {
        if (!CobblemonEconomy.titles().exists(id)) {
            source.method_9213(class_2561.method_43470("Unknown title id: " + id + ". Valid: "
                + String.join(", ", CobblemonEconomy.titles().ids())));
            return 0;
        }
        // Ids that exist but are not tradeable are refused here, so only tradeable titles ever
        // become token items.
        if (!CobblemonEconomy.titles().isTradeable(id)) {
            source.method_9213(class_2561.method_43470("The '" + id + "' title is earn-only and can't be handed out as a token."));
            return 0;
        }
        // A single stack is built holding count tokens, at most 64 because of the argument bounds.
        class_1799 token = TitleTokenItem.create(id, count);
        // The inventory insert shrinks the stack by whatever fits. Only when it reports failure
        // and items are left over is the remainder dropped at the player's position, so nothing is
        // lost when the inventory is full. For example, with room for 3 of 10, the other 7 are
        // dropped.
        if (!target.method_31548().method_7394(token) && !token.method_7960()) {
            target.method_7328(token, false);
        }
        // The feedback always states the requested count, whether the tokens landed in the
        // inventory or were dropped.
        source.method_9226(() -> class_2561.method_43470("Gave " + count + "x " + id + " Title Token to "
            + target.method_5477().getString() + "."), true);
        return 1;
    }
}
