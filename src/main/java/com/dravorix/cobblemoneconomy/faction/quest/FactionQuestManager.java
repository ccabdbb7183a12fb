/*
 * Runs faction questlines on top of the economy's quest store: it holds the loaded line config and
 * keeps each player's progress and completion under "fq:"-prefixed quest keys. Gameplay events
 * reach advance, and live values reach refreshLive; both go through visibleLines and activeQuest,
 * so only the first unfinished quest of each line a player can see ever moves. Reaching a quest's
 * amount calls complete, which stamps the quest and pays it, then pays the line bonus once its
 * last quest is done. open runs refreshLive before filling the read-only menu, so the screen shows
 * current values.
 */
package com.dravorix.cobblemoneconomy.faction.quest;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.economy.Currency;
import com.dravorix.cobblemoneconomy.faction.Faction;
import com.dravorix.cobblemoneconomy.faction.FactionManager;
import com.dravorix.cobblemoneconomy.item.ItemDelivery;
import com.dravorix.cobblemoneconomy.quest.Quest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

public class FactionQuestManager {

    /** Namespace for faction quest keys in the economy's quest store. */
    private static final String PREFIX = "fq:";

    /**
     * Kept so reload can read the same file again after the constructor's first load.
     */
    private final File configFile;
    /**
     * Replaced as a whole on reload; every lookup reads config.lines afresh, so a reload takes
     * effect on the next call.
     */
    private FactionQuestConfig config;

    public FactionQuestManager(File configFile) {
        this.configFile = configFile;
        this.config = FactionQuestConfig.load(configFile);
    }

    /**
     * Only the config is swapped; stored progress is keyed by quest id, so quests keep their
     * progress across reloads only while their ids are unchanged.
     */
    public void reload() { this.config = FactionQuestConfig.load(configFile); }
    public FactionQuestConfig config() { return config; }

    /** Lines this player can currently see. */
    public List<FactionQuestLine> visibleLines(class_3222 player) {
        // Returns an empty list when the system is disabled or there is no player; the lines keep
        // their config order, which is also the row order in the menu.
        List<FactionQuestLine> out = new ArrayList<>();
        if (!config.enabled || player == null) return out;
        FactionManager mgr = CobblemonEconomy.factions();
        Faction mine = mgr == null ? null : mgr.of(player);
        for (FactionQuestLine line : config.lines) {
            // A faction-tagged line shows for the player's own faction and, when it does not
            // require membership, for players with no faction at all. For example, an unpledged
            // player sees a line tagged for a faction with requiresMembership false, but a player
            // pledged elsewhere never does.
            if (!line.faction.isBlank()) {
                boolean isMine = mine != null && line.faction.equalsIgnoreCase(mine.id());
                if (!isMine && line.requiresMembership) continue;
                if (!isMine && mine != null) continue;
            }
            // Applies to untagged lines too: a neutral line that requires membership is hidden
            // until the player joins any faction.
            if (line.requiresMembership && mine == null) continue;
            // A line with a prerequisite stays hidden until every quest of the named line is
            // complete, matched case-insensitively.
            if (!line.requiresLine.isBlank() && !lineComplete(player, line.requiresLine)) continue;
            out.add(line);
        }
        return out;
    }

    /** The first incomplete quest in a line — only those are attemptable, in order. */
    public FactionQuest activeQuest(class_3222 player, FactionQuestLine line) {
        // Walks the quests in config order and returns the first one not marked complete; null
        // means the whole line is done, which is the signal complete uses to pay the line bonus.
        for (FactionQuest q : line.quests) {
            if (!CobblemonEconomy.economy().isQuestComplete(player.method_5667(), PREFIX + q.id)) {
                return q;
            }
        }
        return null;
    }

    /**
     * Only the first line whose id matches is checked; with duplicate ids the later ones are
     * ignored.
     */
    public boolean lineComplete(class_3222 player, String lineId) {
        for (FactionQuestLine line : config.lines) {
            if (!line.id.equalsIgnoreCase(lineId)) continue;
            for (FactionQuest q : line.quests) {
                if (!CobblemonEconomy.economy().isQuestComplete(player.method_5667(), PREFIX + q.id)) {
                    return false;
                }
            }
            return true;
        }
        return true;   // unknown prerequisite line counts as complete
    }

