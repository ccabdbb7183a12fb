// Stand-in for Open Parties and Claims (xaero.pac.common.server.api.OpenPACServerAPI): bonus chunk claims and claim counts per player, in memory.
package xaero.pac.common.server.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import xaero.pac.common.claims.api.IClaimsManagerAPI;
import xaero.pac.common.claims.player.api.IPlayerClaimInfoAPI;
import xaero.pac.common.server.player.config.api.v2.IPlayerConfigAPI;
import xaero.pac.common.server.player.config.api.v2.IPlayerConfigManagerAPI;
import xaero.pac.common.server.player.config.api.v2.PlayerConfigOptions;

/**
 * Every player's config is loaded; setting {@link PlayerConfigOptions#BONUS_CHUNK_CLAIMS} to an
 * Integer succeeds. A player has claim info once the host has set a claim count.
 */
public final class OpenPACServerAPI {

    private static final OpenPACServerAPI INSTANCE = new OpenPACServerAPI();

    private final Map<UUID, Integer> bonusChunkClaims = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> claimCounts = new ConcurrentHashMap<>();

    private OpenPACServerAPI() { }

    /**
     * The server argument is ignored and one shared instance is always returned, so its state is
     * shared by every server in the JVM; the real API returns the instance tied to the given
     * server.
     */
    public static OpenPACServerAPI get(MinecraftServer server) {
        return INSTANCE;
    }

    public IPlayerConfigManagerAPI getPlayerConfigManager() {
        return uuid -> (option, value) -> {
            // Only bonus chunk claims can be set here, while the real player config also accepts
            // its other options.
            if (option != PlayerConfigOptions.BONUS_CHUNK_CLAIMS || !(value instanceof Integer n)) {
                return IPlayerConfigAPI.SetResult.INVALID;
            }
            bonusChunkClaims.put(uuid, n);
            return IPlayerConfigAPI.SetResult.SUCCESS;
        };
    }

    public IClaimsManagerAPI getServerClaimsManager() {
        return new IClaimsManagerAPI() {
            @Override
            public boolean hasPlayerInfo(UUID uuid) {
                return claimCounts.containsKey(uuid);
            }

            @Override
            public IPlayerClaimInfoAPI getPlayerInfo(UUID uuid) {
                return () -> claimCounts.getOrDefault(uuid, 0);
            }
        };
    }

    /** For the host: the player's bonus chunk claims as last set, 0 when never set. */
    public static int bonusChunkClaims(UUID uuid) {
        return INSTANCE.bonusChunkClaims.getOrDefault(uuid, 0);
    }

    /** For the host: the number of chunks the player has claimed. */
    public static void setClaimCount(UUID uuid, int count) {
        INSTANCE.claimCounts.put(uuid, count);
    }
}
