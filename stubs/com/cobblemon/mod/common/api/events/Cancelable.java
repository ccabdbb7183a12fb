// Stand-in for Cobblemon (com.cobblemon.mod.common.api.events.Cancelable): an event a handler may cancel.
package com.cobblemon.mod.common.api.events;

public abstract class Cancelable {
    private boolean canceled;

    public void cancel() { canceled = true; }

    public boolean isCanceled() { return canceled; }
}
