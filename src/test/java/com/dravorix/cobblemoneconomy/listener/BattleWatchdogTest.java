/*
 * Runs the battle watchdog against a local webhook receiver and two wild battles: one left on its
 * first turn and one whose turn the test advances. With battleStuckSeconds at zero, the stalled
 * battle is posted as a stuck alert. Dropping battleAutoEndSeconds to zero then makes the next
 * look end that battle and tell its player, while the advancing battle stays registered.
 */
package com.dravorix.cobblemoneconomy.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.TestHost;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.DiscordWebhookReceiver;
import standin.Host;

/** A battle whose turn stops moving is alerted after the stuck time and ended after the auto-end time. */
class BattleWatchdogTest {

    @Test
    void stuckBattleIsAlertedThenEndedWhileAMovingOneRuns() throws Exception {
        // start gives the base URL, and the discord.json written below points the alert webhook at
        // that URL plus /alert.
        DiscordWebhookReceiver hook = new DiscordWebhookReceiver(0);
        String url = hook.start();
        TestHost.boot();
        Files.writeString(FabricLoader.getInstance().getConfigDir().resolve("conquestadditions/discord.json"),
                "{\"enabled\": true, \"alertWebhookUrl\": \"" + url + "/alert\"}");
        // /discord reload, run by the op Wa, makes the freshly written config take effect; each
        // player then starts a separate wild battle.
        TestHost.run("join Wa op", "join Wb", "Wa /discord reload", "battle Wa wild pidgey", "battle Wb wild rattata");
        class_3222 wa = Host.server.method_3760().method_14566("Wa");
        PokemonBattle moving = BattleRegistry.getBattleByParticipatingPlayer(Host.server.method_3760().method_14566("Wb"));
        // The thresholds are set after the battles start and read at each watchdog pass. Auto-end
        // is set high so the first report does not also end the battle.
        CobblemonEconomy.config().battleStuckSeconds = 0;
        CobblemonEconomy.config().battleAutoEndSeconds = 3600;
        // the watchdog looks every 15 s: first sight, then the stalled battle is reported
        TestHost.run("tick 300");
        // Bumping the other battle's turn between passes shows it progressing, so only Wa's battle
        // counts as stalled.
        moving.setTurn(2);
        assertEquals(List.of(), TestHost.run("tick 300"));
        // The alert arrives asynchronously, so the test polls up to 500 times at 20 ms, about 10
        // seconds, before reading the first request.
        for (int i = 0; i < 500 && hook.received().isEmpty(); i++) Thread.sleep(20);
        String alert = hook.received().get(0).body();
        // The body is JSON, so the newlines between the Players, Format and Turn fields appear
        // escaped as \n.
        assertTrue(alert.contains("\"title\":\"Battle stuck\"") && alert.contains("**Players:** Wa\\n**Format:** singles\\n**Turn:** 1"), alert);
        // The stuck stage only reports; the battle is still registered.
        assertNotNull(BattleRegistry.getBattleByParticipatingPlayer(wa));

        CobblemonEconomy.config().battleAutoEndSeconds = 0;
        // The moving battle is bumped again so that only the stalled one meets the zero auto-end
        // limit.
        moving.setTurn(3);
        assertEquals(List.of("[Wa] That battle stopped responding, so we ended it for you. Nothing was lost — sorry about that."),
                TestHost.run("tick 300"));
        assertNull(BattleRegistry.getBattleByParticipatingPlayer(wa));
        assertEquals(moving, BattleRegistry.getBattleByParticipatingPlayer(Host.server.method_3760().method_14566("Wb")));
        hook.stop();
    }
}
