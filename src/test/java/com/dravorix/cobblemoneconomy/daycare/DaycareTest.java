/*
 * Drives the daycare through TestHost. It covers the menu (party slots, two daycare slots, an egg
 * cell and a bill), deposit and withdraw by clicking slots, and the location radius. It also
 * covers billing on each 100-tick pass, EXP up to a configured level cap, egg laying, collecting
 * and hatching, and the breeding checks. Helpers read server state directly: the party from
 * Cobblemon storage, the daycare store through reflection, and only the lines a pass sends to one
 * player. Tests change fields of the shared config, and those that switch a flag set it back
 * before returning.
 */
package com.dravorix.cobblemoneconomy.daycare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.TestHost;
import com.dravorix.cobblemoneconomy.config.EconomyConfig;
import com.dravorix.cobblemoneconomy.item.PokemonEggItem;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The daycare menu and location, its billing, EXP and eggs, egg hatching, and Cobblemon's own egg collection. */
class DaycareTest {

    private static class_3222 player(String name) {
        // Looks up an online player by name, giving access to their inventory, party and storage.
        return Host.server.method_3760().method_14566(name);
    }

    /** Bills follow the wall clock, which ticks do not move: make the player's next bill due now. */
    private static void billDue(String name) throws ReflectiveOperationException {
        // store is private, so it is read through reflection; the account must already exist (the
        // player has deposited), or get returns null and the assignment throws.
        Field store = DaycareManager.class.getDeclaredField("store");
        store.setAccessible(true);
        ((DaycareStore) store.get(CobblemonEconomy.daycare())).accounts.get(player(name).method_5845()).nextChargeAt = 0;
    }

    private static List<String> party(String name) {
        List<String> out = new ArrayList<>();
        // Each entry reads "Species level", e.g. "Eevee 10", in party order.
        for (Pokemon p : Cobblemon.INSTANCE.getStorage().getParty(player(name))) out.add(p.getSpecies().getName() + " " + p.getLevel());
        return out;
    }

    /** One daycare pass (every 100 ticks): the lines it sent to that player. */
    private static List<String> pass(String name) {
        // Matching on "[" + name also keeps that player's "[Name actionbar]" lines, as well as
        // lines for any player whose name starts the same way.
        return TestHost.run("tick 100").stream().filter(l -> l.startsWith("[" + name)).toList();
    }

    /** The egg cell of the open daycare menu. */
    private static String eggCell(String name) {
        // Returns "" when there is no slot 13 line, so a comparison fails cleanly instead of
        // throwing.
        return TestHost.run(name + " menu").stream().filter(l -> l.startsWith("[menu] 13: ")).findFirst().orElse("");
    }

    private static class_1799 readyEgg(String species) {
        PokemonProperties props = new PokemonProperties();
        props.setSpecies(species);
        // Saves a newly created Pokémon to NBT and wraps it in an egg item; the hatching test
        // relies on eggs built here hatching on their first use.
        return PokemonEggItem.create(props.create(null).saveToNBT(null, new class_2487()).toString(), 0, species);
    }

