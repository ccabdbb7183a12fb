/*
 * Points the mod's Discord webhooks at a local receiver and checks the requests it gets. Tests
 * write raids.json and discord.json before running commands, so the reloads pick up the receiver's
 * URL. request(n) waits until n requests have arrived, then flattens the n-th into its method,
 * path, embed title and description for comparison. The receiver is shared by the class and
 * stopped once, after all tests.
 */
package com.dravorix.cobblemoneconomy.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.TestHost;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import standin.DiscordWebhookReceiver;

/** Raid posts, server alerts and the leaderboard message reach the webhooks; /discord reload. */
class DiscordNotifierTest {

    /**
     * Built with 0; start returns the base URL that the webhook settings are pointed at.
     */
    private static final DiscordWebhookReceiver HOOK = new DiscordWebhookReceiver(0);

    @AfterAll
    static void stopHook() {
        HOOK.stop();
    }

    private static Path dir() {
        // Boots the host before the path is resolved, so a test can call this first.
        TestHost.boot();
        return FabricLoader.getInstance().getConfigDir().resolve("conquestadditions");
    }

    /** Waits for the n-th request and returns its method, path and first embed. */
    private static String request(int n) throws InterruptedException {
        // Polls every 20 ms for up to 500 rounds, about 10 seconds. If fewer than n requests
        // arrive in that time, the get below throws.
        for (int i = 0; i < 500 && HOOK.received().size() < n; i++) Thread.sleep(20);
        DiscordWebhookReceiver.Request r = HOOK.received().get(n - 1);
        // Only the first embed of the JSON body is read, so a body without embeds fails here.
        JsonObject embed = JsonParser.parseString(r.body()).getAsJsonObject().getAsJsonArray("embeds").get(0).getAsJsonObject();
        return r.method() + " " + r.path() + " " + embed.get("title").getAsString() + " | " + embed.get("description").getAsString();
    }

    @Test
    void raidAlertAndLeaderboardPostsArrive() throws Exception {
        String url = HOOK.start();
        // One tier with 100 HP and 100 damage per win means a single win clears it. The lobby
        // lasts 10 seconds.
        Files.writeString(dir().resolve("raids.json"), "{\"lobbySeconds\": 10, \"tiers\": [{\"name\": \"Test\", \"hpPool\": 100,"
                + " \"damagePerWin\": 100, \"speciesPool\": [\"lapras\"]}]}");
        // Each webhook gets its own path on the receiver, so the request path shows which one was
        // used. The board refreshes every minute and lists only the caught stat.
        Files.writeString(dir().resolve("discord.json"), "{\"enabled\": true, \"raidWebhookUrl\": \"" + url + "/raid\","
                + " \"alertWebhookUrl\": \"" + url + "/alert\", \"leaderboardWebhookUrl\": \"" + url + "/board\","
                + " \"leaderboardRefreshMinutes\": 1, \"leaderboardStats\": [\"caught\"]}");
        TestHost.run("join Dop op", "join Dpl");
        // The reload makes the new file take effect.
        assertEquals(List.of("[Dop] Reloaded discord.json."), TestHost.run("Dop /discord reload"));
        TestHost.run("Dop /raid reload", "Dop /raid start");
        // The forming post hides the boss as ??? and names the 10s lobby.
        assertEquals("POST /raid ⚔ A Test Raid is forming! | **Boss:** ???\n**Tier:** Test\n\nType `/raid join` in game — the boss"
                + " appears in **10s**.", request(1));
        // 200 ticks outlast the 10-second lobby. One win on the lapras then clears the 100 HP.
        TestHost.run("Dpl /raid join", "tick 200", "win Dpl near lapras");
        assertEquals("POST /raid ✅ Test Raid cleared! | **Lapras** was defeated by **1** trainer.\n\n🏆 **MVP:** Dpl", request(2));
        TestHost.run("spawn Dpl pidgey 7 shiny");
        // A shiny spawn goes to the alert webhook.
        assertEquals("POST /alert ✨ SHINY PIDGEY ✨ | Lv. 7  •  Plains", request(3));

        TestHost.run("catch Dpl pidgey", "tick 1000");
        // The first board post is a POST with wait=true, which asks Discord to return the created
        // message.
        assertTrue(request(4).startsWith("POST /board?wait=true 🏆 This Week's Leaderboards | Resets every week."));
        // the board is edited once the posted message's id is stored
        Path state = dir().resolve("discord_state.json");
        // Waits until the state file holds "1", the message id the next refresh edits.
        for (int i = 0; i < 500 && !(Files.exists(state) && Files.readString(state).contains("\"1\"")); i++) Thread.sleep(20);
        TestHost.run("catch Dpl pidgey", "tick 1200");
        // Now that an id is stored, the next refresh edits that message with PATCH instead of
        // posting a new one.
        assertTrue(request(5).startsWith("PATCH /board/messages/1 🏆 This Week's Leaderboards"));
        // Two pidgey catches put Dpl first with 2 in the caught stat.
        assertTrue(HOOK.received().get(4).body().contains("🥇 Dpl — 2"), HOOK.received().get(4).body());
    }

    @Test
    void reloadReportsABrokenFile() throws Exception {
        // Writes a JSON object cut off after its first member.
        Files.writeString(dir().resolve("discord.json"), "{\"enabled\": true,");
        TestHost.run("join Dbad op");
        List<String> out = TestHost.run("Dbad /discord reload");
        // Exactly one line is printed.
        assertEquals(1, out.size());
        assertTrue(out.get(0).startsWith("[Dbad] discord.json is not valid JSON (") && out.get(0).endsWith("). Discord is off until it is fixed."),
                out.get(0));
        // The broken file is left on disk as written, not replaced with defaults.
        assertEquals("{\"enabled\": true,", Files.readString(dir().resolve("discord.json")));
    }
}
