/*
 * Tests the Safari Zone end to end through scripted commands. It covers an op's setup saved in
 * safari.json, buying tickets and extras only at the Lodge counter, and the shop payload. It also
 * follows trips that start when a ticket holder stands in the overworld portal box and end through
 * leave, timeout, the exit gate, walking out, disconnect, death, or being in the zone with no
 * trip. setUp and enter are shared, so every test starts from the same gate layout. configure
 * edits a single key of safari.json and reloads, and the timing test always restores
 * sessionMinutes to 10.
 */
package com.dravorix.cobblemoneconomy.safari;

import static com.dravorix.cobblemoneconomy.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.network.ShopOpenS2CPayload;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1294;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;
import standin.Host;

/** /safari at the Lodge counter, the admin setup in safari.json, and trips through the portal into the zone. */
class SafariTest {
    /**
     * Read and rewritten in place by configure and by the op setup commands.
     */
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("conquestadditions/safari.json");

    /** The zone as an op sets it up: counter at the join spot, portal 20..22 in the overworld, exit 5..7 and arrival in the zone. */
    private static List<String> setUp() {
        // Warden joins as an op at 0.5, 64, 0.5, which becomes the counter position.
        run("join Warden op");
        // Order matters here. The first setexit and setentry run in the overworld and are refused,
        // and then both exit corners and the arrival are set inside conquest:safari. Warden leaves
        // at the end, so tests start without him online.
        return run("Warden /safari setcounter", "tp Warden 20 64 20", "Warden /safari setportal 1",
                "tp Warden 22 65 22", "Warden /safari setportal 2", "Warden /safari setexit 1", "Warden /safari setentry",
                "tp Warden 5 64 5 conquest:safari", "Warden /safari setexit 1", "tp Warden 7 66 7 conquest:safari",
                "Warden /safari setexit 2", "tp Warden 30 64 30 conquest:safari", "Warden /safari setentry", "leave Warden");
    }

    private static class_3222 player(String name) {
        // Returns null for a name that is not online, which enter relies on.
        return Host.server.method_3760().method_14566(name);
    }

