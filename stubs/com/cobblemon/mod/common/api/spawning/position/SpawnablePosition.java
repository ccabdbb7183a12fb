// Stand-in for Cobblemon (com.cobblemon.mod.common.api.spawning.position.SpawnablePosition): where a spawn happens.
package com.cobblemon.mod.common.api.spawning.position;

import net.minecraft.class_2338;

public class SpawnablePosition {
    private final class_2338 position;

    public SpawnablePosition(class_2338 position) { this.position = position; }

    public class_2338 getPosition() { return position; }
}
