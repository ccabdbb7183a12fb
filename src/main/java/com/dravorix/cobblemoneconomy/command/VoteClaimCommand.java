package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.config.EconomyConfig;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3312;
import net.minecraft.server.MinecraftServer;

/**
 * {@code /voteclaim <player> [service]} — op-only. Runs the configured vote
 * reward commands for a player.
 *
 * Anti-abuse: when the vote cap is enabled, rewards are limited per player per
 * site per day via the daily counters. Votes over the cap are counted (the
 * counter rises) but NOT rewarded.
 */
public final class VoteClaimCommand {

    /** Daily counter key prefix; the service name is appended so each site is capped separately. */
    private static final String COUNTER_PREFIX = "vote_";

    private VoteClaimCommand() {}

    /**
     * player is a plain word rather than an entity selector, so names of offline players are
     * accepted. With no service given, claims fall under "unknown" and share one counter.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
            class_2170.method_9247("voteclaim")
                .requires(src -> src.method_9259(2))
                .then(class_2170.method_9244("player", StringArgumentType.word())
                    .executes(ctx -> claim(ctx.getSource(),
                        StringArgumentType.getString(ctx, "player"), "unknown"))
                    .then(class_2170.method_9244("service", StringArgumentType.word())
                        .executes(ctx -> claim(ctx.getSource(),
                            StringArgumentType.getString(ctx, "player"),
                            StringArgumentType.getString(ctx, "service")))))
        );
    }

    private static int claim(class_2168 source, String playerName, String service) {
        MinecraftServer server = source.method_9211();
        EconomyConfig config = CobblemonEconomy.config();
        // Returns 0 without any message when the server, config or economy is not available.
        if (server == null || config == null || CobblemonEconomy.economy() == null) return 0;

        // --- cap disabled: every vote pays out, no cap gating here ----------------
        if (!config.voteCapEnabled) {
            // With the cap off, no UUID lookup is done, so reward commands run even for names the
            // server has never seen.
            return reward(server, source, playerName, service, true);
        }

        // --- capped mode: limited rewards per site per day -------------------------
        UUID uuid = resolveUuid(server, playerName);
        if (uuid == null) {
            CobblemonEconomy.LOGGER.warn("[Vote] '{}' voted on {} but no UUID is known for that name \u2014 no reward given. They must have joined at least once.",
                playerName, service);
            source.method_9213(class_2561.method_43470("Unknown player: " + playerName));
            return 0;
        }

        // The service is lowercased, so "Site" and "site" share one counter.
        String counter = COUNTER_PREFIX + service.toLowerCase();
        // The counter is incremented before the cap check, so every attempt is counted, including
        // refused ones. With a cap of 2, the third vote sees 3, gets no reward, and the counter
        // stays at 3.
        int used = CobblemonEconomy.economy().incrementDailyCounter(uuid, counter, 1);
        // A cap of 0 or below in config still allows one reward per site per day.
        int dailyCap = Math.max(1, config.voteRewardsPerSitePerDay);

        if (used > dailyCap) {
            CobblemonEconomy.LOGGER.info("[Vote] {} already claimed {} today on '{}' (attempt {}) \u2014 no reward.",
                playerName, dailyCap == 1 ? "their vote" : dailyCap + " votes", service, used);
            class_3222 online = server.method_3760().method_14566(playerName);
            if (online != null) {
                online.method_7353(class_2561.method_43470("You've already claimed all "
                        + dailyCap + " of today's vote rewards. Come back tomorrow!")
                    .method_27692(class_124.field_1054), false);
            }
            return 0;
        }

        // The claim is already counted at this point, so it is handed back below when nothing ran.
        // That way the failed delivery does not use up the day's allowance.
        int given = reward(server, source, playerName, service, false);
        if (given == 0) {
            // Nothing was actually delivered (no reward command ran),
            // so release their claim for today; a later vote should still pay out.
            CobblemonEconomy.economy().incrementDailyCounter(uuid, counter, -1);
            CobblemonEconomy.LOGGER.warn("[Vote] {} voted on '{}' but nothing could be delivered (offline?). Their daily claim was released, so it will pay out next time.",
                playerName, service);
        }
        return given;
    }

    /** Runs the configured reward commands as the silent server source. Returns 1 if any ran, else 0. */
    private static int reward(MinecraftServer server, class_2168 source,
                              String playerName, String service, boolean allSitesMode) {
        EconomyConfig config = CobblemonEconomy.config();
        // An empty or missing command list returns 0, which in capped mode releases the claim.
        if (config.voteRewardCommands == null || config.voteRewardCommands.isEmpty()) {
            CobblemonEconomy.LOGGER.warn("[Vote] {} voted on {} but voteRewardCommands is empty \u2014 nothing to give.",
                playerName, service);
            return 0;
        }
        int ran = 0;
        for (String raw : config.voteRewardCommands) {
            // Blank entries are skipped and do not count toward ran.
            if (raw == null || raw.isBlank()) continue;
            // Placeholders are replaced as literal text. {player} becomes the name exactly as
            // typed, not a resolved profile name.
            String command = raw.replace("{player}", playerName).replace("{service}", service);
            try {
                // The command runs as the server's command source with feedback silenced. Only
                // syntax errors are caught, and any command that does not throw is counted as ran.
                server.method_3734().method_9235().execute(command, server.method_3739().method_9217());
                ran++;
            } catch (CommandSyntaxException e) {
                CobblemonEconomy.LOGGER.error("[Vote] reward command failed for {}: '{}' \u2014 {}",
                    playerName, command, e.getMessage());
            }
        }
        if (ran > 0) {
            CobblemonEconomy.LOGGER.info("[Vote] {} rewarded for voting on '{}'{} ({} command(s)).",
                playerName, service, allSitesMode ? " (cap disabled)" : "", ran);
        }
        // Returns 1 if at least one command ran, so a partially failed list still counts as
        // rewarded.
        return ran > 0 ? 1 : 0;
    }

    /** Online players first, then the server's profile cache (covers offline). */
    private static UUID resolveUuid(MinecraftServer server, String name) {
        // Online players are checked first, then the profile cache. Returns null when neither
        // knows the name or there is no cache.
        class_3222 online = server.method_3760().method_14566(name);
        if (online != null) return online.method_5667();
        class_3312 cache = server.method_3793();
        if (cache == null) return null;
        return cache.method_14515(name).map(GameProfile::getId).orElse(null);
    }
}