    @Test
    void menuDepositsWithdrawsAndChecksTheLocation() throws Exception {
        // Dana is an op and has three party Pokémon: two Eevees of opposite gender and a Pidgey.
        TestHost.run("join Dana op", "pokemon Dana eevee 10 female", "pokemon Dana eevee 12 male", "pokemon Dana pidgey 5", "Dana /daycare");
        List<String> menu = TestHost.run("Dana menu");
        assertEquals("[menu] Pokémon Daycare (3 rows)", menu.get(0));
        assertTrue(menu.contains("[menu] 0: cobblemon:pokemon_model x1 \"Eevee — Lv.10\"")
                && menu.contains("[menu] 11: minecraft:light_blue_stained_glass_pane x1 \"Empty daycare slot\" | Click one of your party"
                + " Pokémon above | to leave it here."), menu.toString());
        // Party slots don't shift after a deposit, so slot 1 is still the Lv.12 Eevee.
        assertEquals(List.of("[Dana] You left Eevee at the daycare."), TestHost.run("Dana slot 0"));
        assertEquals(List.of("[Dana] You left Eevee at the daycare."), TestHost.run("Dana slot 1"));
        // The daycare holds at most 2 Pokémon per player, so the Pidgey in slot 2 stays in the
        // party.
        assertEquals(List.of("[Dana] The daycare is already holding 2 of your Pokémon."), TestHost.run("Dana slot 2"));
        menu = TestHost.run("Dana menu");
        // Daycare slot 11 holds the first deposit and slot 15 the second; slot 18 shows the bill
        // rate of 100 coins per 10 minutes, charged only while online.
        assertTrue(menu.contains("[menu] 15: cobblemon:pokemon_model x1 \"Eevee — Lv.12\"")
                && menu.contains("[menu] 18: conquestadditions:cobble_coin x1 \"Daycare bill\" | Now: 100 coins / 10 min | Charged only while you're online."),
                menu.toString());
        // Clicking a filled daycare slot hands that Pokémon back; the Lv.12 Eevee stays behind.
        assertEquals(List.of("[Dana] You picked up Eevee from the daycare."), TestHost.run("Dana slot 11"));
        assertEquals(List.of("Eevee 10", "Pidgey 5"), party("Dana"));

        // The menu is closed first; setlocation stores Dana's position at (0, 64, 0) with a radius
        // of 24.
        assertEquals(List.of("[Dana] Daycare set here (0, 64, 0) — radius 24 blocks."), TestHost.run("Dana close", "Dana /daycare setlocation"));
        // The location is written into config.json with its dimension, so it is saved to disk as
        // well as held in memory.
        assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("conquestadditions/config.json"))
                .contains("\"daycareLocationDimension\": \"minecraft:overworld\",\n  \"daycareLocationX\": 0,\n  \"daycareLocationY\": 64,"));
        // At x 25 the player is 25 blocks from the point, outside the 24-block radius, so the menu
        // is refused even for an op.
        assertEquals(List.of("[Dana] The Daycare is at spawn — head there to drop off your Pokémon.", "[Dana] Ranked trainers can open it from anywhere."),
                TestHost.run("tp Dana 25 64 0", "Dana /daycare"));
        // At (17, 64, 17) the straight-line distance is about 24.04 blocks, yet the test expects
        // the menu to open.
        TestHost.run("tp Dana 17 64 17", "Dana /daycare");
        assertEquals("[menu] Pokémon Daycare (3 rows)", TestHost.run("Dana menu").get(0));

        // The flag is set back afterwards so the shared config is left as it was found.
        CobblemonEconomy.config().daycareEnabled = false;
        assertEquals(List.of("[Dana] The daycare is currently closed."), TestHost.run("Dana /daycare"));
        CobblemonEconomy.config().daycareEnabled = true;
    }

    @Test
    void billingPausesThenChargesGrantsExpToTheCapAndLaysAnEgg() throws Exception {
        EconomyConfig cfg = CobblemonEconomy.config();
        // A cap of 32 with a huge EXP grant makes the cap visible after a single pass, and a 100%
        // egg chance makes the egg certain.
        cfg.daycareMaxLevel = 32;
        cfg.daycareExpPerInterval = 1_000_000;
        cfg.daycareEggChancePercent = 100;
        TestHost.run("join Finn", "tick 100", "pokemon Finn gengar 30 female", "pokemon Finn haunter 30 male", "Finn /daycare", "Finn slot 0", "Finn slot 1",
                "Finn close");
        billDue("Finn");
        // Finn holds only the 50 coins from joining, less than the 100 bill, so progress pauses.
        assertEquals(List.of("[Finn actionbar] Daycare bill of 100 coins couldn't be paid — progress paused."), pass("Finn"));
        TestHost.run("console /eco give Finn pokecoins 100");
        // Paying in coins doesn't trigger a charge; a bill is only taken when it is due again, so
        // this pass is silent.
        assertEquals(List.of(), pass("Finn"));
        billDue("Finn");
        // Once the bill is paid, the same pass lays the egg and trains the Pokémon: 150 − 100
        // leaves 50.
        assertEquals(List.of("[Finn] Great news! Your Pokémon at the daycare left an Egg. Come pick it up!",
                "[Finn actionbar] Daycare charged 100 coins; your Pokémon are training."), pass("Finn"));
        assertEquals(List.of("[Finn] PokeCoins: 50  |  PokeGems: 0"), TestHost.run("Finn /balance"));

        TestHost.run("Finn /daycare");
        // Level 30 stops at the cap of 32 despite the 1,000,000 EXP.
        assertTrue(TestHost.run("Finn menu").contains("[menu] 15: cobblemon:pokemon_model x1 \"Haunter — Lv.32\""));
        assertEquals("[menu] 13: conquestadditions:daycare_egg x1 \"An Egg is waiting! Click to collect\" | Ready to hatch! Right-click", eggCell("Finn"));
        // The pickup message reports levels gained: 30 → 32 is 2.
        assertEquals(List.of("[Finn] You picked up Gengar from the daycare. It grew 2 levels!"), TestHost.run("Finn slot 11"));
        assertEquals(List.of("[Finn] You collected an Egg! Carry it with you while online to hatch it."), TestHost.run("Finn slot 13"));
        // The collected egg lands in inventory slot 8 and holds Gastly, the first stage of the
        // Gengar/Haunter line.
        assertEquals("Gastly", PokemonEggItem.getSpeciesName(player("Finn").method_31548().method_5438(8)));

        // Too early, it says so and stays
        assertEquals(List.of("[Finn actionbar] This egg is still warming up — about 30 more minutes of carrying it around."), TestHost.run("use Finn 8"));
        // The egg stays in slot 8 with about 30 minutes of play left; subList(8, 9) picks out just
        // that slot's line.
        assertEquals(List.of("[inv] 8: conquestadditions:daycare_egg x1 \"Pokémon Egg\" | Something is moving inside… | Hatches in ~30 min of play"
                + " | Carry it with you while online"), TestHost.run("inv Finn").subList(8, 9));
    }

    @Test
    void readyEggHatchesIntoThePartyThenThePc() {
        TestHost.run("join Hana", "tick 100");
        for (int i = 0; i < 5; i++) TestHost.run("pokemon Hana rattata");
        // The eggs are put straight into slots 8 and 9 instead of being collected from the menu.
        player("Hana").method_31548().method_5447(8, readyEgg("machop"));
        player("Hana").method_31548().method_5447(9, readyEgg("eevee"));
        assertEquals(List.of("[Hana] Your Egg hatched into Machop!"), TestHost.run("use Hana 8"));
        // Machop lands at party index 5, after the five Rattata, and hatches at level 1.
        assertEquals("Machop 1", party("Hana").get(5));
        // The used egg is removed from its slot.
        assertTrue(player("Hana").method_31548().method_5438(8).method_7960());
        // the party is full now: the next one goes to the PC, hatched by the daycare tick
        assertEquals(List.of("[Hana] Your Egg hatched into Eevee!"), pass("Hana"));
        // With the party full, the Eevee goes to the first PC position.
        assertEquals("Eevee", Cobblemon.INSTANCE.getStorage().getPC(player("Hana")).get(0).getSpecies().getName());
    }

    @Test
    void eggNeedsASharedGroupAndOppositeGendersOrADitto() {
        TestHost.run("join Ivy", "pokemon Ivy eevee 5 male", "pokemon Ivy eevee 5 male", "pokemon Ivy ditto", "pokemon Ivy machamp 40",
                "pokemon Ivy zapdos", "Ivy /daycare", "Ivy slot 0", "Ivy slot 1");
        String wontBreed = "[menu] 13: minecraft:turtle_egg x1 \"These two won't breed\" | They need a shared Egg Group and | opposite genders (or a Ditto).";
        // Two male Eevees share an Egg Group but not opposite genders, so the cell refuses.
        assertEquals(wontBreed, eggCell("Ivy"));
        TestHost.run("Ivy slot 11", "Ivy slot 11", "Ivy slot 2", "Ivy slot 4");
        // After the Eevees are taken back, the new pair still doesn't qualify, so the cell text is
        // unchanged.
        assertEquals(wontBreed, eggCell("Ivy"));
        TestHost.run("Ivy slot 15", "Ivy slot 3");
        // Swapping one Pokémon out gives a pair the daycare accepts; only the start of the cell
        // text is matched.
        assertTrue(eggCell("Ivy").startsWith("[menu] 13: minecraft:turtle_egg x1 \"They like each other!\""));
    }

    @Test
    void cobblemonEggCollectionIsBlockedWhenConfigured() {
        TestHost.run("join Otto");
        // daycareBlockOtherBreeding starts true, so Cobblemon's own egg-collection event is
        // cancelled.
        assertEquals(List.of("[event] egg collection cancelled"), TestHost.run("collectegg Otto"));
        CobblemonEconomy.config().daycareBlockOtherBreeding = false;
        assertEquals(List.of("[event] egg collection goes ahead"), TestHost.run("collectegg Otto"));
        // Set back so later tests see the blocking default.
        CobblemonEconomy.config().daycareBlockOtherBreeding = true;
    }
}
