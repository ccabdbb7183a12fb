package com.dravorix.cobblemoneconomy.listener;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;

/**
 * Triggers a Skindex ownership scan a short delay after each player joins, then
 * refreshes their live quests, so cosmetic-ownership quests reflect what they
 * already own. The delay works like the one in {@code WelcomeListener}.
 */
public final class SkindexListener {

    /** Ticks to wait before scanning (~3s at the 20 TPS tick rate). */
    private static final int DELAY_TICKS = 60;

    private record Pending(class_3222 player, int dueTick) {}

    private static final List<Pending> PENDING = new ArrayList<>();
    private static int tick;

    private SkindexListener() {}

    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            if (CobblemonEconomy.skindex() == null) return; // not using Skindex quests
            synchronized (PENDING) {
                // The due tick is absolute on this class's counter: a join at tick 100 is due at
                // 160.
                PENDING.add(new Pending(handler.method_32311(), tick + DELAY_TICKS));
            }
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            tick++;
            // This is a cheap exit for the common empty case; the list is walked only under the
            // lock.
            if (PENDING.isEmpty()) return;
            synchronized (PENDING) {
                Iterator<Pending> it = PENDING.iterator();
                while (it.hasNext()) {
                    Pending p = it.next();
                    if (tick < p.dueTick()) continue;
                    // The entry is removed before the scan, so a player who fails the check below,
                    // or whose scan throws, is never retried.
                    it.remove();
                    class_3222 player = p.player();
                    if (player.method_31481() || !player.field_13987.method_48106()) continue;
                    try {
                        CobblemonEconomy.skindex().scanAndAnnounce(player);
                        // Quests are refreshed only after a scan that did not throw, and only when
                        // quests are available.
                        if (CobblemonEconomy.quests() != null) {
                            CobblemonEconomy.quests().refreshLiveQuests(player);
                        }
                    } catch (Exception ignored) {}
                }
            }
        });
    }
}
