// Stand-in for Open Parties and Claims (xaero.pac.common.server.player.config.api.v2.PlayerConfigOptions): the config options.
package xaero.pac.common.server.player.config.api.v2;

public final class PlayerConfigOptions {

    public static final IPlayerConfigOptionSpecAPI BONUS_CHUNK_CLAIMS = new IPlayerConfigOptionSpecAPI() { };

    private PlayerConfigOptions() { }
}
