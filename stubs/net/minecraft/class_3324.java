// Stand-in for Minecraft 1.21.1 (net.minecraft.server.PlayerManager): the online players; a broadcast reaches the
// host's output once as "[broadcast] text".
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;

public class class_3324 {
    /** The online players, in join order (the host adds and removes them). */
    public final List<class_3222> players = new CopyOnWriteArrayList<>();
    /** Each player's attributes with their persistent modifiers, saved on leave as the player data is. */
    public final Map<UUID, Map<class_6880<?>, class_1324>> savedAttributes = new HashMap<>();

    /** getPlayer by name (case-insensitive) */
    public class_3222 method_14566(String name) {
        for (class_3222 p : players) if (p.method_7334().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** getPlayer by id */
    public class_3222 method_14602(UUID id) {
        for (class_3222 p : players) if (p.method_5667().equals(id)) return p;
        return null;
    }

    /** getPlayerList */ public List<class_3222> method_14571() { return players; }
    /** getCurrentPlayerCount */ public int method_14574() { return players.size(); }

    /** broadcast */
    public void method_43514(class_2561 message, boolean overlay) {
        MinecraftServer.print("[broadcast" + (overlay ? " actionbar" : "") + "] " + class_2561.shown(message));
    }
}