    /**
     * Case-insensitive lookup; the first match wins, and null means no such line.
     */
    public String lineTitle(String lineId) {
        for (FactionQuestLine line : config.lines) {
            if (line.id.equalsIgnoreCase(lineId)) return line.title;
        }
        return null;
    }

    public String lineFaction(String lineId) {
        for (FactionQuestLine line : config.lines) {
            if (line.id.equalsIgnoreCase(lineId)) {
                // A blank faction tag is reported as null, so callers see untagged lines and
                // unknown ids the same way.
                return line.faction == null || line.faction.isBlank() ? null : line.faction;
            }
        }
        return null;
    }

    /**
     * Raw stored count, which can exceed q.amount; the menu caps it when it displays it.
     */
    public int progressOf(class_3222 player, FactionQuest q) {
        return CobblemonEconomy.economy().getQuestProgress(player.method_5667(), PREFIX + q.id);
    }

    // ------------------------------------------------------------------ tracking

    public void progress(class_3222 player, Quest.Type type, int amount) {
        // An untyped event carries a null param, so it never counts toward a quest that names a
        // param.
        advance(player, type, null, amount);
    }

    public void progressTyped(class_3222 player, Quest.Type type, String param, int amount) {
        advance(player, type, param, amount);
    }

    /**
     * One event can advance several quests at once, one per visible line whose active quest has
     * the same type.
     */
    private void advance(class_3222 player, Quest.Type type, String param, int amount) {
        // Zero or negative amounts are dropped, so progress recorded here never goes down.
        if (!config.enabled || player == null || amount <= 0) return;
        if (CobblemonEconomy.economy() == null) return;
        try {
            for (FactionQuestLine line : visibleLines(player)) {
                FactionQuest active = activeQuest(player, line);
                if (active == null || active.type != type) continue;
                // A quest with a param counts only events whose param matches it, ignoring case; a
                // quest without one counts any event of its type except those requiresParam names.
                boolean wantsParam = active.param != null && !active.param.isBlank();
                if (wantsParam) {
                    if (param == null || !param.equalsIgnoreCase(active.param)) continue;
                } else if (requiresParam(type)) {
                    continue;   // this event is typed, the quest is not
                }
                // addQuestProgress returns the new running total, which decides completion
                // straight away; e.g. stored 8 plus 3 gives 11, which completes a quest with
                // amount 10.
                int now = CobblemonEconomy.economy().addQuestProgress(player.method_5667(), PREFIX + active.id, amount);
                if (active.isComplete(now)) complete(player, line, active);
            }
        } catch (Exception e) {
            // Any failure in the store or in paying is logged and swallowed, so the event source
            // never sees the exception.
            CobblemonEconomy.LOGGER.warn("[FactionQuests] progress failed for {}: {}", type, e.toString());
        }
    }

    /** Types where an untyped progress() call is ambiguous — a param-less quest won't count them. */
    private static boolean requiresParam(Quest.Type type) {
        // Only CATCH_TYPE is treated this way; any other type counts for quests that name no
        // param.
        return type == Quest.Type.CATCH_TYPE;
    }

    /**
     * Refresh quests whose truth lives in their own store, rather than in event counts.
     * BALANCE in particular: the threshold is a level, so progress mirrors the balance
     * and steps back down when it falls below.
     */
    public void refreshLive(class_3222 player) {
        // Unlike advance, this overwrites progress with an absolute value, so it can fall as well
        // as rise.
        if (!config.enabled || player == null || CobblemonEconomy.economy() == null) return;
        for (FactionQuestLine line : visibleLines(player)) {
            FactionQuest active = activeQuest(player, line);
            if (active == null) continue;
            int value;
            switch (active.type) {
                // Long values are clamped before narrowing; a balance of 3,000,000,000 is stored
                // as 2,147,483,647 rather than wrapping to a negative int.
                case BALANCE -> value = (int) Math.min(Integer.MAX_VALUE,
                        CobblemonEconomy.economy().getBalance(player.method_5667(), Currency.POKECOINS));
                case BADGES -> value = CobblemonEconomy.economy().countBadges(player.method_5667());
                case CHAMPION -> value = CobblemonEconomy.economy().hasFlag(player.method_5667(), "champion") ? 1 : 0;
                case FACTION_POINTS -> value = (int) Math.min(Integer.MAX_VALUE,
                        CobblemonEconomy.economy().factionPointsTotal(player.method_5667()));
                // Event-counted types keep whatever advance has recorded.
                default -> { continue; }
            }
            // Progress is written even when it does not complete, so the menu shows the current
            // value.
            CobblemonEconomy.economy().setQuestProgress(player.method_5667(), PREFIX + active.id, value);
            if (active.isComplete(value)) complete(player, line, active);
        }
    }

