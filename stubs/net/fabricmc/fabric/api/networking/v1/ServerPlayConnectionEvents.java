// Stand-in for Fabric API (net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents).
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(ls -> (h, s, m) -> ls.forEach(l -> l.onPlayReady(h, s, m)));
    public static final Event<Disconnect> DISCONNECT = new Event<>(ls -> (h, m) -> ls.forEach(l -> l.onPlayDisconnect(h, m)));

    private ServerPlayConnectionEvents() {
    }

    /** sender (the PacketSender) is not simulated (null). */
    public interface Join {
        void onPlayReady(class_3244 handler, Object sender, MinecraftServer server);
    }

    public interface Disconnect {
        void onPlayDisconnect(class_3244 handler, MinecraftServer server);
    }
}
