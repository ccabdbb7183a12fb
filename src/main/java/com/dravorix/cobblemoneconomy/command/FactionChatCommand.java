/*
 * Registers the /fc command and its /factionchat alias. With a message argument, the text goes
 * straight to FactionChat.send. With no argument, the command flips the caller's faction-chat mode
 * through FactionChat.toggle. Both paths run check first, and a command returns 1 on success and 0
 * when refused.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.faction.Faction;
import com.dravorix.cobblemoneconomy.faction.FactionChat;
import com.dravorix.cobblemoneconomy.faction.FactionManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.tree.LiteralCommandNode;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** {@code /fc} (or {@code /fc <message>}) — talk to your faction alone. */
public final class FactionChatCommand {

    private FactionChatCommand() {}

    public static void register(CommandDispatcher<class_2168> d) {
        // The node is kept so that factionchat can redirect to it. A call such as "/factionchat hi
        // all" is then parsed by fc's greedy argument and reaches say with "hi all".
        LiteralCommandNode<class_2168> fc = d.register(class_2170.method_9247("fc")
                .executes(ctx -> toggle(ctx.getSource()))
                .then(class_2170.method_9244("message", StringArgumentType.greedyString())
                        .executes(ctx -> say(ctx.getSource(),
                                StringArgumentType.getString(ctx, "message")))));
        // This needs its own executes, because a bare /factionchat has no argument to follow the
        // redirect into.
        d.register(class_2170.method_9247("factionchat")
                .executes(ctx -> toggle(ctx.getSource()))
                .redirect(fc));
    }

    /**
     * Returns null quietly when method_44023 or factions() yields null. It returns null with a red
     * notice when faction chat is disabled or the sender has no faction. The enabled test runs
     * first, so a sender with no faction still hears that chat is off.
     */
    private static Faction check(class_2168 src) {
        class_3222 p = src.method_44023();
        FactionManager m = CobblemonEconomy.factions();
        if (p == null || m == null) return null;
        if (!m.config().factionChatEnabled) {
            src.method_9226(() -> class_2561.method_43470("Faction chat is off right now.")
                    .method_27692(class_124.field_1061), false);
            return null;
        }
        Faction f = m.of(p);
        if (f == null) src.method_9226(() -> class_2561.method_43470(
                "Pledge to a faction first \u2014 /faction join.")
                .method_27692(class_124.field_1061), false);
        return f;
    }

    private static int say(class_2168 src, String message) {
        Faction f = check(src);
        if (f == null) return 0;
        FactionChat.send(src.method_44023(), f, message);
        return 1;
    }

    private static int toggle(class_2168 src) {
        Faction f = check(src);
        if (f == null) return 0;
        class_3222 p = src.method_44023();
        // check has already returned a faction here, so factions() was non-null a moment earlier.
        if (!CobblemonEconomy.factions().config().factionChatToggleAllowed) {
            src.method_9226(() -> class_2561.method_43470("Use /fc <message>.")
                    .method_27692(class_124.field_1080), false);
            return 0;
        }
        // The returned flag is the new state, where true means typed chat now goes to the faction.
        boolean on = FactionChat.toggle(p);
        if (on) {
            p.method_7353(class_2561.method_43470("Everything you type now goes to " + f.fullName()
                    + " only. /fc again to go back.").method_27692(f.colour()), false);
        } else {
            p.method_7353(class_2561.method_43470("Back to public chat.")
                    .method_27692(class_124.field_1080), false);
        }
        return 1;
    }
}