    // --- Admin control ---------------------------------------------------

    public FactionQuestLine lineById(String lineId) {
        // Shares the case-insensitive, first-match rule of the other line lookups.
        for (FactionQuestLine line : config.lines) {
            if (line.id.equalsIgnoreCase(lineId)) return line;
        }
        return null;
    }

    /**
     * Returns the config's own list.
     */
    public List<FactionQuestLine> allLines() { return config.lines; }

    /** Force-complete every quest in a line for someone. Returns how many were newly marked. */
    public int adminCompleteLine(class_3222 target, String lineId) {
        // Returns -1 for an unknown line so callers can tell it apart from zero newly marked. No
        // rewards are paid here, because complete is never called.
        FactionQuestLine line = lineById(lineId);
        if (line == null) return -1;
        int stamped = 0;
        // One timestamp is used for every quest stamped in this call.
        long now = System.currentTimeMillis();
        for (FactionQuest q : line.quests) {
            if (CobblemonEconomy.economy().completeQuest(target.method_5667(), PREFIX + q.id, now)) stamped++;
            // Progress is set to the full amount even for quests already done, so the status view
            // reads full for all of them.
            CobblemonEconomy.economy().setQuestProgress(target.method_5667(), PREFIX + q.id, q.amount);
        }
        return stamped;
    }

    /** Wipe a line's progress so far as the player is concerned. Returns how many were reset. */
    public int adminResetLine(class_3222 target, String lineId) {
        // Returns -1 for an unknown line; otherwise counts the quests for which clearQuest reports
        // true.
        FactionQuestLine line = lineById(lineId);
        if (line == null) return -1;
        int cleared = 0;
        for (FactionQuest q : line.quests) {
            if (CobblemonEconomy.economy().clearQuest(target.method_5667(), PREFIX + q.id)) cleared++;
        }
        return cleared;
    }

    /** Formatted quest-by-quest status for a line: "✔ ... done" for finished, progress for the rest. */
    public List<String> adminLineStatus(class_3222 target, String lineId) {
        // Returns null for an unknown line; the list follows the quest order of the line.
        FactionQuestLine line = lineById(lineId);
        if (line == null) return null;
        List<String> out = new ArrayList<>();
        for (FactionQuest q : line.quests) {
            boolean done = CobblemonEconomy.economy().isQuestComplete(target.method_5667(), PREFIX + q.id);
            // A quest in progress reads like "  Catch ten  3/10", and a finished one ends in
            // "done" with a check mark in front.
            out.add((done ? "✔ " : "  ") + q.title + "  "
                    + (done ? "done" : progressOf(target, q) + "/" + q.amount));
        }
        return out;
    }

    /**
     * Called only from advance and refreshLive once the total reaches the quest's amount.
     */
    private void complete(class_3222 player, FactionQuestLine line, FactionQuest q) {
        if (!CobblemonEconomy.economy().completeQuest(player.method_5667(), PREFIX + q.id, System.currentTimeMillis())) {
            return;   // already done — never pay twice
        }
        // Pins progress at the target so the stored count stays consistent with the completed
        // state.
        CobblemonEconomy.economy().setQuestProgress(player.method_5667(), PREFIX + q.id, q.amount);
        player.method_7353(class_2561.method_43470("✔ " + q.title)
                .method_27695(class_124.field_1060, class_124.field_1067), false);
        payout(player, q.rewardCoins, q.rewardGems, q.rewardCrests, q.rewardItems, q.rewardCommands, q.title);

        // Only the call that finishes the last quest sees a null active quest here, and
        // completeQuest above lets that happen once, so the line bonus is paid once.
        if (activeQuest(player, line) == null) completeLine(player, line);
    }

