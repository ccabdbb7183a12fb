// Stand-in for Cobblemon (com.cobblemon.mod.common.api.entity.Despawner): decides when a spawned entity goes away.
package com.cobblemon.mod.common.api.entity;

public interface Despawner<T> {
    void beginTracking(T entity);

    boolean shouldDespawn(T entity);
}
