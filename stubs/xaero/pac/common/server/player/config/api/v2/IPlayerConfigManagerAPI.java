// Stand-in for Open Parties and Claims (xaero.pac.common.server.player.config.api.v2.IPlayerConfigManagerAPI): player configs by UUID.
package xaero.pac.common.server.player.config.api.v2;

import java.util.UUID;

public interface IPlayerConfigManagerAPI {
    IPlayerConfigAPI getLoadedConfig(UUID uuid);
}