    /**
     * The line's own rewards are paid on top of the last quest's rewards.
     */
    private void completeLine(class_3222 player, FactionQuestLine line) {
        player.method_7353(class_2561.method_43470("★ " + line.title + " complete!")
                .method_27695(class_124.field_1065, class_124.field_1067), false);
        payout(player, line.completeCoins, line.completeGems, line.completeCrests,
                line.completeItems, line.completeCommands, line.title);

        // Skipped when the broadcast text is blank or method_5682 gives null.
        if (!line.completeBroadcast.isBlank() && player.method_5682() != null) {
            // %player% is substituted first, then every "&" code in the listed set is removed;
            // e.g. "&6%player% finished!" keeps only the name and " finished!".
            String msg = line.completeBroadcast
                    .replace("%player%", player.method_7334().getName())
                    .replaceAll("&[0-9a-fk-or]", "");
            player.method_5682().method_3760()
                    .method_43514(class_2561.method_43470(msg).method_27692(class_124.field_1065), false);
        }
    }

    /**
     * Each currency is added and announced only when positive; items and commands are handed out
     * whatever the currency amounts are.
     */
    private void payout(class_3222 player, long coins, long gems, long crests,
                        List<String> items, List<String> commands, String label) {
        // Coins are shown with grouping, e.g. 12000 as "+12,000 PokeCoins"; gems and crests are
        // printed unformatted.
        if (coins > 0) {
            CobblemonEconomy.economy().addBalanceAsync(player.method_5667(), Currency.POKECOINS, coins);
            player.method_7353(class_2561.method_43470("  +" + String.format("%,d", coins) + " PokeCoins")
                    .method_27692(class_124.field_1065), false);
        }
        if (gems > 0) {
            CobblemonEconomy.economy().addBalanceAsync(player.method_5667(), Currency.POKEGEMS, gems);
            player.method_7353(class_2561.method_43470("  +" + gems + " PokeGems")
                    .method_27692(class_124.field_1060), false);
        }
        if (crests > 0) {
            CobblemonEconomy.economy().awardCrests(player.method_5667(), player.method_7334().getName(), crests);
            player.method_7353(class_2561.method_43470("  +" + crests + " Crests")
                    .method_27692(class_124.field_1075), false);
        }
        // label is passed through to ItemDelivery.give with each stack.
        giveItems(player, items, label);
        runCommands(player, commands);
    }

    /** Bad or unknown reward entries are logged and skipped, never breaking the award. */
    private void giveItems(class_3222 player, List<String> entries, String label) {
        // A null or empty list gives nothing.
        if (entries == null || entries.isEmpty()) return;
        // Without a faction this is "", so %faction% in an item entry becomes empty rather than
        // skipping the entry.
        String faction = factionId(player);
        for (String raw : entries) {
            try {
                String entry = raw.replace("%faction%", faction);
                // Entries are read as "namespace:item[:count]". For "minecraft:diamond:3" the last
                // part parses, so count is 3 and the id is "minecraft:diamond". For
                // "minecraft:diamond" parsing fails, so count stays 1 and the whole entry is the
                // id. An entry with no colon is skipped.
                String[] parts = entry.split(":");
                if (parts.length < 2) continue;
                int count = 1;
                String id = entry;
                try {
                    count = Integer.parseInt(parts[parts.length - 1]);
                    id = parts[0] + ":" + parts[1];
                } catch (NumberFormatException ignored) { }
                class_2960 ident = class_2960.method_12829(id);
                if (ident == null) continue;
                class_1792 item = class_7923.field_41178.method_10223(ident);
                // An id with no registered item is logged and skipped; other entries still get
                // paid.
                if (item == class_1802.field_8162) {
                    CobblemonEconomy.LOGGER.warn("[FactionQuests] Unknown reward item '{}'", id);
                    continue;
                }
                // Counts of zero or below become a single item.
                ItemDelivery.give(player, new class_1799(item, Math.max(1, count)), label);
            } catch (Exception e) {
                CobblemonEconomy.LOGGER.warn("[FactionQuests] Bad reward item '{}': {}", raw, e.toString());
            }
        }
    }

