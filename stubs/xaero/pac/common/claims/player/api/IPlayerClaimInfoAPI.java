// Stand-in for Open Parties and Claims (xaero.pac.common.claims.player.api.IPlayerClaimInfoAPI): one player's claims.
package xaero.pac.common.claims.player.api;

public interface IPlayerClaimInfoAPI {
    int getClaimCount();
}
