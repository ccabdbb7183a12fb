// Stand-in for Fabric API (net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry): the codec of each payload id,
// one registry per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> S2C = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<class_9129> C2S = new PayloadTypeRegistry<>();

    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new HashMap<>();

    public static PayloadTypeRegistry<class_9129> playS2C() { return S2C; }
    public static PayloadTypeRegistry<class_9129> playC2S() { return C2S; }

    /**
     * Nothing is returned here; Fabric returns the registered type, which pairs the id with its
     * codec.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id.id(), codec) != null) throw new IllegalArgumentException("Packet type " + id.id() + " is already registered!");
    }

    /** The payload as the other side reads it: written with its codec and read back. */
    @SuppressWarnings("unchecked")
    static <T extends class_8710> T transfer(PayloadTypeRegistry<class_9129> registry, T payload) {
        class_2960 id = payload.method_56479().id();
        class_9139<class_9129, T> codec = (class_9139<class_9129, T>) registry.codecs.get(id);
        if (codec == null) throw new IllegalArgumentException("Payload type " + id + " is not registered");
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        T read = codec.decode(buf);
        if (buf.readableBytes() != 0) throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
        return read;
    }
}
