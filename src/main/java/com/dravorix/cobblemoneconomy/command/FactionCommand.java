/*
 * Builds /faction and routes each branch to the faction manager, the quest manager or the economy,
 * turning their answers into chat lines. Players see an overview that differs by whether they have
 * pledged, join or switch through one shared handler, open quests, or read the weekly standings.
 * The op branches toggle a per-player bypass, reload both faction config files, and complete,
 * reset or inspect one quest line for a named player. Managers are fetched from CobblemonEconomy
 * on every call rather than held, and refusals from them arrive as text that is shown as it is.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.economy.Currency;
import com.dravorix.cobblemoneconomy.faction.Faction;
import com.dravorix.cobblemoneconomy.faction.FactionBypass;
import com.dravorix.cobblemoneconomy.faction.FactionChat;
import com.dravorix.cobblemoneconomy.faction.FactionConfig;
import com.dravorix.cobblemoneconomy.faction.FactionManager;
import com.dravorix.cobblemoneconomy.faction.quest.FactionQuestLine;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * {@code /faction}: the overview, {@code join}, {@code switch}, {@code quests} and {@code top};
 * op {@code bypass}, {@code reload} and {@code quest complete|reset|status <player> <line>}.
 */
public final class FactionCommand {

    private FactionCommand() {}