    /**
     * Each command is run separately and its failure is logged, so one bad command does not stop
     * the rest.
     */
    private void runCommands(class_3222 player, List<String> commands) {
        if (commands == null || commands.isEmpty()) return;
        if (player.method_5682() == null) return;
        String faction = factionId(player);
        for (String raw : commands) {
            if (raw == null || raw.isBlank()) continue;
            // A command that needs %faction% is skipped for a player without one, so it never runs
            // with an empty faction id.
            if (raw.contains("%faction%") && faction.isEmpty()) continue;
            String cmd = raw.replace("%player%", player.method_7334().getName())
                    .replace("%faction%", faction);
            try {
                // Each command is passed to method_44252 with a source built from the server's
                // method_3739 and method_9206(4), not from the player's own source.
                player.method_5682().method_3734()
                        .method_44252(player.method_5682().method_3739().method_9217().method_9206(4), cmd);
            } catch (Exception e) {
                CobblemonEconomy.LOGGER.warn("[FactionQuests] Reward command failed '{}': {}", cmd, e.toString());
            }
        }
    }

    // ------------------------------------------------------------------ screen

    public void open(class_3222 player) {
        // Refreshing first means a live quest can complete and pay out just from opening the menu.
        refreshLive(player);
        FactionQuestScreenHandler.OpenData data = new FactionQuestScreenHandler.OpenData();
        populate(player, data);
        // The title is computed each time the provider is asked for it, from the player's current
        // faction, falling back to "Faction Trials".
        player.method_17355(new class_3908() {
            @Override public class_2561 method_5476() {
                FactionManager mgr = CobblemonEconomy.factions();
                Faction f = mgr == null ? null : mgr.of(player);
                return class_2561.method_43470(f == null ? "Faction Trials" : f.fullName());
            }
            @Override public class_1703 createMenu(int syncId, class_1661 inv, class_1657 p) {
                return new FactionQuestScreenHandler(syncId, inv, data);
            }
        });
    }

