// Stand-in for Cobblemon (com.cobblemon.mod.common.api.reactive.Observable): an event bus of Kotlin handlers.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class Observable<T> {
    private record Handler<T>(Priority priority, Function1<? super T, Unit> handler) { }

    private final List<Handler<T>> handlers = new ArrayList<>();

    /**
     * Returns nothing here, so a handler can't be removed once added; Cobblemon returns a
     * subscription that can be unsubscribed.
     */
    public void subscribe(Priority priority, Function1<? super T, Unit> handler) {
        handlers.add(new Handler<>(priority, handler));
        // Stable sort: HIGHEST first, subscription order within one priority.
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /** Host side: calls every handler in priority order and returns the event. */
    public T post(T event) {
        for (Handler<T> h : List.copyOf(handlers)) {
            h.handler().invoke(event);
        }
        return event;
    }
}
