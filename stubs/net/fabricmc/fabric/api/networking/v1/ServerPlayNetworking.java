// Stand-in for Fabric API (net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking): server receivers, and
// payloads sent to a player, which pass through their codec to the player's client (when the host has one).
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    /** The host's client side: whether a player's client takes a payload id, and the delivery to it. */
    public static BiPredicate<class_3222, class_2960> clientAccepts = (p, id) -> false;
    public static BiConsumer<class_3222, class_8710> toClient = (p, payload) -> { };

    private ServerPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.id(), handler) == null;
    }

    public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
        return clientAccepts.test(player, id.id());
    }

    public static void send(class_3222 player, class_8710 payload) {
        class_8710 read = PayloadTypeRegistry.transfer(PayloadTypeRegistry.playS2C(), payload);
        // Unlike Fabric API, whose send does not check canSend, a payload the player's client does
        // not accept is dropped here without a word, after it has already passed through the
        // codec.
        if (canSend(player, payload.method_56479())) toClient.accept(player, read);
    }

    /** A payload from the player's client arriving at the server's receiver for it. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(class_3222 player, T payload) {
        T read = PayloadTypeRegistry.transfer(PayloadTypeRegistry.playC2S(), payload);
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479().id());
        if (handler != null) handler.receive(read, new Context(player));
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_3222 player) {
        public MinecraftServer server() {
            return player.method_5682();
        }
    }
}
