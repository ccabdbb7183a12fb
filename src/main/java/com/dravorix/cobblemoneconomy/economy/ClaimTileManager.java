package com.dravorix.cobblemoneconomy.economy;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.config.EconomyConfig;
import com.dravorix.cobblemoneconomy.integration.LuckPermsRank;

import java.util.List;
import java.util.Map;

/**
 * Server-side manager for player bonus claim chunks (Open Parties and Claims).
 *
 * <p>Chunks are tracked per source in the economy store, and their total is
 * what gets applied to OPAC:
 * <ul>
 *   <li>{@link #SOURCE_PURCHASED} — purchased chunks.</li>
 *   <li>{@link #SOURCE_PLAYTIME} — playtime chunks, capped to
 *       {@code config.claimTilePlaytimeMaxTiles}.</li>
 *   <li>{@link #SOURCE_MILESTONE} — milestone grants.</li>
 *   <li>{@link #SOURCE_RANK} — chunks granted by rank.</li>
 * </ul>
 *
 * <p>The total is applied to Open Parties and Claims via its public API
 * ({@code xaero.pac.common.server.api.OpenPACServerAPI} → the player's
 * {@code IPlayerConfigAPI} → {@code tryToSet}). If that doesn't succeed it
 * falls back to the configurable command.
 */
public final class ClaimTileManager {

    /**
     * These strings are the keys under which each source is stored. Renaming one leaves tiles
     * already stored under the old key unreachable by these lookups.
     */
    public static final String SOURCE_PURCHASED = "purchased";
    public static final String SOURCE_PLAYTIME = "playtime";
    public static final String SOURCE_MILESTONE = "milestone";
    public static final String SOURCE_RANK = "rank_tiles";

    private ClaimTileManager() {}

