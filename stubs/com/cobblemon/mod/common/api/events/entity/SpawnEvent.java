// Stand-in for Cobblemon (com.cobblemon.mod.common.api.events.entity.SpawnEvent): an entity spawned by the spawner.
package com.cobblemon.mod.common.api.events.entity;

import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition;

import net.minecraft.class_1297;

public class SpawnEvent<T extends class_1297> {
    private final T entity;
    private final SpawnablePosition spawnablePosition;

    public SpawnEvent(T entity, SpawnablePosition spawnablePosition) {
        this.entity = entity;
        this.spawnablePosition = spawnablePosition;
    }

    public T getEntity() { return entity; }

    public SpawnablePosition getSpawnablePosition() { return spawnablePosition; }
}
