package com.dravorix.cobblemoneconomy.listener;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.config.EconomyConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Tracks which players are AFK (= not moving for a configured window, or toggled manually). AFK
 * players get a tab-list tag via {@link #tag}.
 * <p>
 * We poll each player's position every {@value #SAMPLE_TICKS} ticks and flip them AFK once they've
 * not moved for {@code afkMinutes}. {@link #toggle} forces the state on/off.
 */
public final class AfkManager {

    private AfkManager() {}

    private static final int SAMPLE_TICKS = 40;   // ~2 seconds

    private record Activity(double x, double y, double z, float yaw, float pitch, long lastMovedMs) {}

    private static final Map<UUID, Activity> seen = new HashMap<>();
    private static final Map<UUID, Boolean> afk = new HashMap<>();
    private static int tick;

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(AfkManager::onTick);
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            class_3222 p = handler.method_32311();
            if (p != null) {
                seen.remove(p.method_5667());
                afk.remove(p.method_5667());
            }
        });
    }

    /**
     * A player with no entry, or a null uuid, counts as not AFK.
     */
    public static boolean isAfk(UUID uuid) { return uuid != null && Boolean.TRUE.equals(afk.get(uuid)); }

    /** Records activity: clears the idle timer and lifts AFK. */
    public static void poke(class_3222 player) {
        if (player == null) return;
        // The previous entry is read before being overwritten. A missing one means this is the
        // player's first sighting, which seeds afk=false.
        Activity prev = seen.get(player.method_5667());
        seen.put(player.method_5667(), new Activity(player.method_23317(), player.method_23318(), player.method_23321(),
                player.method_36454(), player.method_36455(), System.currentTimeMillis()));
        // Lifting AFK here passes manual=false, so activity-driven returns send no "Welcome back"
        // message.
        if (isAfk(player.method_5667())) setAfk(player, false, false);
        else if (prev == null) afk.put(player.method_5667(), false);
    }

    /** Manually flips the player's AFK state. */
    public static void toggle(class_3222 player) {
        if (player == null) return;
        boolean now = !isAfk(player.method_5667());
        setAfk(player, now, true);
        if (!now) poke(player); // coming back: reset the move clock so they don't flip straight back
    }

    private static void onTick(MinecraftServer server) {
        EconomyConfig config = CobblemonEconomy.config();
        if (config == null || !config.afkEnabled) return;
        // Sampling runs every 40th tick, and only while AFK is enabled, because the counter only
        // advances past the early return.
        if (++tick % SAMPLE_TICKS != 0) return;

        long now = System.currentTimeMillis();
        // A zero or negative afkMinutes counts as 1. For example, afkMinutes = 5 gives 5 * 60,000
        // = 300,000 ms.
        long idleMs = Math.max(1, config.afkMinutes) * 60_000L;

        for (class_3222 p : server.method_3760().method_14571()) {
            UUID uuid = p.method_5667();
            Activity prev = seen.get(uuid);
            // Exact comparisons mean any change counts as movement, including a head turn alone. A
            // player with no entry yet is recorded as a fresh baseline.
            boolean moved = prev == null
                    || prev.x != p.method_23317() || prev.y != p.method_23318() || prev.z != p.method_23321()
                    || prev.yaw != p.method_36454() || prev.pitch != p.method_36455();
            if (moved) {
                seen.put(uuid, new Activity(p.method_23317(), p.method_23318(), p.method_23321(),
                        p.method_36454(), p.method_36455(), now));
                if (isAfk(uuid)) setAfk(p, false, false);
                continue;
            }
            // Idle time runs from the last sample that saw movement, so AFK can start up to one
            // sample period (~2 s) after the window ends.
            if (!isAfk(uuid) && now - prev.lastMovedMs >= idleMs) setAfk(p, true, false);
        }
    }

    /**
     * Entering AFK always messages the player. Leaving only messages on a manual toggle.
     */
    private static void setAfk(class_3222 player, boolean value, boolean manual) {
        afk.put(player.method_5667(), value);
        if (value) player.method_7353(class_2561.method_43470("You are now AFK.").method_27692(class_124.field_1080), true);
        else if (manual) player.method_7353(class_2561.method_43470("Welcome back.").method_27692(class_124.field_1080), true);
    }

    /** The tab-name suffix for this player (empty when not AFK or disabled). */
    public static String tag(UUID uuid) {
        EconomyConfig config = CobblemonEconomy.config();
        if (config == null || !config.afkEnabled || !isAfk(uuid)) return "";
        // '&' becomes the '§' formatting prefix. A null tag gives no suffix.
        return config.afkTabTag == null ? "" : config.afkTabTag.replace('&', '§');
    }
}
