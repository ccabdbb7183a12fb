/*
 * Posts Discord webhook messages for raid announcements, server alerts and a weekly leaderboard,
 * with settings from discord.json and the leaderboard message id kept in discord_state.json. init
 * loads both files and registers Fabric listeners. The tick listener counts minutes and calls
 * refreshLeaderboard on the configured interval. The leaderboard is edited in place with PATCH
 * when a message id is stored, and re-created with POST when there is none or Discord answers 404.
 * Every HTTP call goes through request, which is asynchronous and hands callers a null response on
 * failure instead of an exception.
 */
package com.dravorix.cobblemoneconomy.integration;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.economy.EconomyManager;
import com.dravorix.cobblemoneconomy.stats.LeaderboardManager;
import com.dravorix.cobblemoneconomy.stats.WeeklyStat;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;

public final class DiscordNotifier {

    /**
     * Pretty printing only affects the state file; the same instance also parses webhook response
     * bodies.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Embed colour values, sent to Discord as plain integers in each embed's color field.
     */
    private static final int COLOUR_RAID = 0xB5761A;    // raid start
    private static final int COLOUR_WIN = 0x2C6B58;     // raid cleared
    private static final int COLOUR_FAIL = 0x9A3B2E;    // raid failed / server alert
    private static final int COLOUR_BOARD = 0x35566E;   // leaderboard

    /**
     * One shared client caps connecting at 10 seconds; request adds a separate 15 second limit per
     * call.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    /**
     * reload swaps in a whole new instance, and every method reads this field again on each call,
     * so new settings take effect at the next event.
     */
    private static DiscordConfig config = new DiscordConfig();
    private static File configFile;
    private static File stateFile;
    /**
     * Loaded from disk once in init and written back whenever the leaderboard message id changes.
     */
    private static State state = new State();

    /**
     * Set only between SERVER_STARTED and SERVER_STOPPING; refreshLeaderboard does nothing while
     * it is null.
     */
    private static MinecraftServer server;
    /**
     * Counts ticks up to 1200 (one minute at 20 ticks per second) before it resets.
     */
    private static int tickAcc;
    /**
     * Counts whole minutes since the last scheduled leaderboard refresh.
     */
    private static int minutesSinceBoardRefresh;

    private static class State {
        /**
         * An empty id means no board message is known, so the next refresh posts a new one.
         */
        String leaderboardMessageId = "";
    }

    private DiscordNotifier() {}

