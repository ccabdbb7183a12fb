/*
 * Loads the warp configuration and acts on the warp screen: opening it sends the whole config to
 * the client as JSON, and a clicked id is resolved to a destination. Each usable destination is
 * queued through TeleportWarmup, which later runs a random-spot request, a fixed-point request or
 * a plain command. The config object is replaced wholesale on reload, so every lookup reads the
 * current one.
 */
package com.dravorix.cobblemoneconomy.warp;

import com.dravorix.cobblemoneconomy.network.WarpOpenS2CPayload;
import com.google.gson.Gson;

import java.io.File;
import java.util.Random;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_747;
import net.minecraft.server.MinecraftServer;

public class WarpManager {

    private static final Gson GSON = new Gson();
    private static final Random RANDOM = new Random();

    private final File configFile;
    private WarpConfig config;

    public WarpManager(File configFile) {
        this.configFile = configFile;
        this.config = WarpConfig.load(configFile);
    }

    public void reload() {
        // Replaces the config outright; a missing file is recreated with defaults, and a read
        // failure surfaces as a RuntimeException.
        this.config = WarpConfig.load(configFile);
    }

    public WarpConfig config() {
        return config;
    }

    public void save() {
        config.save(configFile);
    }

    /**
     * Find a destination by its id (case-insensitive), or null.
     */
    public WarpDestination byId(String id) {
        for (WarpDestination d : config.destinations) {
            if (d.id != null && d.id.equalsIgnoreCase(id)) return d;
        }
        return null;
    }

    /**
     * Open the warp menu and send the config json to the client.
     */
    public void openWarp(class_3222 player) {
        player.method_17355(new class_747(
                (syncId, inventory, p) -> new WarpScreenHandler(syncId, inventory),
                class_2561.method_43470(config.title)
        ));
        // The full config, destinations included, is serialized with a plain Gson so the client
        // can draw the map and hit-test clicks itself.
        ServerPlayNetworking.send(player, new WarpOpenS2CPayload(GSON.toJson(config)));
    }

    /**
     * Find the clicked warp and start its warmup.
     */
    public void handleWarp(class_3222 player, String warpId) {
        WarpDestination dest = config.byId(warpId);
        if (dest == null) {
            return;
        }

        if (dest.comingSoon) {
            String msg = (dest.message != null && !dest.message.isBlank())
                    ? dest.message
                    : dest.displayName + " is coming soon!";
            player.method_7353(class_2561.method_43470(msg), false);
            return;
        }

        // A negative per-destination value falls back to the default, so -1 with the default of 3
        // waits 3 seconds, while 0 makes TeleportWarmup run the action at once.
        int warmup = (dest.warmupSeconds >= 0) ? dest.warmupSeconds : config.defaultWarmupSeconds;

        // Random is checked before fixed-point, so a destination configured for both always takes
        // a random spot.
        if (dest.isRandom()) {
            // Random teleport after the warmup
            TeleportWarmup.schedule(player, p -> {
                // Returns false only when the server, the dimension id or the world is
                // unavailable; an already-queued player still counts as success.
                if (!SafeRandomTeleport.request(p, dest.rtpDimension, dest.rtpCenterX, dest.rtpCenterZ,
                        dest.rtpRadius, dest.displayName)) {
                    // Dimension unavailable: fall back to the command
                    if (dest.command != null && !dest.command.isBlank()) {
                        runCommand(p, dest.command);
                    }
                }
            }, warmup, dest.displayName);
            return;
        }

        if (dest.isFixedPoint()) {
            TeleportWarmup.schedule(player, p -> {
                // Pick one of the configured landing spots
                WarpDestination.Point spot = dest.pickPoint(RANDOM);
                if (!SafeRandomTeleport.requestFixed(p, dest.destDimension, spot.x, spot.y, spot.z, spot.yaw, spot.pitch, dest.displayName)) {
                    // Dimension unavailable: fall back to the command
                    if (dest.command != null && !dest.command.isBlank()) {
                        runCommand(p, dest.command);
                    }
                }
            }, warmup, dest.displayName);
            return;
        }

        // A destination with no random, fixed or command setting does nothing when clicked.
        if (dest.command != null && !dest.command.isBlank()) {
            String cmd = dest.command.replace("{player}", player.method_7334().getName());
            TeleportWarmup.schedule(player, cmd, warmup, dest.displayName);
        }
    }

    private static void runCommand(class_3222 player, String command) {
        MinecraftServer server = player.method_5682();
        if (server == null) return;
        server.method_3734().method_44252(server.method_3739().method_9217(),
                command.replace("{player}", player.method_7334().getName()));
    }
}
