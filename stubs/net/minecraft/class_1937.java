// Stand-in for Minecraft 1.21.1 (net.minecraft.world.World): a plain flat world (bedrock at -64, stone, dirt,
// grass at y 63, air above) holding its entities, with a vanilla-sized border around 0,0.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public abstract class class_1937 {
    /** OVERWORLD */
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60654("overworld"));

    /** isClient */
    public final boolean field_9236;
    private final class_5321<class_1937> key;
    private final class_2784 border = new class_2784();
    final List<class_1297> entities = new ArrayList<>();
    /** Whether it rains and thunders (the host's weather). */
    public boolean raining, thundering;

    protected class_1937(class_5321<class_1937> key, boolean isClient) {
        this.key = key;
        this.field_9236 = isClient;
    }

    /** isClient */ public boolean method_8608() { return field_9236; }
    /** getRegistryKey */ public class_5321<class_1937> method_27983() { return key; }
    /** getWorldBorder */ public class_2784 method_8621() { return border; }
    /** getBottomY */ public int method_31607() { return -64; }
    /** getTopY */ public int method_31600() { return 320; }
    /** getSpawnPos */ public class_2338 method_43126() { return new class_2338(0, 64, 0); }
    /** isRaining */ public boolean method_8419() { return raining; }
    /** getRainGradient */ public float method_8430(float delta) { return raining ? 1.0f : 0.0f; }
    /** getThunderGradient */ public float method_8478(float delta) { return thundering ? 1.0f : 0.0f; }

    /** getBlockState */
    public class_2680 method_8320(class_2338 pos) {
        int y = pos.method_10264();
        class_2248 b = y < -64 || y > 63 ? class_2246.AIR : y == -64 ? class_2246.BEDROCK
                : y < 60 ? class_2246.STONE : y < 63 ? class_2246.DIRT : class_2246.GRASS_BLOCK;
        return b.state;
    }

    /** getTopY: the first air block above the ground. */
    public int method_8624(class_2902.class_2903 heightmap, int x, int z) {
        // Fixed at 64 whatever the heightmap or column, whereas Minecraft reads the height from
        // the chunk's heightmap.
        return 64;
    }

    /** getChunk: every chunk of the flat world is there. */
    public Object method_8402(int chunkX, int chunkZ, class_2806 status, boolean create) {
        // Gives a ChunkPos, not a chunk, and ignores status and create; Minecraft returns the
        // loaded or generated chunk.
        return new class_1923(chunkX, chunkZ);
    }

    /** getBiome */
    public class_6880<class_1959> method_23753(class_2338 pos) {
        // Always plains here, whereas Minecraft gives the biome at that position.
        return new class_6880.class_6883<>(class_5321.method_29179(class_5321.ofRegistry(class_2960.method_60654("worldgen/biome")),
                class_2960.method_60654("plains")), new class_1959());
    }

    /** spawnEntity */
    public boolean method_8649(class_1297 entity) {
        if (entities.contains(entity)) return false;
        entity.world = this;
        entities.add(entity);
        return true;
    }

    /** getEntitiesByClass */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : List.copyOf(entities)) {
            if (type.isInstance(e) && box.method_994(e.method_5829()) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    /** getEntitiesByType */
    public <T extends class_1297> List<T> method_18023(class_1299<T> type, class_238 box, Predicate<? super T> filter) {
        return method_8390(type.entityClass, box, filter);
    }

    /** The world's entities by id (used by ServerWorld.getEntity). */
    Optional<class_1297> find(java.util.UUID id) {
        return entities.stream().filter(e -> e.method_5667().equals(id)).findFirst();
    }
}
