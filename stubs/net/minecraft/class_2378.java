// Stand-in for Minecraft 1.21.1 (net.minecraft.registry.Registry): ids to values, in registration order.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class class_2378<T> implements Iterable<T> {
    private final class_5321<class_2378<T>> key;
    private final class_2960 defaultId;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    /** A registry; with a defaultId, unknown ids resolve to that entry (a DefaultedRegistry). */
    class_2378(class_5321<class_2378<T>> key, class_2960 defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /** register */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        // Registries here never freeze, so registering works at any time; the game's registries
        // throw once frozen after startup.
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration: " + id);
        registry.byId.put(id, value);
        registry.ids.put(value, id);
        return value;
    }

    /** registerReference */
    public static <T> class_6880.class_6883<T> method_47985(class_2378<T> registry, class_2960 id, T value) {
        method_10230(registry, id, value);
        return new class_6880.class_6883<>(class_5321.method_29179(registry.key, id), value);
    }

    /** get: the entry, or the default entry (else null) for an unknown id. */
    public T method_10223(class_2960 id) {
        T v = id == null ? null : byId.get(id);
        return v != null || defaultId == null ? v : byId.get(defaultId);
    }

    /** getId */
    public class_2960 method_10221(T value) {
        class_2960 id = ids.get(value);
        return id != null ? id : defaultId;
    }

    /** getEntry */
    public Optional<class_6880.class_6883<T>> method_40264(class_5321<T> key) {
        // A new reference is built on each call, where the game hands back the one reference it
        // stored at registration.
        T v = byId.get(key.method_29177());
        return v == null ? Optional.empty() : Optional.of(new class_6880.class_6883<>(key, v));
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
