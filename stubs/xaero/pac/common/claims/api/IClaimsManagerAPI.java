// Stand-in for Open Parties and Claims (xaero.pac.common.claims.api.IClaimsManagerAPI): claim info by player.
package xaero.pac.common.claims.api;

import java.util.UUID;

import xaero.pac.common.claims.player.api.IPlayerClaimInfoAPI;

public interface IClaimsManagerAPI {

    boolean hasPlayerInfo(UUID uuid);

    IPlayerClaimInfoAPI getPlayerInfo(UUID uuid);
}