    private static Predicate<class_1799> is(String id) {
        class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(id));
        // Matches stacks by item, ignoring count and components.
        return s -> s.method_31574(item);
    }

    private static int count(class_3222 p, String id) {
        // Sums counts over every stack in the player's main inventory list that holds the item.
        return p.method_31548().field_7547.stream().filter(is(id)).mapToInt(class_1799::method_7947).sum();
    }

    /** Selects the hotbar slot holding that item. */
    private static void hold(class_3222 p, String id) {
        List<class_1799> slots = p.method_31548().field_7547;
        // The index of the first slot holding the item is written into the selected-slot field;
        // orElseThrow fails when no slot holds it.
        p.method_31548().field_7545 = IntStream.range(0, slots.size()).filter(i -> is(id).test(slots.get(i))).findFirst().orElseThrow();
    }

    private static String where(class_3222 p) {
        // Joins dimension id and coordinates into one string for exact comparison, for example
        // "conquest:safari 30.0 200.0 30.0".
        return p.method_37908().method_27983().method_29177() + " " + p.method_23317() + " " + p.method_23318() + " " + p.method_23321();
    }

    /** The player (joined when not online) walks into the portal with a granted ticket and lands in the zone; returns what they were told. */
    private static List<String> enter(String name) {
        // setUp is rerun on every entry and rewrites the same layout.
        setUp();
        if (player(name) == null) run("join " + name);
        // grant hands the player a ticket without coins and away from the counter.
        run("console /safari grant " + name + " ticket 1");
        // 21, 64, 21 lies inside the portal box 20..22. Two 20-tick steps let the gate pick the
        // player up and then move them, and only lines addressed to this player are kept.
        return run("tp " + name + " 21 64 21", "tick 20", "tick 20").stream().filter(l -> l.startsWith("[" + name)).toList();
    }

    private static void configure(String key, int value) throws IOException {
        // Reads the current file so the positions saved by setUp survive the edit.
        JsonObject json = JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
        json.addProperty(key, value);
        Files.writeString(CONFIG, json.toString());
        run("console /safari reload");
    }

    @Test
    void adminSetupIsWrittenToSafariJsonAndReloaded() throws IOException {
        // The two refusals show that setexit and setentry must be run from inside the zone.
        assertEquals(List.of("[Warden] Safari counter set to 0.5, 64.0, 0.5 — tickets can only be bought within 6 blocks.",
                "[Warden] Portal corner 1 set to 20, 64, 20 — set the other corner to finish.",
                "[Warden] Portal corner 2 set to 22, 65, 22 — gate is live.",
                "[Warden] Stand inside conquest:safari to set the exit gate.",
                "[Warden] Stand inside conquest:safari to set the arrival point. You are in minecraft:overworld.",
                "[Warden] Exit corner 1 set to 5, 64, 5 — set the other corner to finish.",
                "[Warden] Exit corner 2 set to 7, 66, 7 — exit gate is live.",
                "[Warden] Safari arrival set to 30.0, 64.0, 30.0"), setUp());
        // Reads a sample of keys from the saved file. portalY2 is 65 from the second corner at 22,
        // 65, 22, exitZ2 is 7, and entryX 30.0 comes from the arrival set in the zone.
        JsonObject json = JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
        assertEquals("true true true 20 22 65 7 30.0 minecraft:overworld", String.join(" ", List.of("counterSet", "portalSet", "exitSet",
                "portalX1", "portalX2", "portalY2", "exitZ2", "entryX", "portalDimension").stream().map(k -> json.get(k).getAsString()).toList()));

        // A cost of 250 leaves Keeper "200 more" short, so Keeper starts with 50 coins.
        configure("ticketCost", 250);
        run("join Keeper");
        assertTrue(run("Keeper /safari").contains("[Keeper]   [ Safari Ticket ] 250   10 min, 10 balls<hover You need 200 more PokeCoins>"));
        // Puts the cost back to 5000, the price the counter test expects.
        configure("ticketCost", 5000);

        // grant refuses a name that is not online, an unknown purchase kind, and a fourth ball
        // lot, while three lots are accepted.
        assertEquals(List.of("[console] Nobody is not online."), run("console /safari grant Nobody ticket 1"));
        assertEquals(List.of("[Keeper] Unknown Safari purchase: hats", "[console] Unknown Safari purchase: hats"),
                run("console /safari grant Keeper hats 1"));
        assertEquals(List.of("[Keeper] That's more spare balls than they'll sell you for one trip.",
                "[console] That's more spare balls than they'll sell you for one trip."), run("console /safari grant Keeper balls 4"));
        // Three ball lots of 10 give the "+30 balls" waiting for the next trip.
        run("console /safari grant Keeper ticket 2", "console /safari grant Keeper balls 3");
        assertEquals(2, count(player("Keeper"), "conquestadditions:safari_ticket"));
        assertTrue(run("Keeper /safari").contains("[Keeper] Already waiting for your next trip: +30 balls, +0 minutes"));
        // setcounter needs op, so it does not parse for Keeper.
        assertTrue(run("Keeper /safari setcounter").get(0).startsWith("[Keeper] Incorrect argument"));
    }

    @Test
    void counterSellsTicketsAndExtrasOnlyThereAndOnlyForCoins() throws IOException {
        setUp();
        // Buyer starts one coin short of 5,000 and more than 6 blocks from the counter.
        run("join Buyer", "console /eco set Buyer pokecoins 4999", "tp Buyer 30 64 30");
        assertEquals(List.of("[Buyer] You'll have to speak to the attendant at the Safari Lodge."), run("Buyer /safari buy ticket"));
        assertTrue(run("Buyer /safari").contains("[Buyer] Everything above is bought at the Safari Lodge counter."));
        // 3, 64, 3 lies about 3.5 blocks from the counter at 0.5, 64, 0.5, inside the 6-block
        // reach.
        run("tp Buyer 3 64 3");
        assertEquals(List.of("[Buyer] A Safari Ticket costs 5,000 PokeCoins."), run("Buyer /safari buy ticket"));
        // 20,000 − 5,000 for the ticket − 2,500 for the time leaves 12,500, and the 8,000 shown
        // later means the three ball lots cost 1,500 each.
        run("console /eco set Buyer pokecoins 20000");
        assertEquals(List.of("[Buyer] Safari Ticket purchased for 5,000 PokeCoins — walk through the gate when you're ready.",
                "[Buyer] It includes 10 minutes and 10 Safari Balls."), run("Buyer /safari buy ticket"));
        assertEquals(List.of("[Buyer] +5 minutes for 2,500 PokeCoins.", "[Buyer] Your next trip: 10 balls, 15 minutes."),
                run("Buyer /safari buy time"));
        run("Buyer /safari buy balls", "Buyer /safari buy balls", "Buyer /safari buy balls");
        // The fourth lot is refused, because three is the most allowed per trip.
        assertEquals(List.of("[Buyer] You're already carrying as many spare balls as they'll sell you."), run("Buyer /safari buy balls"));
        assertEquals(1, count(player("Buyer"), "conquestadditions:safari_ticket"));
        assertTrue(run("Buyer /safari").containsAll(List.of("[Buyer] At the counter   (you have 8,000 PokeCoins)",
                "[Buyer] Already waiting for your next trip: +30 balls, +5 minutes", "[Buyer] Buy from the attendant, then walk through the gate.")));
        // Pending extras are kept per player UUID in safari_pending.json beside the config, as lot
        // counts rather than balls or minutes.
        JsonObject pending = JsonParser.parseString(Files.readString(CONFIG.resolveSibling("safari_pending.json"))).getAsJsonObject();
        assertEquals("{\"ballLots\":3,\"timeLots\":1}", pending.get(player("Buyer").method_5667().toString()).toString());
    }

    @Test
    void lodgeShopOpensAtTheCounter() {
        setUp();
        run("join Lodger", "tp Lodger 30 64 30");
        // Too far from the counter, so the shop does not open.
        assertEquals(List.of("[Lodger] You'll have to speak to the attendant at the Safari Lodge."), run("Lodger /safari shop"));
        List<class_8710> sent = new ArrayList<>();
        // These ServerPlayNetworking hooks treat only Lodger as able to receive, and capture every
        // payload sent.
        ServerPlayNetworking.clientAccepts = (p, id) -> p == player("Lodger");
        ServerPlayNetworking.toClient = (p, payload) -> sent.add(payload);
        try {
            run("tp Lodger 1 64 1", "Lodger /safari shop");
        } finally {
            ServerPlayNetworking.clientAccepts = (p, id) -> false;
            ServerPlayNetworking.toClient = (p, payload) -> { };
        }
        ShopOpenS2CPayload open = (ShopOpenS2CPayload) sent.stream().filter(s -> s instanceof ShopOpenS2CPayload).findFirst().orElseThrow();
        assertEquals("Safari Lodge", open.menuTitle());
        // The catalog carries a grant command template with {player} and {amount} placeholders.
        assertTrue(open.catalogJson().contains("safari grant {player} ticket {amount}"), open.catalogJson());
    }

    @Test
    void ticketThroughThePortalStartsATripWithItsRulesAndLeaveEndsIt() {
        setUp();
        // Ranger gets poke balls and bamboo to test what is blocked or kept during the trip, plus
        // one time lot that stretches the trip to 15 minutes.
        run("join Ranger", "give Ranger cobblemon:poke_ball 2", "give Ranger minecraft:bamboo 4", "console /safari grant Ranger time 1");
        // Baseline taken right after the give, to compare against after the trip.
        int pokeBalls = count(player("Ranger"), "cobblemon:poke_ball");
        // Outside the zone a poke ball throw behaves normally, at catch rate 45.
        assertEquals(List.of("[world] cobblemon:poke_ball hit pidgey, catch rate 45.0"), run("throw Ranger cobblemon:poke_ball pidgey 45"));
        // Stepping into the portal without a ticket is refused on the action bar.
        assertEquals(List.of("[Ranger actionbar] You need a Safari Ticket. Buy one from the attendant at the Safari Lodge."),
                run("tp Ranger 21 64 21", "tick 20"));
        // Stepping out of the box first, so the later entry counts as a fresh step in.
        run("tp Ranger 40 64 40", "tick 20");
        List<String> out = enter("Ranger");
        assertEquals(List.of("[Ranger] Safari Zone — 15 minutes, 10 Safari Balls.",
                "[Ranger] Only Safari Balls work in here. Walk back through the gate or use /safari leave to head home early.",
                "[Ranger actionbar] ✦ Preparing the Safari Zone...", "[Ranger] ✦ Welcome to the Safari Zone!",
                "[Ranger game state] rain stopped 0.0", "[Ranger game state] rain level 0.0", "[Ranger game state] thunder level 0.0"), out);
        class_3222 ranger = player("Ranger");
        // Arrival uses the x and z of the entry point set at 30, 64, 30, but at y 200.
        assertEquals("conquest:safari 30.0 200.0 30.0", where(ranger));
        assertEquals(0, count(ranger, "conquestadditions:safari_ticket"));
        assertEquals(10, count(ranger, "cobblemon:safari_ball"));
        // The issued Safari Balls are found as the one stack of exactly 10.
        class_1799 balls = ranger.method_31548().field_7547.stream().filter(s -> s.method_7947() == 10).findFirst().orElseThrow();
        assertEquals("Safari Lodge issue — returned when you leave", balls.method_57824(class_9334.field_49632).lines().get(0).getString());
        // Effect field_5906 is on during the trip and gone once it ends.
        assertTrue(ranger.method_6059(class_1294.field_5906));
        // The bossbar counts down from 15 minutes and reads 14:5x after the first ticks.
        assertTrue(run("bossbar Ranger").get(0).startsWith("[Ranger bossbar] Safari Zone  —  14:5"));
        assertTrue(run("Ranger /safari").get(0).startsWith("[Ranger] Safari: 14m "));

        hold(ranger, "cobblemon:poke_ball");
        // Using a non-Safari ball in the zone is blocked.
        assertEquals(List.of("[Ranger actionbar] Only Safari Balls work in here."), run("use Ranger"));
        assertEquals(List.of("[Ranger actionbar] Only Safari Balls work in here — your poke ball was returned.",
                "[world] cobblemon:poke_ball bounced off pidgey"), run("throw Ranger cobblemon:poke_ball pidgey 45"));
        assertEquals(pokeBalls + 1, count(ranger, "cobblemon:poke_ball"));
        // Safari Balls here get 1.5 times the rate, so 45 becomes 67.5.
        assertEquals(List.of("[world] cobblemon:safari_ball hit pidgey, catch rate 67.5"), run("throw Ranger cobblemon:safari_ball pidgey 45"));
        // Breaking blocks is refused, while placing bamboo below passes without a message.
        assertEquals(List.of("[Ranger actionbar] You're here to catch, not to mine."), run("break Ranger 30 63 30"));
        hold(ranger, "minecraft:bamboo");
        assertEquals(List.of(), run("place Ranger 30 63 30"));
        // The shop cannot be opened mid-trip.
        assertEquals(List.of("[Ranger] You're already on a trip."), run("Ranger /safari shop"));

        assertEquals(List.of("[Ranger] You've left the Safari Zone."), run("Ranger /safari leave"));
        run("tick 20");
        // Ranger is returned to the portal spot 21, 64, 21 entered from.
        assertEquals("minecraft:overworld 21.0 64.0 21.0", where(ranger));
        // The Safari Balls are taken back, and Ranger's own poke balls and bamboo are kept.
        assertEquals(List.of(0, pokeBalls + 1, 4), List.of(count(ranger, "cobblemon:safari_ball"), count(ranger, "cobblemon:poke_ball"),
                count(ranger, "minecraft:bamboo")));
        assertFalse(ranger.method_6059(class_1294.field_5906));
        assertEquals(List.of(), run("bossbar Ranger"));
        assertEquals(List.of("[Ranger] You're not on a Safari trip."), run("Ranger /safari leave"));
        // Far from the zone, breaking works and is reported as an ordinary world event.
        assertEquals(List.of("[world] Ranger broke Block{minecraft:grass_block} at 300, 63, 300"), run("tp Ranger 300 64 300", "break Ranger 300 63 300"));
    }

    @Test
    void warningsThenTimeUpGateLeavingDisconnectDeathAndStraysEndTrips() throws IOException {
        // One-minute trips let the warnings fire within enter's 40 ticks.
        configure("sessionMinutes", 1);
        try {
            List<String> warned = enter("Walker").stream().filter(l -> l.startsWith("[Walker actionbar] Safari: ")).toList();
            assertEquals(2, warned.size(), warned.toString());
            // Which tick the first warning lands on decides between 59s and 1m 0s.
            assertTrue(warned.get(0).matches("\\[Walker actionbar] Safari: (59s|1m 0s) left"), warned.get(0));
            // No further warning on the next second.
            assertEquals(List.of(), run("tick 20").stream().filter(l -> l.startsWith("[Walker")).toList());
            run("Walker /safari leave", "tp Walker 40 64 40");
            // With zero minutes, the trip ends at once on arrival and its balls are taken back.
            configure("sessionMinutes", 0);
            assertTrue(enter("Late").contains("[Late] Time's up! Your Safari trip has ended."));
            assertEquals(0, count(player("Late"), "cobblemon:safari_ball"));
        } finally {
            // Restores the 10-minute default whatever happened above.
            configure("sessionMinutes", 10);
        }

        // Gate holds a spare ticket before enter grants another.
        run("join Gate", "console /safari grant Gate ticket 1");
        enter("Gate");
        // Sent home into the portal box with a spare ticket: no second trip until they step out and back in.
        assertEquals(List.of("[Gate] You walk back out through the gate.", "[Gate] ✦ Welcome to where you started!"),
                run("tp Gate 6 65 6 conquest:safari", "tick 20", "tick 100")
                .stream().filter(l -> l.startsWith("[Gate]")).toList());
        // One ticket remains after the trip used the other.
        assertEquals(1, count(player("Gate"), "conquestadditions:safari_ticket"));
        // Stepping out to 40, 64, 40 and back into the box starts a 10-minute trip with the spare.
        assertTrue(run("tp Gate 40 64 40", "tick 20", "tp Gate 21 64 21", "tick 20").contains("[Gate] Safari Zone — 10 minutes, 10 Safari Balls."));

        enter("Hiker");
        // Teleporting out of the zone without using the gate also ends the trip and takes the
        // balls.
        assertEquals(List.of("[Hiker] You left the Safari Zone — your trip has ended."), run("tp Hiker 40 64 40 minecraft:overworld", "tick 20"));
        assertEquals(0, count(player("Hiker"), "cobblemon:safari_ball"));

        enter("Quitter");
        class_3222 quitter = player("Quitter");
        // The player object kept from before the disconnect lets the balls be checked afterwards.
        run("leave Quitter");
        assertEquals(0, count(quitter, "cobblemon:safari_ball"));

        enter("Faint");
        // Death ends the trip and clears the bossbar.
        assertEquals(List.of("[Faint] You fainted — your Safari trip has ended."), run("die Faint"));
        assertEquals(0, count(player("Faint"), "cobblemon:safari_ball"));
        assertEquals(List.of(), run("bossbar Faint"));
        // A later tick also reports the trip ended, and no Safari Balls reappear.
        assertTrue(run("tick 20").contains("[Faint] Your Safari trip has ended."));
        assertEquals(0, count(player("Faint"), "cobblemon:safari_ball"));

        // Stray is put into the zone without ever starting a trip.
        run("join Stray", "tp Stray 40 64 40 conquest:safari");
        assertTrue(run("tick 20").contains("[Stray] Your Safari trip has ended."));
        run("tick 20");
        // Stray ends at 0.5, 64, 0.5 in the overworld, the same point the counter was set to.
        assertEquals("minecraft:overworld 0.5 64.0 0.5", where(player("Stray")));
    }
}