    /** True if the Open Parties and Claims API classes are reachable. */
    public static boolean isOpacApiAvailable() {
        try {
            // Probes a single API class. Throwable is caught so a missing class or a linkage error
            // reports false instead of propagating.
            Class.forName("xaero.pac.common.server.player.config.api.v2.PlayerConfigOptions");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Apply the player's total to OPAC's BONUS_CHUNK_CLAIMS via its API, or the command as fallback. */
    private static void applyToOpac(net.minecraft.class_3222 player, int total) {
        net.minecraft.server.MinecraftServer server = player.method_5682();
        if (server == null) return;
        // The command runs only when the API path returns false, so a successful API set never
        // also triggers the command.
        if (applyViaOpacApi(server, player.method_5667(), total)) return;
        applyViaCommand(server, player, total);
    }

    /**
     * Reflective set of BONUS_CHUNK_CLAIMS via the OPAC player-config API.
     * Reflection (not a regular import) so this class still loads when the optional
     * Open Parties and Claims dependency isn't installed; callers fall back to the
     * bonus command when this returns false.
     *
     * @return true if the value was accepted (tryToSet == SUCCESS)
     */
    private static boolean applyViaOpacApi(net.minecraft.server.MinecraftServer server,
                                           java.util.UUID uuid, int total) {
        try {
            // Classes and methods are resolved by name on every call. A rename on the OPAC side
            // surfaces as a reflective exception, which is logged below before falling back.
            Class<?> apiCls = Class.forName("xaero.pac.common.server.api.OpenPACServerAPI");
            Object api = apiCls.getMethod("get", net.minecraft.server.MinecraftServer.class)
                    .invoke(null, server);
            Object cfgMgr = apiCls.getMethod("getPlayerConfigManager").invoke(api);

            Class<?> cfgMgrCls = Class.forName(
                    "xaero.pac.common.server.player.config.api.v2.IPlayerConfigManagerAPI");
            Object cfg = cfgMgrCls.getMethod("getLoadedConfig", java.util.UUID.class)
                    .invoke(cfgMgr, uuid);
            if (cfg == null) {
                // Config not loaded — fall back to the command path.
                CobblemonEconomy.LOGGER.warn(
                    "[Claims] OPAC API: no loaded config for {} (not loaded yet?).", uuid);
                return false;
            }

            // PlayerConfigOptions.BONUS_CHUNK_CLAIMS static field.
            Class<?> optsCls = Class.forName(
                    "xaero.pac.common.server.player.config.api.v2.PlayerConfigOptions");
            Object bonusOption = optsCls.getField("BONUS_CHUNK_CLAIMS").get(null);

            Class<?> specCls = Class.forName(
                    "xaero.pac.common.server.player.config.api.v2.IPlayerConfigOptionSpecAPI");
            Class<?> cfgCls = Class.forName(
                    "xaero.pac.common.server.player.config.api.v2.IPlayerConfigAPI");
            // The int total is boxed to Integer to fit the Object parameter.
            Object resultEnum = cfgCls.getMethod("tryToSet", specCls, Object.class)
                    .invoke(cfg, bonusOption, total);

            // Compared by string form, so only a result whose text is exactly SUCCESS counts as
            // accepted.
            boolean ok = "SUCCESS".equals(String.valueOf(resultEnum));
            if (ok) {
                CobblemonEconomy.LOGGER.info(
                    "[Claims] OPAC API set bonusChunkClaims={} for {} (SUCCESS).", total, uuid);
            } else {
                CobblemonEconomy.LOGGER.warn(
                    "[Claims] OPAC API tryToSet returned {} setting bonusChunkClaims={} for {}.",
                    resultEnum, total, uuid);
            }
            return ok;
        } catch (ClassNotFoundException notInstalled) {
            return false;          // OPAC not installed: silently fall back to the command
        } catch (Throwable t) {
            CobblemonEconomy.LOGGER.warn(
                "[Claims] OPAC API path errored ({}), falling back to command.", t.toString());
            return false;
        }
    }

    /** Fallback: run the configurable command as the server. */
    private static void applyViaCommand(net.minecraft.server.MinecraftServer server,
                                        net.minecraft.class_3222 player, int total) {
        String template = CobblemonEconomy.config().claimBonusCommand;
        if (template == null || template.isBlank()) return;
        // Placeholders are replaced literally. Example: template "bonus {player} {amount}" for
        // player Alex with total 12 becomes "bonus Alex 12".
        String cmd = template
                .replace("{player}", player.method_7334().getName())
                .replace("{amount}", Integer.toString(total));
        try {
            // Runs with the server's command source, not the player's. A result of 0 or less is
            // logged as a likely failure. Neither that nor an exception is retried.
            int result = server.method_3734().method_9235()
                    .execute(cmd, server.method_3739().method_9217());
            if (result <= 0) {
                CobblemonEconomy.LOGGER.warn(
                        "[Claims] OPAC bonus command returned {} (likely failed) for {}. "
                                + "Check OPAC permissionSystem / claimBonusCommand. Ran: {}",
                        result, player.method_7334().getName(), cmd);
            }
        } catch (Exception e) {
            CobblemonEconomy.LOGGER.warn("[Claims] OPAC bonus command FAILED for {}: {} — ran: {}",
                    player.method_7334().getName(), e.getMessage(), cmd);
        }
    }

    /**
     * Sync the rank-reward claim chunks for this player. The first configured rank
     * group the player belongs to decides the grant (0 if none); if the stored
     * value differs it is set to exactly that amount, so a demotion can reduce it.
     * If the rank lookup throws, the stored value is left unchanged.
     */
    public static void syncRankTiles(net.minecraft.class_3222 player) {
        if (CobblemonEconomy.economy() == null) return;
        EconomyConfig cfg = CobblemonEconomy.config();
        if (cfg == null || cfg.rankClaimTiles == null || cfg.rankClaimTiles.isEmpty()) return;

        // Declared outside the try, but the catch returns, so the stored value is never
        // overwritten after a failed lookup.
        int granted;
        try {
            granted = 0;
            // The iteration order of rankClaimTiles decides which entry wins when the player is in
            // several groups. The first match is used. A player in none gets 0.
            for (Map.Entry<String, Integer> e : cfg.rankClaimTiles.entrySet()) {
                if (LuckPermsRank.inAnyGroup(player, List.of(e.getKey()))) {
                    granted = e.getValue();
                    break;
                }
            }
        } catch (Throwable t) {
            CobblemonEconomy.LOGGER.warn(
                "[Claims] Rank lookup failed for {}; leaving rank tiles unchanged",
                player.method_5477().getString(), t);
            return;
        }

        java.util.UUID u = player.method_5667();
        int current = CobblemonEconomy.economy().getClaimTiles(u, SOURCE_RANK);
        // Equal values skip both the store write and the OPAC apply. Any change, including a drop
        // to 0 after a demotion, is written and applied.
        if (current == granted) return;

        // The returned value is what gets pushed to OPAC as the player's total bonus.
        int newTotal = CobblemonEconomy.economy().setClaimTiles(u, SOURCE_RANK, granted);
        applyToOpac(player, newTotal);
        CobblemonEconomy.LOGGER.info("[Claims] {} rank tiles {} -> {} (total bonus {})",
            player.method_5477().getString(), current, granted, newTotal);
    }

    /** The player's total bonus chunks, from the store. */
    public static int total(java.util.UUID uuid) {
        return CobblemonEconomy.economy().getClaimTileTotal(uuid);
    }

    /** Max chunks the player can claim: base + bonus. */
    public static int effectiveMax(java.util.UUID uuid) {
        // Example: claimBaseChunks 10 plus 5 bonus chunks from all sources gives 15.
        return CobblemonEconomy.config().claimBaseChunks + total(uuid);
    }

    /**
     * Chunks the player has actually claimed right now, queried live from Open Parties and
     * Claims. Read-only. Returns 0 when the player has no claim info, and -1 when it can't
     * be read (no server/uuid, OPAC not installed or the API changed).
     */
    public static int claimedChunks(net.minecraft.server.MinecraftServer server, java.util.UUID uuid) {
        // -1 means unknown and must not be read as a count. 0 means the player has no claim info.
        if (server == null || uuid == null) return -1;
        try {
            Class<?> apiCls = Class.forName("xaero.pac.common.server.api.OpenPACServerAPI");
            Object api = apiCls.getMethod("get", net.minecraft.server.MinecraftServer.class)
                    .invoke(null, server);
            Object claimsManagerAPI = apiCls.getMethod("getServerClaimsManager").invoke(api);

            Class<?> claimsMgrCls = Class.forName("xaero.pac.common.claims.api.IClaimsManagerAPI");
            Object hasInfo = claimsMgrCls.getMethod("hasPlayerInfo", java.util.UUID.class)
                    .invoke(claimsManagerAPI, uuid);
            // A non-Boolean or false answer is treated as no claims yet.
            if (!(hasInfo instanceof Boolean) || !((Boolean) hasInfo)) return 0; // no claims yet

            Object info = claimsMgrCls.getMethod("getPlayerInfo", java.util.UUID.class)
                    .invoke(claimsManagerAPI, uuid);
            if (info == null) return 0;

            Class<?> infoCls = Class.forName("xaero.pac.common.claims.player.api.IPlayerClaimInfoAPI");
            Object count = infoCls.getMethod("getClaimCount").invoke(info);
            // Any result that isn't an Integer is reported as -1.
            return (count instanceof Integer) ? (Integer) count : -1;
        } catch (Throwable t) {
            return -1; // API changed / OPAC absent
        }
    }

    // -------- Re-apply --------------------------------

    /** Re-apply the player's stored total to OPAC. */
    public static void reapply(net.minecraft.class_3222 player) {
        // Leaves the store unchanged and only pushes its current total to OPAC again.
        applyToOpac(player, total(player.method_5667()));
    }

    // -------- Admin reset ---------------------------------------------------------

    /** Reset ALL of a player's bonus claim chunks back to zero (every source). */
    public static void reset(net.minecraft.class_3222 player) {
        // The store is cleared first, so effectiveMax in the message below reads just
        // claimBaseChunks.
        CobblemonEconomy.economy().resetClaimTiles(player.method_5667());
        applyToOpac(player, 0);
        player.method_7353(net.minecraft.class_2561.method_43470(
                "Your bonus land claims were reset. You can claim "
                        + effectiveMax(player.method_5667()) + " chunks (base).")
                .method_27692(net.minecraft.class_124.field_1054), false);
    }

    // -------- Grants --------

    /**
     * Add {@code count} purchased tiles, persist, and apply to OPAC.
     *
     * @return the player's new total
     */
    public static int grantPurchased(net.minecraft.class_3222 player, int count) {
        // Zero or negative counts change nothing and only return the current total.
        if (count <= 0) return total(player.method_5667());
        int newTotal = CobblemonEconomy.economy().addClaimTiles(player.method_5667(), SOURCE_PURCHASED, count);
        applyToOpac(player, newTotal);
        player.method_7353(net.minecraft.class_2561.method_43470("+" + count + " claim chunk" + (count == 1 ? "" : "s") + "! ")
                .method_27692(net.minecraft.class_124.field_1060)
                .method_10852(net.minecraft.class_2561.method_43470(
                        "You can now claim " + effectiveMax(player.method_5667()) + " chunks total.")
                        .method_27692(net.minecraft.class_124.field_1080)), false);
        return newTotal;
    }

    /** Grant milestone chunks, persist, and apply to OPAC. */
    public static void grantMilestone(net.minecraft.class_3222 player, int chunks, String stepLabel) {
        // Non-positive grants are ignored and send no message.
        if (chunks <= 0) return;
        int newTotal = CobblemonEconomy.economy().addClaimTiles(player.method_5667(), SOURCE_MILESTONE, chunks);
        applyToOpac(player, newTotal);
        player.method_7353(net.minecraft.class_2561.method_43470("+" + chunks + " claim chunk" + (chunks == 1 ? "" : "s") + " ")
                .method_27692(net.minecraft.class_124.field_1060)
                .method_10852(net.minecraft.class_2561.method_43470(
                        "(" + stepLabel + ") - " + effectiveMax(player.method_5667()) + " total.")
                        .method_27692(net.minecraft.class_124.field_1080)), false);
    }

    /**
     * Playtime tile. Capped to {@code claimTilePlaytimeMaxTiles} so
     * the source can't earn infinite chunks.
     */
    public static void grantPlaytimeTile(net.minecraft.class_3222 player) {
        // The cap applies to the playtime source alone, not to the total. Tiles are added one at a
        // time, so earned stops at cap. A cap of 0 disables playtime tiles.
        int cap = CobblemonEconomy.config().claimTilePlaytimeMaxTiles;
        int earned = CobblemonEconomy.economy().getClaimTiles(player.method_5667(), SOURCE_PLAYTIME);
        if (earned >= cap) return;
        int newTotal = CobblemonEconomy.economy().addClaimTiles(player.method_5667(), SOURCE_PLAYTIME, 1);
        applyToOpac(player, newTotal);
        player.method_7353(net.minecraft.class_2561.method_43470("+1 claim chunk for playtime! ")
                .method_27692(net.minecraft.class_124.field_1060)
                .method_10852(net.minecraft.class_2561.method_43470(
                        effectiveMax(player.method_5667()) + " total.")
                        .method_27692(net.minecraft.class_124.field_1080)), true);
    }
}
