// Stand-in for Open Parties and Claims (xaero.pac.common.server.player.config.api.v2.IPlayerConfigAPI): one player's config.
package xaero.pac.common.server.player.config.api.v2;

public interface IPlayerConfigAPI {

    SetResult tryToSet(IPlayerConfigOptionSpecAPI option, Object value);

    enum SetResult { SUCCESS, INVALID }
}
