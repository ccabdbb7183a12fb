// Stand-in for Minecraft 1.21.1 (net.minecraft.server.world.ServerWorld): a server dimension.
package net.minecraft;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final Set<Long> forced = new HashSet<>();
    private final class_3215 chunkManager = new class_3215();

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(key, false);
        this.server = server;
    }

    /** getServer */ public MinecraftServer method_8503() { return server; }
    /** getEntity */ public class_1297 method_14190(UUID id) { return find(id).orElse(null); }
    /** iterateEntities */ public Iterable<class_1297> method_27909() { return List.copyOf(entities); }
    /** isChunkLoaded */ public boolean method_37116(long chunkPos) { return true; }
    /** getChunkManager */ public class_3215 method_14178() { return chunkManager; }

    /** spawnEntity, then the entity-load event. */
    @Override
    public boolean method_8649(class_1297 entity) {
        if (!super.method_8649(entity)) return false;
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    /** setChunkForced */
    public boolean method_17988(int x, int z, boolean forced) {
        long key = class_1923.method_8331(x, z);
        // Only records the chunk key here; the game also keeps a forced chunk loaded through a
        // chunk ticket.
        return forced ? this.forced.add(key) : this.forced.remove(key);
    }
}