    /**
     * Chooses which admin action line() performs; STATUS only reads, while the other two change
     * the player's quest progress.
     */
    private enum LineOp { COMPLETE, RESET, STATUS }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Only bypass, reload and quest carry level-2 requires checks; the rest are open to any
        // source, though most handlers refuse non-players.
        dispatcher.register(class_2170.method_9247("faction")
            .executes(ctx -> overview(ctx.getSource()))
            .then(class_2170.method_9247("join")
                .then(factionArg().executes(ctx -> join(ctx.getSource(), StringArgumentType.getString(ctx, "faction"), false))))
            .then(class_2170.method_9247("switch")
                .then(factionArg().executes(ctx -> join(ctx.getSource(), StringArgumentType.getString(ctx, "faction"), true))))
            .then(class_2170.method_9247("quests")
                .executes(ctx -> {
                    class_3222 player = ctx.getSource().method_44023();
                    if (player == null) {
                        ctx.getSource().method_9213(class_2561.method_43470("Only players can open faction quests."));
                        return 0;
                    }
                    CobblemonEconomy.factionQuests().open(player);
                    return 1;
                }))
            .then(class_2170.method_9247("top").executes(ctx -> top(ctx.getSource())))
            .then(class_2170.method_9247("bypass")
                .requires(src -> src.method_9259(2))
                .executes(ctx -> {
                    class_3222 player = ctx.getSource().method_44023();
                    if (player == null) {
                        ctx.getSource().method_9213(class_2561.method_43470("Only players can bypass faction rules."));
                        return 0;
                    }
                    boolean on = FactionBypass.toggle(player);
                    ctx.getSource().method_9226(() -> class_2561.method_43470("Faction bypass "
                        + (on ? "on." : "off.")), true);
                    return 1;
                }))
            .then(class_2170.method_9247("reload")
                .requires(src -> src.method_9259(2))
                .executes(ctx -> {
                    CobblemonEconomy.factions().reload();
                    CobblemonEconomy.factionQuests().reload();
                    ctx.getSource().method_9226(() -> class_2561.method_43470(
                        "Reloaded factions.json and faction_quests.json."), true);
                    return 1;
                }))
            .then(class_2170.method_9247("quest")
                .requires(src -> src.method_9259(2))
                .then(class_2170.method_9247("complete").then(lineArgs(LineOp.COMPLETE)))
                .then(class_2170.method_9247("reset").then(lineArgs(LineOp.RESET)))
                .then(class_2170.method_9247("status").then(lineArgs(LineOp.STATUS)))));
    }

    /**
     * Built anew for join and switch; every faction id is suggested, but any single word is
     * accepted and passed to Faction.fromId.
     */
    private static RequiredArgumentBuilder<class_2168, String> factionArg() {
        return class_2170.method_9244("faction", StringArgumentType.word())
            .suggests((ctx, builder) -> {
                for (Faction f : Faction.values()) builder.suggest(f.id());
                return builder.buildFuture();
            });
    }

    /**
     * Line ids are suggested from the quest manager at typing time, so they follow the latest
     * reload.
     */
    private static RequiredArgumentBuilder<class_2168, ?> lineArgs(LineOp op) {
        return class_2170.method_9244("player", class_2186.method_9305())
            .then(class_2170.method_9244("line", StringArgumentType.word())
                .suggests((ctx, builder) -> {
                    for (FactionQuestLine line : CobblemonEconomy.factionQuests().allLines()) builder.suggest(line.id);
                    return builder.buildFuture();
                })
                .executes(ctx -> line(ctx.getSource(), op, class_2186.method_9315(ctx, "player"),
                    StringArgumentType.getString(ctx, "line"))));
    }

    /**
     * Two layouts: an unpledged player sees every faction with its member count and how to join, a
     * pledged one sees rank, weekly points and status lines for their own faction.
     */
    private static int overview(class_2168 source) {
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("Only players can use /faction."));
            return 0;
        }
        FactionManager mgr = CobblemonEconomy.factions();
        FactionConfig cfg = mgr.config();
        Faction mine = mgr.of(player);
        if (mine == null) {
            player.method_7353(class_2561.method_43470("You haven't pledged to a faction yet.")
                .method_27692(class_124.field_1065), false);
            Map<Faction, Integer> counts = mgr.memberCounts();
            for (Faction f : Faction.values()) {
                // Unboxing to int relies on memberCounts holding an entry for every faction.
                int n = counts.get(f);
                player.method_7353(class_2561.method_43470(" " + f.displayName()).method_27692(f.colour())
                    .method_10852(class_2561.method_43470(" (" + f.bird() + ") — " + n + (n == 1 ? " member" : " members"))
                        .method_27692(class_124.field_1080)), false);
                player.method_7353(class_2561.method_43470("   " + f.character()).method_27692(class_124.field_1063), false);
            }
            // The bonus is advertised only when configured above zero, naming whichever faction
            // smallest() returns at that moment.
            if (cfg.smallestFactionSigningBonus > 0) {
                player.method_7353(class_2561.method_43470("Signing bonus: "
                    + String.format("%,d", cfg.smallestFactionSigningBonus) + " PokeCoins for joining "
                    + mgr.smallest().fullName() + ", the smallest faction.").method_27692(class_124.field_1054), false);
            }
            player.method_7353(class_2561.method_43470("Join with /faction join <glacier|inferno|tempest>.")
                .method_27692(class_124.field_1080), false);
            return 1;
        }

        UUID uuid = player.method_5667();
        var economy = CobblemonEconomy.economy();
        // Rank comes from lifetime Crests earned, which is separate from the Crests balance shown
        // a few lines below.
        long earned = economy.crestsEarned(uuid);
        String rank = mgr.rankTitle(earned);
        // An empty rank title appends nothing, so no stray spacing follows the faction name.
        player.method_7353(class_2561.method_43470(mine.fullName()).method_27695(mine.colour(), class_124.field_1067)
            .method_10852(class_2561.method_43470(rank.isEmpty() ? "" : "  " + rank).method_27692(class_124.field_1068)), false);
        // nextRank returns null once no higher rank exists; otherwise its key is the title and its
        // value the Crests needed, e.g. "<title> at 5,000 Crests earned (3,200 so far)".
        Map.Entry<String, Long> next = mgr.nextRank(earned);
        line(player, "Next rank", next == null ? "top rank reached"
            : next.getKey() + " at " + String.format("%,d", next.getValue()) + " Crests earned ("
                + String.format("%,d", earned) + " so far)");
        long points = mgr.personalPoints(player);
        long bar = mgr.participationBar(mine);
        line(player, "This week", String.format("%,d", points) + " points");
        line(player, "Crests", String.format("%,d", economy.getBalance(uuid, Currency.CRESTS)));
        // The bar counts as met once points reach it; otherwise the shortfall shows, so a bar of
        // 1,000 with 650 points gives "(350 to go)".
        line(player, "Participation bar", String.format("%,d", bar) + " points"
            + (points >= bar ? " (met)" : " (" + String.format("%,d", bar - points) + " to go)"));
        int lockout = economy.factionLockoutDaysLeft(uuid);
        // Shown only while a lockout is running; a single day reads "day left".
        if (lockout > 0) line(player, "Switch lockout", lockout + (lockout == 1 ? " day left" : " days left"));
        line(player, "Spoils", CobblemonEconomy.spoils().entitled(player) ? "you hold this week's spoils" : "none this week");
        line(player, "Faction chat", FactionChat.isToggled(player) ? "on (/fc)" : "off (/fc)");
        return 1;
    }

    private static void line(class_3222 player, String label, String value) {
        player.method_7353(class_2561.method_43470(" " + label + ": ").method_27692(class_124.field_1080)
            .method_10852(class_2561.method_43470(value).method_27692(class_124.field_1068)), false);
    }

    /** join and switch share the refusal handling: null means it happened. */
    private static int join(class_2168 source, String id, boolean switching) {
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("Only players can pledge to a faction."));
            return 0;
        }
        // fromId's result goes straight to the manager, which decides how to treat an unknown id;
        // it is used for the welcome only after the manager accepts.
        Faction faction = Faction.fromId(id);
        FactionManager mgr = CobblemonEconomy.factions();
        String refused = switching ? mgr.switchTo(player, faction) : mgr.join(player, faction);
        if (refused != null) {
            player.method_7353(class_2561.method_43470(refused).method_27692(class_124.field_1061), false);
            return 0;
        }
        player.method_7353(class_2561.method_43470((switching ? "You now fly with " : "Welcome to ")
            + faction.fullName() + ". " + faction.character()).method_27692(faction.colour()), false);
        return 1;
    }

    /**
     * Any source may run this, since it only reads standings and replies to the source.
     */
    private static int top(class_2168 source) {
        FactionManager mgr = CobblemonEconomy.factions();
        FactionConfig cfg = mgr.config();
        source.method_9226(() -> class_2561.method_43470("This week's standings")
            .method_27695(class_124.field_1065, class_124.field_1067), false);
        // Places count up in the order ranked() returns, so ranked() alone decides the standings.
        int place = 1;
        for (Map.Entry<Faction, Long> e : mgr.ranked()) {
            Faction f = e.getKey();
            // The multiplier shows two decimals, so 1.25 becomes " (x1.25)", and only when the
            // config enables it.
            String mult = cfg.showMultiplier ? String.format(" (x%.2f)", mgr.sizeMultiplier(f)) : "";
            String head = " " + place++ + ". " + f.fullName() + " — " + String.format("%,d", e.getValue()) + " points" + mult;
            source.method_9226(() -> class_2561.method_43470(head).method_27692(f.colour()), false);
            // Each row is a name/points string pair; the points string must parse as a long, since
            // it is parsed only to add thousands separators.
            List<String[]> rows = mgr.topContributors(f, cfg.leaderboardTopPlayers);
            for (int i = 0; i < rows.size(); i++) {
                String row = "    " + (i + 1) + ". " + rows.get(i)[0] + " — " + String.format("%,d", Long.parseLong(rows.get(i)[1]));
                source.method_9226(() -> class_2561.method_43470(row).method_27692(class_124.field_1080), false);
            }
        }
        return 1;
    }

    /**
     * STATUS signals an unknown line with a null list, while complete and reset signal it with a
     * negative count.
     */
    private static int line(class_2168 source, LineOp op, class_3222 target, String lineId) {
        var quests = CobblemonEconomy.factionQuests();
        String name = target.method_5477().getString();
        if (op == LineOp.STATUS) {
            List<String> status = quests.adminLineStatus(target, lineId);
            if (status == null) return unknownLine(source, lineId);
            source.method_9226(() -> class_2561.method_43470(lineId + " for " + name + ":"), false);
            for (String s : status) source.method_9226(() -> class_2561.method_43470(s), false);
            return 1;
        }
        // n is the number of quests affected; 0 is still reported as success.
        int n = op == LineOp.COMPLETE ? quests.adminCompleteLine(target, lineId) : quests.adminResetLine(target, lineId);
        if (n < 0) return unknownLine(source, lineId);
        source.method_9226(() -> class_2561.method_43470((op == LineOp.COMPLETE ? "Completed " : "Reset ")
            + n + " quest(s) of " + lineId + " for " + name + "."), true);
        return 1;
    }

    /**
     * Shared refusal for both unknown-line signals, always returning 0.
     */
    private static int unknownLine(class_2168 source, String lineId) {
        source.method_9213(class_2561.method_43470("Unknown quest line: " + lineId));
        return 0;
    }
}