    /**
     * Must run before reload or any state save, since it sets the two file paths these use.
     */
    public static void init(File configDir) {
        configFile = new File(configDir, "discord.json");
        stateFile = new File(configDir, "discord_state.json");
        config = DiscordConfig.load(configFile);
        loadState();

        ServerLifecycleEvents.SERVER_STARTED.register(s -> {
            server = s;
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> {
            server = null;
        });
        ServerTickEvents.END_SERVER_TICK.register(s -> {
            if (!config.enabled) {
                return;
            }
            // Count one minute of 20 TPS ticks at a time.
            if (++tickAcc < 20 * 60) {
                return;
            }
            tickAcc = 0;
            // Math.max treats a zero or negative interval as one minute; with an interval of 5 the
            // board refreshes on every 5th minute, i.e. every 6000 ticks.
            if (++minutesSinceBoardRefresh >= Math.max(1, config.leaderboardRefreshMinutes)) {
                minutesSinceBoardRefresh = 0;
                refreshLeaderboard();
            }
        });
    }

    public static DiscordConfig config() {
        return config;
    }

    /**
     * Does nothing if init never ran, because configFile is still null.
     */
    public static void reload() {
        if (configFile != null) {
            config = DiscordConfig.load(configFile);
        }
    }

    // ----- state -------------------------------------------------------------

    private static void loadState() {
        // With no state file the default State, whose message id is empty, stays in place.
        if (stateFile == null || !stateFile.exists()) {
            return;
        }
        try (Reader r = Files.newBufferedReader(stateFile.toPath(), StandardCharsets.UTF_8)) {
            // Gson returns null for an empty file, which keeps the current state; malformed JSON
            // throws and is swallowed below.
            State s = GSON.fromJson(r, State.class);
            if (s != null) {
                state = s;
            }
        } catch (IOException | RuntimeException ignored) {
        }
    }

    private static void saveState() {
        if (stateFile == null) {
            return;
        }
        try {
            File parent = stateFile.getParentFile();
            if (parent != null) {
                // Creates the config directory if it is missing so the writer can open the file.
                parent.mkdirs();
            }
            try (Writer w = Files.newBufferedWriter(stateFile.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(state, w);
            }
        } catch (IOException ignored) {
        }
    }

    // ----- raid events --------------------------------------------------------

    /** Announces a raid lobby that is forming. */
    public static void raidStarting(String tierName, String speciesLabel, int lobbySeconds) {
        // Needs the global switch and the start alert switch both on, plus a non-blank raid
        // webhook.
        if (!config.enabled || !config.alertOnRaidStart) {
            return;
        }
        if (isBlank(config.raidWebhookUrl)) {
            return;
        }
        JsonObject embed = new JsonObject();
        embed.addProperty("title", "\u2694 A " + tierName + " Raid is forming!");
        embed.addProperty("description",
                "**Boss:** " + speciesLabel
                        + "\n**Tier:** " + tierName
                        + "\n\nType `/raid join` in game — the boss appears in **"
                        + formatSeconds(lobbySeconds) + "**.");
        embed.addProperty("color", COLOUR_RAID);
        embed.add("footer", footer("Everyone who deals damage shares the rewards"));

        // The message text is just the role mention, and the same shouldPingFor result is passed
        // as allowRolePing so allowed_mentions lets that role be notified.
        String content = config.shouldPingFor(tierName) ? "<@&" + config.raidPingRoleId + ">" : null;
        send(config.raidWebhookUrl, content, embed, config.shouldPingFor(tierName));
    }

    /** Announces the outcome of a raid, cleared or failed. */
    public static void raidEnded(String tierName, String species, boolean cleared, int participantCount,
            String mvpName) {
        if (!config.enabled || !config.alertOnRaidEnd) {
            return;
        }
        if (isBlank(config.raidWebhookUrl)) {
            return;
        }
        JsonObject embed = new JsonObject();
        if (cleared) {
            embed.addProperty("title", "\u2705 " + tierName + " Raid cleared!");
            StringBuilder d = new StringBuilder();
            d.append("**").append(capitalize(species)).append("** was defeated by **")
                    .append(participantCount).append("** trainer")
                    .append(participantCount == 1 ? "" : "s")
                    .append(".");
            // The MVP line is left out when no name is given.
            if (!isBlank(mvpName)) {
                d.append("\n\n\uD83C\uDFC6 **MVP:** ").append(mvpName);
            }
            embed.addProperty("description", d.toString());
            embed.addProperty("color", COLOUR_WIN);
        } else {
            embed.addProperty("title", "\u274C " + tierName + " Raid failed");
            embed.addProperty("description", "**" + capitalize(species)
                    + "** escaped. Better luck next time.");
            embed.addProperty("color", COLOUR_FAIL);
        }
        // End announcements carry no content and never ping.
        send(config.raidWebhookUrl, null, embed, false);
    }

    // ----- leaderboard --------------------------------------------------------

    public static void refreshLeaderboard() {
        if (!config.enabled || isBlank(config.leaderboardWebhookUrl)) {
            return;
        }
        if (server == null) {
            return;
        }
        // Rankings are fetched for the current epoch week only; topN is at least 1 even if the
        // config says 0.
        int week = EconomyManager.currentEpochWeek();
        int topN = Math.max(1, config.leaderboardTopN);
        // Configured ids that WeeklyStat.fromId does not recognise are dropped; if none remain,
        // nothing is posted.
        List<WeeklyStat> stats = config.leaderboardStats.stream()
                .map(WeeklyStat::fromId)
                .filter(Objects::nonNull)
                .toList();
        if (stats.isEmpty()) {
            return;
        }

        JsonArray fields = new JsonArray();
        // Both arrays are indexed by stat position, so fields keep the configured order whatever
        // order the lookups finish in.
        CompletableFuture<?>[] pending = new CompletableFuture[stats.size()];
        @SuppressWarnings("unchecked")
        List<String[]>[] results = new List[stats.size()];
        for (int i = 0; i < stats.size(); i++) {
            int idx = i;
            pending[i] = CobblemonEconomy.economy().getTopWeeklyAsync(stats.get(i).id(), week, topN)
                    .thenAccept(top -> results[idx] = top);
        }

        // Runs once every lookup has finished, on whichever thread completes last; if any lookup
        // failed the whole refresh is skipped.
        CompletableFuture.allOf(pending).whenComplete((ignored, error) -> {
            if (error != null) {
                return;
            }
            for (int i = 0; i < stats.size(); i++) {
                WeeklyStat stat = stats.get(i);
                List<String[]> top = results[i];
                fields.add(statField(stat, top));
            }
            JsonObject embed = new JsonObject();
            embed.addProperty("title", "\uD83C\uDFC6 This Week's Leaderboards");
            // Shows the raw configured interval, not the value clamped to at least one minute.
            embed.addProperty("description", "Resets every week. Updated every "
                    + config.leaderboardRefreshMinutes + " minutes.");
            embed.addProperty("color", COLOUR_BOARD);
            embed.add("fields", fields);
            embed.add("footer", footer("Cobblemon Conquest"));
            embed.addProperty("timestamp", Instant.now().toString());
            upsertLeaderboardMessage(embed);
        });
    }

    private static JsonObject statField(WeeklyStat stat, List<String[]> top) {
        StringBuilder value = new StringBuilder();
        // A stat with no rows shows a placeholder, so the field is never empty.
        if (top == null || top.isEmpty()) {
            value.append("_nobody yet_");
        } else {
            String[] medals = {"\uD83E\uDD47", "\uD83E\uDD48", "\uD83E\uDD49"};
            for (int i = 0; i < top.size(); i++) {
                String[] row = top.get(i);
                // The first three rows get the medal strings; later rows get their 1-based
                // position, so the fourth row shows `4.`.
                String medal = i < medals.length ? medals[i] : "`" + (i + 1) + ".`";
                long raw;
                try {
                    // row[0] is the display name and row[1] the numeric value as text; a row whose
                    // value does not parse is skipped but still uses up its position.
                    raw = Long.parseLong(row[1]);
                } catch (NumberFormatException e) {
                    continue;
                }
                value.append(medal).append(" ").append(row[0])
                        .append(" — ").append(LeaderboardManager.formatValue(stat, raw))
                        .append("\n");
            }
        }
        JsonObject field = new JsonObject();
        field.addProperty("name", stat.displayName());
        // trim removes the trailing newline left after the last row.
        field.addProperty("value", value.toString().trim());
        field.addProperty("inline", true);
        return field;
    }

    private static void upsertLeaderboardMessage(JsonObject embed) {
        JsonObject payload = basePayload();
        JsonArray embeds = new JsonArray();
        embeds.add(embed);
        payload.add("embeds", embeds);

        String url = config.leaderboardWebhookUrl;
        // With a stored id the existing message is edited: any query string and trailing slashes
        // are dropped from the webhook URL, then /messages/<id> is appended.
        if (!isBlank(state.leaderboardMessageId)) {
            String editUrl = stripQuery(url) + "/messages/" + state.leaderboardMessageId;
            request("PATCH", editUrl, payload).thenAccept(response -> {
                // Only a 404 clears the id and posts a new message; other errors or a null
                // response keep the id, so the next refresh tries the edit again.
                if (response != null && response.statusCode() == 404) {
                    // The board message was deleted from Discord — start a fresh one.
                    state.leaderboardMessageId = "";
                    saveState();
                    createLeaderboardMessage(payload);
                }
            });
        } else {
            createLeaderboardMessage(payload);
        }
    }

    private static void createLeaderboardMessage(JsonObject payload) {
        // ?wait=true makes Discord return the created message so we can keep its id.
        String postUrl = stripQuery(config.leaderboardWebhookUrl) + "?wait=true";
        request("POST", postUrl, payload).thenAccept(response -> {
            // Any 2xx status counts as success; the body must be JSON with an id field, otherwise
            // the id is not stored.
            if (response != null && response.statusCode() / 100 == 2) {
                try {
                    JsonObject body = GSON.fromJson(response.body(), JsonObject.class);
                    if (body != null && body.has("id")) {
                        state.leaderboardMessageId = body.get("id").getAsString();
                        saveState();
                    }
                } catch (RuntimeException ignored) {
                }
            }
        });
    }
    
    /**
     * Everything is wrapped in a catch of Throwable, so a failure here never reaches the caller.
     */
    public static void serverAlert(String title, String body) {
    try {
        if (!config.enabled || isBlank(config.alertWebhookUrl)) return;

        JsonObject embed = new JsonObject();
        embed.addProperty("title", title);
        embed.addProperty("description", body);
        embed.addProperty("color", COLOUR_FAIL);

        // Alerts go to their own webhook with no content and no role ping.
        send(config.alertWebhookUrl, null, embed, false);
    } catch (Throwable ignored) {}
}

    // ----- transport ----------------------------------------------------------

    private static void send(String url, String content, JsonObject embed, boolean allowRolePing) {
        JsonObject payload = basePayload();
        if (content != null) {
            payload.addProperty("content", content);
        }
        JsonArray embeds = new JsonArray();
        embeds.add(embed);
        payload.add("embeds", embeds);

        // Only ever resolve the one explicitly configured role — never @everyone/@here.
        JsonObject allowed = new JsonObject();
        JsonArray parse = new JsonArray();
        allowed.add("parse", parse);
        if (allowRolePing && !isBlank(config.raidPingRoleId)) {
            JsonArray roles = new JsonArray();
            roles.add(config.raidPingRoleId);
            allowed.add("roles", roles);
        }
        payload.add("allowed_mentions", allowed);

        // Fire and forget: the returned future is ignored and failures are only logged inside
        // request.
        request("POST", url, payload);
    }

    private static JsonObject basePayload() {
        JsonObject payload = new JsonObject();
        // Blank name or avatar fields are left out, so the webhook's own defaults apply.
        if (!isBlank(config.botName)) {
            payload.addProperty("username", config.botName);
        }
        if (!isBlank(config.avatarUrl)) {
            payload.addProperty("avatar_url", config.avatarUrl);
        }
        return payload;
    }

    /**
     * The returned future is never completed exceptionally by a send error; failures become a null
     * response, which every caller checks for.
     */
    private static CompletableFuture<HttpResponse<String>> request(String method, String url, JsonObject payload) {
        try {
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .timeout(Duration.ofSeconds(15))
                    .header("Content-Type", "application/json")
                    .header("User-Agent", "ConquestAdditions (Cobblemon Conquest)")
                    .method(method, HttpRequest.BodyPublishers.ofString(
                            payload.toString(), StandardCharsets.UTF_8))
                    .build();
            return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .exceptionally(e -> {
                        CobblemonEconomy.LOGGER.warn("[Discord] {} failed: {}", method, e.getMessage());
                        return null;
                    })
                    .thenApply(response -> {
                        // 404 is not logged because upsertLeaderboardMessage treats it as a normal
                        // signal to re-create the board.
                        if (response != null && response.statusCode() / 100 != 2
                                && response.statusCode() != 404) {
                            CobblemonEconomy.LOGGER.warn("[Discord] {} returned HTTP {}: {}",
                                    method, response.statusCode(), truncate(response.body()));
                        }
                        return response;
                    });
        } catch (RuntimeException e) {
            // URI.create and the builder throw IllegalArgumentException for a malformed URL; that
            // case is logged and turned into an already completed null response.
            CobblemonEconomy.LOGGER.warn("[Discord] bad webhook URL: {}", e.getMessage());
            return CompletableFuture.completedFuture(null);
        }
    }

    // ----- helpers ------------------------------------------------------------

    private static JsonObject footer(String text) {
        JsonObject f = new JsonObject();
        f.addProperty("text", text);
        return f;
    }

    /**
     * Returns the URL with its query and trailing slashes removed, e.g. "a/b/?x=1" gives "a/b";
     * null becomes an empty string.
     */
    private static String stripQuery(String url) {
        if (url == null) {
            return "";
        }
        int q = url.indexOf('?');
        String base = q >= 0 ? url.substring(0, q) : url;
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    /**
     * 45 gives "45s", 120 gives "2 min", and 90 gives "1m 30s".
     */
    private static String formatSeconds(int seconds) {
        if (seconds < 60) {
            return seconds + "s";
        }
        int m = seconds / 60;
        int s = seconds % 60;
        return s == 0 ? m + " min" : m + "m " + s + "s";
    }

    private static String capitalize(String s) {
        // Null and empty strings come back unchanged; otherwise only the first character is
        // upper-cased.
        return (s == null || s.isEmpty()) ? s
                : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    private static String truncate(String s) {
        if (s == null) {
            return "";
        }
        // Keeps logged response bodies to at most 300 characters plus "...".
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }
}
