// Stand-in for Fabric API (net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking): the client's
// receivers, and payloads it sends, which go to the server through the host's link (set when a client connects).
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    /** The host's link to the server: null while the client is not in a game. */
    public static Consumer<class_8710> toServer;

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.id(), handler) == null;
    }

    public static Set<class_2960> getGlobalReceivers() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    public static void send(class_8710 payload) {
        if (toServer == null) throw new IllegalStateException("Cannot send packets when not in game!");
        toServer.accept(payload);
    }

    /** A payload from the server (already through its codec) arriving at the client's receiver for it. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479().id());
        if (handler != null) handler.receive(payload, new Context(class_310.method_1551()));
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * Only the client is given here; Fabric's context also offers the player and a response
     * sender.
     */
    public record Context(class_310 client) {
    }
}
