/*
 * Detects Cobblemon battles whose turn counter stops advancing, then reports them or force-closes
 * them. onTick runs every server tick but does work only on every 300th, when it walks the online
 * players and looks up each one's battle. It keeps one Progress entry per battle id in tracked.
 * The first stall past battleStuckSeconds triggers one report, which logs and alerts Discord; past
 * battleAutoEndSeconds, with auto-end on, forceEnd closes the battle. At the end of a full pass,
 * entries for battles that weren't seen are dropped.
 */
package com.dravorix.cobblemoneconomy.listener;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.integration.DiscordNotifier;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Stalled-battle watchdog.
 * <p>
 * Every {@value #CHECK_INTERVAL_SECONDS}s we sample each live battle's {@link PokemonBattle#getTurn()}.
 * If the turn hasn't advanced for {@code battleStuckSeconds} we warn + alert Discord; if it still
 * hasn't moved after {@code battleAutoEndSeconds} (and auto-end is enabled) we force-close the battle
 * via {@link BattleRegistry#closeBattle} and tell its players.
 *
 * Uses the Cobblemon API directly — no reflection.
 */
public final class BattleWatchdog {

    private BattleWatchdog() {}

    private static final int CHECK_INTERVAL_SECONDS = 15;

    /** battleId → (last seen turn, when it first changed to that turn). */
    private static final Map<UUID, Progress> tracked = new HashMap<>();
    private static int tickAcc;

    /**
     * turnChangedAt is when the current turn was first observed and drives the stall clock;
     * firstSeenAt only feeds the reported age; reported limits each stall to one report.
     */
    private static final class Progress {
        int turn;
        long turnChangedAt;
        long firstSeenAt;
        boolean reported;
        Progress(int turn, long now) { this.turn = turn; this.turnChangedAt = now; this.firstSeenAt = now; }
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(BattleWatchdog::onTick);
    }

    private static void onTick(MinecraftServer server) {
        var cfg = CobblemonEconomy.config();
        if (cfg == null || !cfg.battleWatchdogEnabled) return;
        // 15 × 20 means a check on every 300th tick, about 15 seconds at a full tick rate.
        if (++tickAcc < CHECK_INTERVAL_SECONDS * 20) return;
        tickAcc = 0;

        long now = System.currentTimeMillis();
        Set<UUID> seen = new HashSet<>();

        for (class_3222 player : server.method_3760().method_14571()) {
            PokemonBattle battle;
            try {
                battle = BattleRegistry.getBattleByParticipatingPlayer(player);
            } catch (Throwable t) {
                // A lookup failure ends the whole pass, including the pruning at the end; tickAcc
                // is already reset, so the next try comes 300 ticks later.
                return; // never let a battle-lookup hiccup break the watchdog
            }
            if (battle == null || battle.getEnded()) continue;

            UUID id = battle.getBattleId();
            // Every participant returns the same battle, so a two-player battle is evaluated once
            // per pass, not twice.
            if (!seen.add(id)) continue; // already handled this battle

            Progress p = tracked.get(id);
            // The first sighting only starts the clock, so a stall is measured from when the
            // watchdog first saw the battle.
            if (p == null) {
                tracked.put(id, new Progress(battle.getTurn(), now));
                continue;
            }
            if (battle.getTurn() != p.turn) { // progressing — reset the clock
                p.turn = battle.getTurn();
                p.turnChangedAt = now;
                p.reported = false;
                continue;
            }

            long stalledMs = now - p.turnChangedAt;
            // Example: with battleStuckSeconds at 60 and the turn last changing at the 0 s check,
            // the checks at 15, 30 and 45 s stay quiet and the one at 60 s reports.
            if (!p.reported && stalledMs >= cfg.battleStuckSeconds * 1000L) {
                p.reported = true;
                report(battle, p, stalledMs);
            }
            // This isn't gated on reported: if battleAutoEndSeconds is at most battleStuckSeconds,
            // the report and the close happen in the same pass, report first.
            if (cfg.battleStuckAutoEnd && stalledMs >= cfg.battleAutoEndSeconds * 1000L) {
                forceEnd(battle, stalledMs);
                // The entry is removed even if closeBattle threw; a battle still live on the next
                // pass gets a fresh Progress, and its stall clock restarts.
                tracked.remove(id); // closed; stop tracking it
            }
        }

        // Drop battles that ended or weren't seen this pass.
        tracked.keySet().retainAll(seen);
    }

    private static void report(PokemonBattle battle, Progress p, long stalledMs) {
        List<String> names = new ArrayList<>();
        for (class_3222 pl : battle.getPlayers()) names.add(pl.method_5477().getString());
        String who = names.isEmpty() ? "(no players)" : String.join(", ", names);
        long ageSec = (System.currentTimeMillis() - p.firstSeenAt) / 1000L;

        // Include the last few battle-log lines.
        String tail = "";
        try {
            List<String> log = battle.getBattleLog();
            if (log != null && !log.isEmpty()) {
                // Keeps the last six log lines, e.g. a 10-line log gives subList(4, 10); any
                // failure reading the log leaves tail empty.
                tail = String.join(" | ", log.subList(Math.max(0, log.size() - 6), log.size()));
            }
        } catch (Throwable ignored) {}

        CobblemonEconomy.LOGGER.warn("[BattleWatchdog] STUCK battle {} - players=[{}] format={} turn={} stalled={}s age={}s last=[{}]",
                battle.getBattleId(), who, safeFormat(battle), p.turn, stalledMs / 1000, ageSec, tail);

        DiscordNotifier.serverAlert("Battle stuck", "**Players:** " + who
                + "\n**Format:** " + safeFormat(battle)
                + "\n**Turn:** " + p.turn + " (unchanged for " + (stalledMs / 1000) + "s)"
                + "\n**Battle age:** " + ageSec + "s"
                + (tail.isEmpty() ? "" : "\n**Last actions:** `" + trim(tail, 900) + "`"));
    }

    private static void forceEnd(PokemonBattle battle, long stalledMs) {
        // The players are copied before closeBattle, so the message list is fixed whatever closing
        // does to the battle.
        List<class_3222> players = new ArrayList<>(battle.getPlayers());
        try {
            BattleRegistry.closeBattle(battle);
        } catch (Throwable t) {
            CobblemonEconomy.LOGGER.warn("[BattleWatchdog] could not close stuck battle {}: {}", battle.getBattleId(), t.toString());
            // On failure no player is told, and the caller still stops tracking the battle.
            return;
        }
        CobblemonEconomy.LOGGER.warn("[BattleWatchdog] force-ended battle {} after {}s stalled", battle.getBattleId(), stalledMs / 1000L);
        for (class_3222 pl : players) {
            pl.method_7353(class_2561.method_43470("That battle stopped responding, so we ended it for you. Nothing was lost — sorry about that.")
                    .method_27692(class_124.field_1054), false);
        }
    }

    private static String safeFormat(PokemonBattle battle) {
        // Any exception along the chain gives "unknown"; a null name becomes the string "null".
        try { return String.valueOf(battle.getFormat().getBattleType().getName()); }
        catch (Throwable t) { return "unknown"; }
    }

    private static String trim(String s, int max) {
        // Cuts the string to max characters and appends "...", so a 1000-character tail becomes
        // 903 characters.
        return s.length() <= max ? s : s.substring(0, max) + "...";
    }
}
