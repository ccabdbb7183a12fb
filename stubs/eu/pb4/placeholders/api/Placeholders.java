// Stand-in for Placeholder API (eu.pb4.placeholders.api.Placeholders): the registry of placeholder handlers.
package eu.pb4.placeholders.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class Placeholders {

    private static final Map<String, PlaceholderHandler> HANDLERS = new ConcurrentHashMap<>();

    private Placeholders() { }

    /** Registers (or replaces) the handler for {@code id}. */
    public static void register(class_2960 id, PlaceholderHandler handler) {
        HANDLERS.put(id.toString(), handler);
    }

    /**
     * For the host: resolves placeholder {@code id} (e.g. "conquestadditions:coins") for
     * {@code player} (null for none), with no argument; invalid when nothing is registered under it.
     */
    public static PlaceholderResult evaluate(String id, class_3222 player) {
        PlaceholderHandler handler = HANDLERS.get(id);
        if (handler == null) return PlaceholderResult.invalid("unknown placeholder");
        return handler.onPlaceholderRequest(new PlaceholderContext(player), null);
    }
}
