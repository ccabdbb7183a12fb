package com.dravorix.cobblemoneconomy.warp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Delays a warp by the destination's warmup seconds, showing a countdown in the action bar.
 *
 * <p>A new warp replaces any pending one for the same player; a player who leaves the server
 * has their pending warp dropped.
 */
public final class TeleportWarmup {

    /**
     * One countdown per player. dueTick uses this class's own serverTick, which advances 20 times
     * per second.
     */
    private record Pending(UUID uuid, java.util.function.Consumer<class_3222> action,
                           String destName, long dueTick) {}

    private static final List<Pending> pending = new ArrayList<>();
    private static long serverTick = 0;

    private TeleportWarmup() {}

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(TeleportWarmup::onTick);
    }
    /**
     * Internal 20 Hz loop to pump active warmups.
     */
    private static void onTick(MinecraftServer server) {
        serverTick++;
        if (pending.isEmpty()) return;

        Iterator<Pending> it = new ArrayList<>(pending).iterator();
        while (it.hasNext()) {
            Pending p = it.next();
            if (!pending.contains(p)) continue; // replaced or dropped earlier in this tick
            class_3222 player = server.method_3760().method_14602(p.uuid());
            if (player == null) { // left the server
                pending.remove(p);
                continue;
            }

            // Example: 3 seconds scheduled at tick 100 gives dueTick 160. At tick 119, 41 ticks
            // remain, and ceil(2.05) shows 3.
            long remainingTicks = p.dueTick() - serverTick;
            if (remainingTicks <= 0) {
                pending.remove(p);
                // Clears the countdown from the action bar before the action runs.
                player.method_7353(class_2561.method_43473(), true);
                p.action().accept(player);
                continue;
            }
            int secs = (int) Math.ceil(remainingTicks / 20.0);
            player.method_7353(class_2561.method_43470("✦ Teleporting to " + p.destName() + " in " + secs + "...")
                    .method_27692(class_124.field_1054), true);
        }
    }

    public static void schedule(class_3222 player, String command, int seconds, String destName) {
        schedule(player, p -> {
            MinecraftServer s = p.method_5682();
            if (s != null) {
                // Runs under the server's own command source when the warmup ends, not as the
                // player.
                s.method_3734().method_44252(s.method_3739().method_9217(), command);
            }
        }, seconds, destName);
    }

    public static void schedule(class_3222 player, java.util.function.Consumer<class_3222> action,
                                int seconds, String destName) {
        MinecraftServer server = player.method_5682();
        if (server == null) return;

        // Zero or negative runs the action at once and leaves any earlier pending warp for this
        // player in place.
        if (seconds <= 0) {
            action.accept(player);
            return;
        }

        UUID uuid = player.method_5667();
        // Replace any previous pending warp for the same player
        pending.removeIf(p -> p.uuid().equals(uuid));
        pending.add(new Pending(uuid, action, destName, serverTick + seconds * 20L));

        player.method_7353(class_2561.method_43470("✦ Teleporting to " + destName + " in " + seconds + "...")
                .method_27692(class_124.field_1054), true);
    }
}
