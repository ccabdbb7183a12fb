package com.dravorix.cobblemoneconomy.faction;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.economy.Currency;
import com.dravorix.cobblemoneconomy.economy.EconomyManager;
import com.dravorix.cobblemoneconomy.faction.armour.FactionArmour;
import com.dravorix.cobblemoneconomy.faction.armour.FactionArmourItem;
import com.dravorix.cobblemoneconomy.faction.quest.FactionQuestLine;
import com.dravorix.cobblemoneconomy.faction.quest.FactionQuestManager;
import com.dravorix.cobblemoneconomy.item.ItemDelivery;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1738;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Core of the Faction War.
 *
 * <p>Three factions; a resident's faction is stored by the economy
 * ({@link EconomyManager#setFaction}). Contributions accumulate into a weekly
 * faction board and season-long standings. A per-player playtime gate blocks
 * AFK farming; a daily cap bounds it further. The config can be reloaded
 * from disk at runtime.
 */
public final class FactionManager {

    // Daily-cap counter keys. "faction_points" bounds faction points;
    // "faction_crests" bounds the Crest trickle, so the two caps stay
    // independent.
    private static final String DAILY_COUNTER = "faction_points";
    private static final String DAILY_CREST_COUNTER = "faction_crests";

    private final File configFile;
    private FactionConfig config;

    /** Session join time by player, for the playtime gate. In-memory — a
        reconnect restarts the clock, which is the correct anti-AFK behaviour. */
    private final Map<UUID, Long> sessionStart = new ConcurrentHashMap<>();

    public FactionManager(File configFile) {
        this.configFile = configFile;
        // The config is loaded once here. Later changes come only through reload().
        this.config = FactionConfig.load(configFile);
    }

    /** Hook connect/disconnect so the playtime gate can measure real time. */
    public void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 p = handler.method_32311();
            if (p != null) sessionStart.put(p.method_5667(), System.currentTimeMillis());
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            class_3222 p = handler.method_32311();
            if (p != null) sessionStart.remove(p.method_5667());
        });
    }

    public FactionConfig config() { return config; }

    /** Re-read the config from disk. */
    public void reload() { this.config = FactionConfig.load(configFile); }

    /** Write the live config back to disk. */
    public void saveConfig() { config.save(configFile); }

    // -- Membership ----------------------------------------------------------

    /** A resident's faction, or null. */
    public Faction of(class_3222 player) {
        return Faction.fromId(CobblemonEconomy.economy().getFaction(player.method_5667()));
    }

    public Faction of(UUID uuid) {
        return Faction.fromId(CobblemonEconomy.economy().getFaction(uuid));
    }

    /** Member count per faction, every faction present (zero if none). */
    public Map<Faction, Integer> memberCounts() {
        Map<String, Integer> raw = CobblemonEconomy.economy().factionMemberCounts();
        Map<Faction, Integer> out = new EnumMap<>(Faction.class);
        // Factions the economy has no row for are filled in as 0, so callers can always unbox
        // counts.get(f).
        for (Faction f : Faction.values()) out.put(f, raw.getOrDefault(f.id(), 0));
        return out;
    }

    /** The faction with the fewest members — ties broken by enum order, which is
        stable. Used to decide who earns the signing bonus. */
    public Faction smallest() {
        Map<Faction, Integer> counts = memberCounts();
        Faction best = null;
        for (Faction f : Faction.values()) {
            // Strict less-than keeps the earlier enum constant on a tie. If every count is equal,
            // the first faction is the smallest.
            if (best == null || counts.get(f) < counts.get(best)) best = f;
        }
        return best;
    }

    /**
     * Join {@code player} to a faction — the initiation.
     *
     * <p>The door only opens once the player has completed the initiation
     * quest line of the faction they are approaching. A faction with no gate
     * configured is open to all.
     *
     * @return null if joined (the caller greets them), otherwise the reason.
     */
    public String join(class_3222 player, Faction faction) {
        // Each refusal returns a player-facing reason, and no state changes before this method
        // returns null.
        if (!config.enabled) return "Factions are closed right now.";
        if (faction == null) return "That isn't one of the three factions.";

        Faction current = of(player);
        if (current != null) {
            return "You're already pledged to " + current.fullName() + ". Use /faction switch to change.";
        }
        FactionQuestManager quests = CobblemonEconomy.factionQuests();
        // A null or blank initiationTier means no gate. Otherwise every %faction% is replaced by
        // the faction id, so one template names a different quest line per faction.
        String gate = config.initiationTier == null ? "" : config.initiationTier.replace("%faction%", faction.id());
        // Without a quest manager the gate is skipped and the faction is open.
        if (quests != null && !gate.isBlank() && !quests.lineComplete(player, gate)) {
            String name = "the initiation";
            // Ids match case-insensitively. If several lines match, the last one with a non-blank
            // title names the quest.
            for (FactionQuestLine line : quests.config().lines) {
                if (line.id.equalsIgnoreCase(gate) && line.title != null && !line.title.isBlank()) name = line.title;
            }
            return "You have not earned your place with " + faction.fullName()
                    + " yet. Speak to their leader and finish " + name + " — /faction quests";
        }

        // The signing bonus has to be worked out BEFORE joining: once they are a
        // member of the smallest faction, the smallest faction has changed.
        boolean bonusEarned = faction == smallest() && config.smallestFactionSigningBonus > 0;

        // Passes 0 as the lockout day, where switchTo passes a computed day.
        CobblemonEconomy.economy().setFaction(player.method_5667(), faction.id(), 0);

        // The uniform follows the colours.
        if (config.grantArmourOnJoin) grantArmour(player, faction);

        if (bonusEarned) {
            CobblemonEconomy.economy().addBalance(player.method_5667(), Currency.POKECOINS,
                    config.smallestFactionSigningBonus, false);
            player.method_7353(class_2561.method_43470("Signing bonus: "
                    + String.format("%,d", config.smallestFactionSigningBonus)
                    + " PokeCoins for joining the smallest faction.").method_27692(class_124.field_1065), false);
        }
        return null;
    }

    /** Give a joiner a full set of their faction's armour. */
    private void grantArmour(class_3222 player, Faction faction) {
        Map<class_1738.class_8051, FactionArmourItem> set = FactionArmour.setFor(faction);
        if (set == null || set.isEmpty()) return;
        List<class_1799> stacks = new ArrayList<>();
        for (FactionArmourItem piece : set.values()) {
            stacks.add(new class_1799(piece));
        }
        int given = stacks.size();
        ItemDelivery.giveAll(player, stacks, faction.fullName() + " armour");
        if (given > 0) {
            player.method_7353(class_2561.method_43470("Your " + faction.fullName()
                    + " armour has been issued. Wear it with pride.").method_27692(faction.colour()), false);
        }
    }

    /**
     * Switch to {@code faction}. Costs money and locks out further switching
     * for a number of days.
     * @return null if switched, otherwise the reason.
     */
    public String switchTo(class_3222 player, Faction faction) {
        if (!config.enabled) return "Factions are closed right now.";
        if (faction == null) return "That isn't one of the three factions.";
        Faction current = of(player);
        if (current == null) return "You haven't pledged to anyone yet. Use /faction join.";
        if (current == faction) return "You're already in " + faction.fullName() + ".";
        if (config.blockSwitchWhileLockedOut
                && CobblemonEconomy.economy().isFactionLockedOut(player.method_5667())) {
            int left = CobblemonEconomy.economy().factionLockoutDaysLeft(player.method_5667());
            return "You switched recently. You can switch again in " + left + (left == 1 ? " day." : " days.");
        }
        long cost = config.switchCostCoins;
        // A cost of zero or less makes switching free and skips the balance check.
        if (cost > 0) {
            if (CobblemonEconomy.economy().getBalance(player.method_5667(), Currency.POKECOINS) < cost) {
                return "Switching factions costs " + String.format("%,d", cost) + " PokeCoins.";
            }
            // The coins are debited before the faction changes. Both happen only after every
            // refusal check has passed.
            CobblemonEconomy.economy().addBalance(player.method_5667(), Currency.POKECOINS, -cost, false);
        }
        int lockoutUntil = CobblemonEconomy.economy().lockoutDayFromNow(config.switchLockoutDays);
        CobblemonEconomy.economy().setFaction(player.method_5667(), faction.id(), lockoutUntil);
        return null;
    }

    // -- Rank ----------------------------------------------------------------

    /** The title for a given Crest total, from the configured ladder. */
    public String rankTitle(long crestsEarned) {
        String title = "";
        for (Map.Entry<String, Long> e : config.rankLadder.entrySet()) {
            // This assumes the ladder iterates in ascending threshold order, and it stops at the
            // first unmet rung. A total below the first rung, or an empty ladder, gives "".
            if (crestsEarned >= e.getValue()) title = e.getKey(); else break;
        }
        return title;
    }

    /** The next rung above {@code crestsEarned}, or null if already at the top. */
    public java.util.Map.Entry<String, Long> nextRank(long crestsEarned) {
        for (Map.Entry<String, Long> e : config.rankLadder.entrySet()) {
            // Same ascending-order assumption: the first threshold above the total is the next
            // rung.
            if (crestsEarned < e.getValue()) return e;
        }
        return null;
    }

    // -- Multiplier / contribution ------------------------------------------

    /**
     * Size-normalisation multiplier for a faction.
     * <p>Smaller factions score up, larger ones score down. With average
     * membership {@code A} and faction size {@code mine}, the multiplier is
     * {@code A / mine}, clamped to the configured band. A faction with no
     * members is given the cap rather than a division by zero. Returns 1.0 when
     * normalisation is off, which turns this into a no-op everywhere it's used.
     */
    public double sizeMultiplier(Faction faction) {
        if (!config.sizeNormalisation) return 1.0;
        Map<Faction, Integer> counts = memberCounts();
        int mine = counts.getOrDefault(faction, 0);
        // An empty faction gets the cap directly, which avoids dividing by mine.
        if (mine <= 0) return config.sizeMultiplierMax;
        int total = 0;
        for (int n : counts.values()) total += n;
        double average = (double) total / Faction.values().length;
        if (average <= 0) return 1.0;
        // Example: counts 10, 5 and 15 give an average of 10. The faction of 5 gets 2.0 and the
        // faction of 15 gets about 0.67, before clamping to sizeMultiplierMin..sizeMultiplierMax.
        double raw = average / mine;
        return Math.max(config.sizeMultiplierMin, Math.min(config.sizeMultiplierMax, raw));
    }

    /**
     * Add <b>Faction Points</b> directly to a faction's own board row, and log
     * the reason.
     */
    public void awardFaction(Faction faction, long points, String reason) {
        if (!config.enabled || faction == null || points <= 0) return;
        // The synthetic row has an empty display name. Its key comes from boardUuid, so it never
        // collides with a player row.
        CobblemonEconomy.economy().addFactionPoints(boardUuid(faction), "", faction.id(), points);
        CobblemonEconomy.LOGGER.info("[Factions] {} +{} ({})", faction.id(), points, reason);
    }

    /**
     * The faction's points are stored per-player to reuse the existing board
     * query, so the faction itself needs a stable synthetic id to act as the row
     * key. A v3 UUID named after the faction gives each one a fixed key.
     */
    public static UUID boardUuid(Faction faction) {
        // The prefix and faction id fix the key across restarts. Changing either would start a
        // new, empty board row for the faction.
        return UUID.nameUUIDFromBytes(("conquest-faction-board-" + faction.id()).getBytes(
                StandardCharsets.UTF_8));
    }

    /**
     * Credit {@code player}'s faction with a contribution worth {@code basePoints}.
     * Applies every gate: faction membership, not currently locked out,
     * playtime gate, size-normalisation and the per-player daily cap (partial
     * awards trimmed to fit).
     *
     * @return the points actually awarded (0 if blocked).
     */
    public long award(class_3222 player, long basePoints, String reason) {
        if (!config.enabled || basePoints <= 0) return 0;
        Faction faction = of(player);
        if (faction == null) return 0;
        UUID uuid = player.method_5667();

        if (CobblemonEconomy.economy().isFactionLockedOut(uuid)) return 0;

        // Playtime gate — contribution only starts after a minimum session.
        if (config.playtimeGateMinutes > 0) {
            Long started = sessionStart.get(uuid);
            // A player already online when register() ran has no entry and earns nothing until
            // they reconnect.
            if (started == null) return 0; // we never saw a join, so we can't verify
            // Integer division floors, so 59,999 ms counts as 0 minutes.
            long minutes = (System.currentTimeMillis() - started) / 60000L;
            if (minutes < config.playtimeGateMinutes) return 0;
        }

        // At least one point is always awarded. Example: base 1 times 0.4 rounds to 0 and is
        // lifted to 1.
        long scaled = Math.max(1, Math.round(basePoints * sizeMultiplier(faction)));

        // Daily cap — bound busywork farming, trimming a partial award to fit.
        if (config.dailyPointCapPerPlayer > 0) {
            // The counter is bumped by the full scaled amount before trimming, so it can run past
            // the cap. The before value is recovered by subtraction.
            int after = CobblemonEconomy.economy()
                    .incrementDailyCounter(uuid, DAILY_COUNTER, (int) scaled);
            long before = after - scaled;
            if (before >= config.dailyPointCapPerPlayer) return 0;
            // Example: cap 100, counter at 90, scaled 25. After is 115 and before is 90, so 10
            // points are awarded. Any later award that day returns 0.
            scaled = Math.min(scaled, config.dailyPointCapPerPlayer - before);
            if (scaled <= 0) return 0;
        }

        CobblemonEconomy.economy().addFactionPoints(uuid,
                player.method_5477().getString(), faction.id(), scaled);
        // The trickle is paid after addFactionPoints and only on the trimmed amount, because it
        // reads a total that must already include these points.
        payCrestTrickle(player, uuid, scaled);
        return scaled;
    }

    /**
     * Faction Points double as a trickle of <b>Crests</b>: every
     * {@code factionPointsPerCrest} points earned banks one Crest. The trickle
     * is capped per player per day.
     */
    private void payCrestTrickle(class_3222 player, UUID uuid, long pointsJustEarned) {
        long per = config.factionPointsPerCrest;
        if (per <= 0 || pointsJustEarned <= 0) return;
        long after = CobblemonEconomy.economy().factionPointsTotal(uuid);
        long before = after - pointsJustEarned;
        // Counts how many multiples of per were crossed. Example: per 50, before 40, after 110
        // gives 2 - 0 = 2 Crests. Points below a multiple carry over to later awards.
        long crests = (after / per) - (before / per);
        if (crests <= 0) return;

        if (config.dailyCrestCap > 0) {
            // Same bump-then-trim scheme as the points cap, on a separate counter.
            int afterCount = CobblemonEconomy.economy()
                    .incrementDailyCounter(uuid, DAILY_CREST_COUNTER, (int) crests);
            long beforeCount = afterCount - crests;
            if (beforeCount >= config.dailyCrestCap) return;
            crests = Math.min(crests, config.dailyCrestCap - beforeCount);
            if (crests <= 0) return;
        }
        CobblemonEconomy.economy().awardCrests(uuid, player.method_5477().getString(), crests);
        player.method_7353(class_2561.method_43470("+" + crests + " Crest" + (crests == 1 ? "" : "s"))
                .method_27692(class_124.field_1075), true);
    }

    /** Payout for a PvP win, with the duplicate-opponent daily gate applied. */
    public long awardPvpWin(class_3222 winner, UUID loser) {
        if (!config.enabled) return 0;
        if (config.pvpUniqueOpponentPerDay && loser != null
                && !CobblemonEconomy.economy().recordPvpWinIsFirstToday(winner.method_5667(), loser)) {
            return 0; // already beaten this opponent today
        }
        return award(winner, config.pointsPerPvpWin, "pvp");
    }

    // -- Leaderboards --------------------------------------------------------

    /** Faction totals for a given week. */
    public Map<Faction, Long> standings(int week) {
        Map<String, Long> raw = CobblemonEconomy.economy().factionTotals(week);
        Map<Faction, Long> out = new EnumMap<>(Faction.class);
        for (Faction f : Faction.values()) out.put(f, raw.getOrDefault(f.id(), 0L));
        return out;
    }

    /** Season-long faction totals. */
    public Map<Faction, Long> standings() {
        Map<String, Long> raw = CobblemonEconomy.economy().factionTotals();
        Map<Faction, Long> out = new EnumMap<>(Faction.class);
        for (Faction f : Faction.values()) out.put(f, raw.getOrDefault(f.id(), 0L));
        return out;
    }

    /** Ranked (highest first) faction entries, for leaderboards. */
    public List<Map.Entry<Faction, Long>> ranked() {
        List<Map.Entry<Faction, Long>> list = new ArrayList<>(standings().entrySet());
        // List.sort is stable and the EnumMap iterates in enum order, so tied factions keep their
        // enum order.
        list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        return list;
    }

    /** A player's personal faction point total. */
    public long personalPoints(class_3222 player) {
        return CobblemonEconomy.economy().playerFactionPoints(player.method_5667());
    }

    /** Top contributors within a faction. */
    public List<String[]> topContributors(Faction faction, int limit) {
        return CobblemonEconomy.economy().topFactionPlayers(faction.id(), limit);
    }

    // -- Participation -------------------------------------------------------

    /**
     * The point total a faction's members must clear this week to claim the
     * spoils: the configured share of the faction's average, but never below
     * the configured minimum.
     */
    public long participationBar(Faction faction) {
        if (faction == null) return 0;
        java.util.List<String[]> members =
                CobblemonEconomy.economy().getFactionMemberPoints(currentWeek(), faction.id());
        // With no members this week the bar is just the configured minimum.
        if (members.isEmpty()) return config.victoryMinimumPoints;
        long total = 0;
        // Rows are read as uuid, name, points. A non-numeric points column throws
        // NumberFormatException.
        for (String[] m : members) total += Long.parseLong(m[2]);
        double average = (double) total / members.size();
        // Example: average 200, share 0.5, minimum 50 gives a bar of 100. With an average of 60
        // the bar is 50.
        return Math.max(config.victoryMinimumPoints,
                Math.round(average * config.victoryShareOfAverage));
    }

    // -- Weekly reset helpers -------------------------------------------------

    public static int currentWeek() {
        return EconomyManager.currentEpochWeek();
    }
}
