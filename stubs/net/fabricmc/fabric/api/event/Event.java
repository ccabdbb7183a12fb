// Stand-in for Fabric API (net.fabricmc.fabric.api.event.Event): listeners in registration order, and an invoker
// that calls them all.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final Function<List<T>, T> combiner;

    public Event(Function<List<T>, T> combiner) {
        this.combiner = combiner;
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    /** One callback that runs every listener. */
    public T invoker() {
        return combiner.apply(listeners);
    }
}
