// Stand-in for Fabric API (net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    public static final Event<ServerStarting> SERVER_STARTING = new Event<>(ls -> s -> ls.forEach(l -> l.onServerStarting(s)));
    public static final Event<ServerStarted> SERVER_STARTED = new Event<>(ls -> s -> ls.forEach(l -> l.onServerStarted(s)));
    public static final Event<ServerStopping> SERVER_STOPPING = new Event<>(ls -> s -> ls.forEach(l -> l.onServerStopping(s)));

    private ServerLifecycleEvents() {
    }

    public interface ServerStarting {
        void onServerStarting(MinecraftServer server);
    }

    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }

    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }
}
