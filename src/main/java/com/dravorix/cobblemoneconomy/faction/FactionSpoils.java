package com.dravorix.cobblemoneconomy.faction;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.economy.Currency;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;

/**
 * The spoils of winning a week.
 *
 * <p>Two things are required, not one:
 * <ol>
 *   <li>the player's faction <em>won</em> the week, and</li>
 *   <li>the player individually earned at least the configured share of
 *       their own side's average (and at least the configured minimum).</li>
 * </ol>
 *
 * <p>Settlement is checked on a periodic server tick and runs once per week;
 * if spoils for the current week are already recorded, only the buffs are
 * reapplied. The buffs are also reapplied on login.
 */
public class FactionSpoils {

    /**
     * apply() finds and removes the speed modifier only by this id, so it must stay fixed.
     */
    private static final class_2960 SPEED_ID =
            class_2960.method_60655("conquestadditions", "faction_victory_speed");

    /** Roughly a minute at 20 ticks per second. */
    private static final int CHECK_INTERVAL_TICKS = 1_200;

    private final FactionManager factions;

    private long tickCounter = 0;
    private int lastSettledWeek = -1;

    public FactionSpoils(FactionManager factions) {
        this.factions = factions;
    }

    public void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Settlement is checked every 1,200 ticks, and never during the first 1,199 ticks
            // after start.
            if (++tickCounter % CHECK_INTERVAL_TICKS != 0) return;
            settleIfNewWeek(server);
        });
        // Reapply on login so the speed bonus matches the player's current
        // entitlement the moment they connect.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                apply(handler.method_32311()));
    }

    /**
     * Settle last week's war once, then make sure every online player holds
     * exactly the bonuses they are owed.
     */
    public void settleIfNewWeek(MinecraftServer server) {
        FactionConfig cfg = factions.config();
        // Returns before lastSettledWeek is set, so turning perks on later still settles the
        // current week.
        if (!cfg.enabled || !cfg.victoryPerksEnabled) return;

        int week = FactionManager.currentWeek();
        if (week == lastSettledWeek) return;
        // Marked before any outcome, so each week is attempted once per process even when no
        // winner is found. The mark lives in memory, so a restart tries again.
        lastSettledWeek = week;

        // Restart-safe: if spoils already exist for the current week we
        // settled it before the restart, and only need to re-apply the buffs.
        if (CobblemonEconomy.economy().hasSpoils(week)) {
            reapplyAll(server);
            return;
        }

        // Spoils are judged on last week's points but recorded under the current week, which is
        // the week the buffs last.
        int lastWeek = week - 1;
        Faction winner = winnerOf(lastWeek);
        if (winner == null) return; // no points at all last week

        List<String[]> members = CobblemonEconomy.economy()
                .getFactionMemberPoints(lastWeek, winner.id());
        if (members.isEmpty()) return;

        long total = 0;
        for (String[] m : members) total += Long.parseLong(m[2]);
        double average = (double) total / members.size();
        // Example: total 900 across 3 members, share 0.5, minimum 100 gives an average of 300 and
        // a threshold of 150.
        long threshold = Math.max(cfg.victoryMinimumPoints,
                Math.round(average * cfg.victoryShareOfAverage));

        List<String> paid = new ArrayList<>();
        List<String> missed = new ArrayList<>();
        for (String[] m : members) {
            long earned = Long.parseLong(m[2]);
            if (earned < threshold) {
                missed.add(m[1]);
                continue;
            }
            UUID uuid = UUID.fromString(m[0]);
            // The spoils row for the current week is what entitled() and hasSpoils(week) read.
            CobblemonEconomy.economy().grantSpoils(week, uuid, winner.id(), earned);
            if (cfg.victoryCoinReward > 0) {
                CobblemonEconomy.economy().addBalanceAsync(
                        uuid, Currency.POKECOINS, cfg.victoryCoinReward);
            }
            paid.add(m[1]);
        }
        // When nobody cleared the bar, a row under the nil UUID still marks the week settled, so
        // a restart pays no crests twice and doesn't announce the win again.
        if (paid.isEmpty()) CobblemonEconomy.economy().grantSpoils(week, new UUID(0L, 0L), winner.id(), 0);

        payConferenceCrests(server, lastWeek, cfg);
        announce(server, winner, paid, missed, threshold, cfg);
        // Give the bonuses to anyone already online the instant the war is won.
        reapplyAll(server);
    }

    /**
     * Crests paid to the factions finishing 1st, 2nd and 3rd that week.
     *
     * <p>Within each placed faction, only members who cleared that faction's
     * participation bar are paid.
     */
    private void payConferenceCrests(MinecraftServer server, int week, FactionConfig cfg) {
        long[] byPlace = {
                cfg.conferenceCrestsFirst, cfg.conferenceCrestsSecond, cfg.conferenceCrestsThird
        };
        java.util.List<java.util.Map.Entry<Faction, Long>> ranked =
                new java.util.ArrayList<>(factions.standings(week).entrySet());
        ranked.sort((x, y) -> Long.compare(y.getValue(), x.getValue()));

        int place = 0;
        for (java.util.Map.Entry<Faction, Long> entry : ranked) {
            // Only the first three places have a reward. Any further faction gets 0 and is
            // skipped.
            long crests = place < byPlace.length ? byPlace[place] : 0;
            place++;
            // A placed faction with no points that week earns nothing.
            if (crests <= 0 || entry.getValue() <= 0) continue;

            java.util.List<String[]> members =
                    CobblemonEconomy.economy().getFactionMemberPoints(week, entry.getKey().id());
            if (members.isEmpty()) continue;
            long total = 0;
            for (String[] m : members) total += Long.parseLong(m[2]);
            long bar = Math.max(cfg.victoryMinimumPoints,
                    Math.round((double) total / members.size() * cfg.victoryShareOfAverage));

            for (String[] m : members) {
                if (Long.parseLong(m[2]) < bar) continue;
                UUID uuid = UUID.fromString(m[0]);
                CobblemonEconomy.economy().awardCrests(uuid, m[1], crests);
                class_3222 online = server == null
                        ? null : server.method_3760().method_14602(uuid);
                if (online != null) {
                    online.method_7353(class_2561.method_43470("+" + crests + " Crests from "
                            + cfg.conferenceName + ".").method_27692(class_124.field_1075), false);
                }
            }
        }
    }

    /** The faction with the most points in {@code week}, or null if no one scored. */
    private Faction winnerOf(int week) {
        java.util.Map<Faction, Long> standings = factions.standings(week);
        Faction best = null;
        long bestScore = 0;
        for (java.util.Map.Entry<Faction, Long> e : standings.entrySet()) {
            // Strict greater-than keeps the earlier faction on a tie. Starting from 0 means only a
            // positive score can win.
            if (e.getValue() > bestScore) {
                bestScore = e.getValue();
                best = e.getKey();
            }
        }
        return bestScore > 0 ? best : null;
    }

    private void announce(MinecraftServer server, Faction winner, List<String> paid,
                          List<String> missed, long threshold, FactionConfig cfg) {
        if (server == null) return;
        class_3324 pm = server.method_3760();
        pm.method_43514(class_2561.method_43470("★ " + winner.fullName() + " won the week!")
                .method_27695(winner.colour(), class_124.field_1067), false);

        if (paid.isEmpty()) {
            pm.method_43514(class_2561.method_43470("  ..."
                    + "but nobody cleared the " + String.format("%,d", threshold)
                    + "-point participation bar, so the spoils go unclaimed.")
                    .method_27692(class_124.field_1080), false);
            return;
        }

        pm.method_43514(class_2561.method_43470("  Spoils earned by: " + String.join(", ", paid))
                .method_27692(class_124.field_1068), false);
        pm.method_43514(class_2561.method_43470("  +" + String.format("%,d", cfg.victoryCoinReward)
                + " PokeCoins, +" + Math.round(cfg.victorySpeedBonus * 100)
                + "% movement speed, and " + trimTrailingZero(cfg.victoryShinyMultiplier)
                + "x shiny odds, all week.").method_27692(class_124.field_1065), false);

        if (!missed.isEmpty()) {
            pm.method_43514(class_2561.method_43470("  Below the " + String.format("%,d", threshold)
                    + "-point bar and missing out: " + String.join(", ", missed))
                    .method_27692(class_124.field_1063), false);
        }
    }

    private static String trimTrailingZero(double d) {
        // Example: 2.0 prints "2" and 1.5 prints "1.5".
        return d == Math.floor(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    /** Whether a player currently holds spoils for this week. */
    public boolean entitled(class_3222 player) {
        FactionConfig cfg = factions.config();
        if (player == null || !cfg.enabled || !cfg.victoryPerksEnabled) return false;
        return CobblemonEconomy.economy()
                .hasSpoils(FactionManager.currentWeek(), player.method_5667());
    }

    /** The shiny-odds multiplier for this player right now: 1.0 unless they hold spoils. */
    public double shinyMultiplier(class_3222 player) {
        // Clamped to at least 1.0, so a low configured value never worsens the odds.
        return entitled(player) ? Math.max(1.0, factions.config().victoryShinyMultiplier) : 1.0;
    }

    /** Re-seat or strip the movement-speed bonus on every online player. */
    private void reapplyAll(MinecraftServer server) {
        if (server == null) return;
        for (class_3222 p : server.method_3760().method_14571()) {
            apply(p);
        }
    }

    /**
     * Bring one player's movement speed in line with their entitlement. The
     * modifier is only added when missing and only removed when present, so
     * calling this repeatedly is harmless.
     */
    public void apply(class_3222 player) {
        if (player == null) return;
        class_1324 attr =
                player.method_5996(class_5134.field_23719);
        if (attr == null) return;

        double bonus = factions.config().victorySpeedBonus;
        boolean shouldHave = entitled(player) && bonus > 0;
        // The check is by id only, so an existing modifier keeps its old amount after
        // victorySpeedBonus changes until it is removed and re-added.
        boolean hasNow = attr.method_6199(SPEED_ID) != null;

        if (shouldHave && !hasNow) {
            attr.method_26837(new class_1322(
                    SPEED_ID, bonus, class_1322.class_1323.field_6330));
        } else if (!shouldHave && hasNow) {
            attr.method_6200(SPEED_ID);
        }
    }
}
