// Stand-in for Fabric API (net.fabricmc.fabric.api.message.v1.ServerMessageEvents).
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3222;
import net.minecraft.class_7471;

public final class ServerMessageEvents {
    public static final Event<AllowChatMessage> ALLOW_CHAT_MESSAGE =
            new Event<>(ls -> (m, s, p) -> ls.stream().allMatch(l -> l.allowChatMessage(m, s, p)));

    private ServerMessageEvents() {
    }

    /** The message type parameters are not simulated. */
    public interface AllowChatMessage {
        boolean allowChatMessage(class_7471 message, class_3222 sender, Object params);
    }
}
