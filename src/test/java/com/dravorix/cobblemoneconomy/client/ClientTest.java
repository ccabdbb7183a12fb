/*
 * Drives the client side through text commands to the test host and checks what the client logs:
 * that it registered a receiver for every server-to-client payload, that four commands open their
 * screens, and that the two HUD boxes follow server state. The helper `balance` reads the server's
 * answer to /balance. `assertHudBalance` and `boostSeconds` read the "hud" dump, so each test
 * compares the HUD against the server's own numbers rather than fixed values. Each test joins its
 * own player and makes it leave at the end.
 */
package com.dravorix.cobblemoneconomy.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.TestHost;
import com.dravorix.cobblemoneconomy.economy.ShinyBoostManager;
import com.dravorix.cobblemoneconomy.network.BalanceUpdateS2CPayload;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The client's start, the balance HUD, the shiny boost HUD. Each test's player is the client's and leaves at the end. */
class ClientTest {

    /**
     * Matches the /balance reply, with exactly two spaces on each side of the bar; group 1 is
     * coins and group 2 is gems.
     */
    private static final Pattern BALANCE = Pattern.compile("PokeCoins: (\\d+) {2}\\| {2}PokeGems: (\\d+)");
    /**
     * Captures the boost box's remaining time as minutes and two-digit seconds from a "[hud] text"
     * line.
     */
    private static final Pattern BOOST = Pattern.compile("\\[hud] text .* \"\u2726 2x Shiny Boost  (\\d+):(\\d\\d)\"");

    @Test
    void clientStartBindsTheFourScreensTakesEveryServerPayloadAndDecodesTheJoinBalance() throws Exception {
        TestHost.run("join Cleo op", "leave Cleo", "join Cleo op");
        // The balance the second join sent (the first join's streak bonus included), as the client decoded it.
        assertHudBalance(balance("Cleo"));

        class_3222 cleo = Host.server.method_3760().method_14566("Cleo");
        // Finds the payload classes by listing the directory that holds the compiled
        // `BalanceUpdateS2CPayload` class, so this works only while classes are loaded from plain
        // files, not from a jar.
        try (Stream<Path> files = Files.list(Path.of(BalanceUpdateS2CPayload.class.getResource("BalanceUpdateS2CPayload.class").toURI()).getParent())) {
            List<String> s2c = files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith("S2CPayload.class")).toList();
            // The count pins the number of server-to-client payload types; adding or removing one
            // means changing this number.
            assertEquals(11, s2c.size());
            for (String name : s2c) {
                Class<?> type = Class.forName(BalanceUpdateS2CPayload.class.getPackageName() + "." + name.replace(".class", ""));
                // Each payload's public static `ID` is read reflectively, and `canSend` is true
                // only if the connected client registered a receiver for that id.
                assertTrue(ServerPlayNetworking.canSend(cleo, (class_8710.class_9154<?>) type.getField("ID").get(null)), name);
            }
        }

        // Each pair is a command and the screen line it must produce: the screen's type and its
        // quoted title.
        for (String[] open : new String[][] {{"/shop", "ShopScreen \"Shop\""}, {"/auction", "AuctionScreen \"Auction House\""},
                {"/warp", "WarpScreen \"Conquest World Map\""}, {"/tablet", "TabletScreen \"Trainer's Tablet\""}}) {
            List<String> out = TestHost.run("Cleo " + open[0], "screen");
            assertTrue(out.contains("[screen] " + open[1]), out.toString());
            // Every texture the open screen reports must be a .png resource path.
            assertTrue(out.stream().filter(l -> l.startsWith("[screen] texture ")).allMatch(l -> l.endsWith(".png")), out.toString());
            TestHost.run("close");
        }
        // Checks that "close" really cleared the last screen.
        assertEquals(List.of("[host] no screen is open"), TestHost.run("screen"));
        TestHost.run("leave Cleo");
    }

    @Test
    void balanceHudFollowsTheSyncEveryTwentyTicksAndEachGive() {
        // Twenty ticks lets one periodic balance sync reach the client before the HUD is read.
        TestHost.run("join Mia op", "tick 20");
        assertHudBalance(balance("Mia"));
        TestHost.run("Mia /eco give Mia pokecoins 500", "Mia /eco give Mia pokegems 7");
        long[] now = balance("Mia");
        // Gems were zero before the give, so seven proves the gem give landed and the HUD check
        // below sees the new value.
        assertEquals(7, now[1]);
        assertHudBalance(now);
        // Hidden while a screen is open.
        TestHost.run("Mia /tablet");
        // An empty dump means neither HUD box is drawn while a screen is open.
        assertEquals(List.of(), TestHost.run("hud"));
        TestHost.run("close", "leave Mia");
    }

    @Test
    void shinyBoostHudCountsDownAndGoesWhenTheBoostEnds() throws Exception {
        // The HUD shows "2x" and starts near 600 seconds, matching a 2x boost lasting ten minutes.
        TestHost.run("join Sol op", "Sol /shinyboost start 2 10");
        int first = boostSeconds();
        // The lower bound allows for seconds lost between the start command and the HUD read.
        assertTrue(first > 590 && first <= 600, "" + first);
        // More than a second must pass so the whole-second countdown has surely dropped by at
        // least one.
        Thread.sleep(1100);
        assertTrue(boostSeconds() < first);

        // Ten minutes pass: the boost's end time is now.
        Field expiry = ShinyBoostManager.class.getDeclaredField("expiryEpochMs");
        expiry.setAccessible(true);
        // `setLong(null, ...)` writes a static field; setting the expiry to now makes the next
        // tick treat the boost as over.
        expiry.setLong(null, System.currentTimeMillis());
        assertTrue(TestHost.run("tick").contains("[broadcast] \u2726 The Shiny Boost has ended."));
        assertTrue(TestHost.run("hud").stream().noneMatch(l -> l.contains("Shiny Boost")));
        TestHost.run("leave Sol");
    }

    private static long[] balance(String name) {
        // Only the first reply line is parsed; `find` returns false and fails the test if the
        // reply is not in the balance format.
        Matcher m = BALANCE.matcher(TestHost.run(name + " /balance").get(0));
        assertTrue(m.find());
        return new long[] {Long.parseLong(m.group(1)), Long.parseLong(m.group(2))};
    }

    /** The balance box: the coin amount in gold after the coin, the gem amount in purple after the gem. */
    private static void assertHudBalance(long[] balance) {
        List<String> hud = TestHost.run("hud");
        // Coin amount at screen position 858,466 in the gold ARGB colour; the position and colour
        // must match the HUD exactly.
        assertTrue(hud.contains("[hud] text 858,466 #FFFFD54A \"" + balance[0] + "\""), hud.toString());
        // Gem amount at 920,466 in the purple ARGB colour.
        assertTrue(hud.contains("[hud] text 920,466 #FFD89BFF \"" + balance[1] + "\""), hud.toString());
    }

    private static int boostSeconds() {
        for (String line : TestHost.run("hud")) {
            Matcher m = BOOST.matcher(line);
            // Converts the box text to seconds, for example "9:58" gives 9 * 60 + 58 = 598.
            if (m.matches()) return Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2));
        }
        // Fails when no HUD line is the boost box, for example after the boost has ended.
        throw new AssertionError("no shiny boost box");
    }
}
