// Stand-in for Minecraft 1.21.1 (net.minecraft.server.command.ServerCommandSource): who runs a command, with
// which permission level; feedback goes to that player, or to the console as "[console] text".
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final String name;
    private final int level;
    private final boolean silent;
    private final class_3218 world;

    public class_2168(MinecraftServer server, class_3222 player, String name, int level, boolean silent) {
        this(server, player, name, level, silent, player != null ? player.method_51469() : server.method_30002());
    }

    private class_2168(MinecraftServer server, class_3222 player, String name, int level, boolean silent, class_3218 world) {
        this.server = server;
        this.player = player;
        this.name = name;
        this.level = level;
        this.silent = silent;
        this.world = world;
    }

    /** getServer */ public MinecraftServer method_9211() { return server; }
    /** getPlayer: null when not a player. */ public class_3222 method_44023() { return player; }
    /** getName */ public String method_9214() { return name; }
    /** hasPermissionLevel */ public boolean method_9259(int level) { return this.level >= level; }
    /** getWorld */ public class_3218 method_9225() { return world; }
    /** withSilent */ public class_2168 method_9217() { return new class_2168(server, player, name, level, true, world); }
    /** withLevel */ public class_2168 method_9206(int level) { return new class_2168(server, player, name, level, silent, world); }
    /** withWorld */ public class_2168 method_9227(class_3218 world) { return new class_2168(server, player, name, level, silent, world); }

    /** getPlayerOrThrow */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException(class_2561.method_43470("A player is required to run this command here"));
        return player;
    }

    /** sendFeedback */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // broadcastToOps is ignored here; Minecraft also tells other operators when it is true and
        // the sendCommandFeedback rule allows it.
        send(feedback.get());
    }

    /** sendError */
    public void method_9213(class_2561 message) {
        // The error goes out as is; Minecraft colours error messages red.
        send(message);
    }

    private void send(class_2561 message) {
        if (silent) return;
        if (player != null) player.method_7353(message, false);
        else MinecraftServer.print("[console] " + class_2561.shown(message));
    }
}
