// Stand-in for Open Parties and Claims (xaero.pac.common.server.player.config.api.v2.IPlayerConfigOptionSpecAPI): a config option.
package xaero.pac.common.server.player.config.api.v2;

public interface IPlayerConfigOptionSpecAPI { }