    /** One row per visible questline. The active quest gets a slot; the rest stay locked. */
    private void populate(class_3222 player, FactionQuestScreenHandler.OpenData data) {
        // Layout: column 0 of each row is the line icon and columns 1 to 8 are its quests. The
        // bottom row is left for the summary item.
        class_1277 inv = data.inventory;
        class_1799 filler = labelled(class_1802.field_8157, class_2561.method_43470(" "));
        // Every slot first gets its own filler from method_7972, so unused slots are never empty.
        for (int i = 0; i < FactionQuestScreenHandler.SIZE; i++) inv.method_5447(i, filler.method_7972());

        List<FactionQuestLine> lines = visibleLines(player);
        // At most ROWS - 1 = 5 lines are shown; any further visible lines get no row.
        int rows = Math.min(lines.size(), FactionQuestScreenHandler.ROWS - 1);
        for (int row = 0; row < rows; row++) {
            FactionQuestLine line = lines.get(row);
            FactionQuest active = activeQuest(player, line);
            // For example, row 2 starts at slot 18, and its quests go into slots 19 to 26.
            int base = row * 9;

            List<class_2561> lore = new ArrayList<>();
            for (String d : line.description) lore.add(class_2561.method_43470(d).method_27692(class_124.field_1080));
            lore.add(class_2561.method_43470(active == null ? "Complete" : "In progress")
                    .method_27692(active == null ? class_124.field_1060 : class_124.field_1054));
            inv.method_5447(base, labelled(iconOf(line.icon), class_2561.method_43470(line.title)
                    .method_27692(active == null ? class_124.field_1060 : class_124.field_1075),
                    lore.toArray(new class_2561[0])));

            // Quests past the eighth in a line are not shown.
            for (int i = 0; i < line.quests.size() && i < 8; i++) {
                FactionQuest q = line.quests.get(i);
                boolean done = CobblemonEconomy.economy().isQuestComplete(player.method_5667(), PREFIX + q.id);
                boolean current = active != null && active.id.equals(q.id);
                // Quests after the active one show only as locked, which hides their details until
                // the quests before them are done.
                if (!done && !current) {
                    inv.method_5447(base + 1 + i, labelled(class_1802.field_8871,
                            class_2561.method_43470("Locked").method_27692(class_124.field_1063)));
                    continue;
                }
                List<class_2561> qlore = new ArrayList<>();
                for (String d : q.description) qlore.add(class_2561.method_43470(d).method_27692(class_124.field_1080));
                if (done) {
                    qlore.add(class_2561.method_43470("Complete").method_27692(class_124.field_1060));
                } else {
                    // Shown progress is capped at the target, so 1,200 against 1,000 reads "1,000
                    // / 1,000".
                    int have = Math.min(progressOf(player, q), q.amount);
                    qlore.add(class_2561.method_43470(String.format("%,d", have) + " / " + String.format("%,d", q.amount))
                            .method_27692(class_124.field_1068));
                }
                if (q.rewardCrests > 0) qlore.add(class_2561.method_43470("+" + q.rewardCrests + " Crests")
                        .method_27692(class_124.field_1075));
                if (q.rewardCoins > 0) qlore.add(class_2561.method_43470("+" + String.format("%,d", q.rewardCoins) + " PokeCoins")
                        .method_27692(class_124.field_1065));
                inv.method_5447(base + 1 + i, labelled(done ? class_1802.field_8581 : iconOf(q.icon),
                        class_2561.method_43470(q.title).method_27692(done ? class_124.field_1060 : class_124.field_1054),
                        qlore.toArray(new class_2561[0])));
            }
        }

        // The summary's text depends only on faction membership and the crest store, not on which
        // lines are shown.
        FactionManager mgr = CobblemonEconomy.factions();
        Faction mine = mgr == null ? null : mgr.of(player);
        List<class_2561> lore = new ArrayList<>();
        if (mine == null) {
            lore.add(class_2561.method_43470("You have not pledged yet.").method_27692(class_124.field_1080));
            lore.add(class_2561.method_43470("Finish a trial to earn your place.").method_27692(class_124.field_1063));
        } else {
            long earned = CobblemonEconomy.economy().crestsEarned(player.method_5667());
            long held = CobblemonEconomy.economy().getBalance(player.method_5667(), Currency.CRESTS);
            lore.add(class_2561.method_43470(mgr.rankTitle(earned)).method_27692(mine.colour()));
            lore.add(class_2561.method_43470(String.format("%,d", held) + " Crests to spend")
                    .method_27692(class_124.field_1075));
            lore.add(class_2561.method_43470("/factionshop").method_27692(class_124.field_1063));
        }
        if (lines.isEmpty()) lore.add(class_2561.method_43470("No questlines are open to you.").method_27692(class_124.field_1080));
        // Slot 49 is row 5, column 4, the middle of the bottom row kept free above.
        inv.method_5447(49, labelled(class_1802.field_8529,
                class_2561.method_43470("Faction Trials").method_27695(class_124.field_1065, class_124.field_1067),
                lore.toArray(new class_2561[0])));
    }

    /**
     * Falls back to the same item as the summary slot when the id is invalid, unregistered, or
     * throws.
     */
    private static class_1792 iconOf(String id) {
        try {
            class_2960 ident = class_2960.method_12829(id);
            if (ident != null) {
                class_1792 item = class_7923.field_41178.method_10223(ident);
                if (item != class_1802.field_8162) return item;
            }
        } catch (Exception ignored) { }
        return class_1802.field_8529;
    }

    /**
     * The name and each lore line are given the style method_10978(false) before being set on the
     * stack. The lore component is added only when lore lines are passed.
     */
    private class_1799 labelled(class_1792 item, class_2561 name, class_2561... lore) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49631,
                name.method_27661().method_27694(st -> st.method_10978(false)));
        // Filler and "Locked" stacks pass no lore, so they carry only a name.
        if (lore.length > 0) {
            List<class_2561> lines = new ArrayList<>();
            for (class_2561 line : lore) lines.add(line.method_27661().method_27694(st -> st.method_10978(false)));
            stack.method_57379(class_9334.field_49632, new class_9290(lines));
        }
        return stack;
    }

    /**
     * Returns "" when there is no faction manager or no faction; runCommands and giveItems treat
     * "" as having no faction.
     */
    private static String factionId(class_3222 player) {
        FactionManager mgr = CobblemonEconomy.factions();
        if (mgr == null) return "";
        Faction f = mgr.of(player);
        return f == null ? "" : f.id();
    }
}
