/*
 * Tests faction gear through the host's text commands. give, hold, use, swap and hit act on a
 * player, tick runs the gear checks, and look prints the player's slots and status so assertions
 * can match substrings of it. Armour goes on with use. A tick then removes gear from anyone who is
 * not in its faction, unless that player has turned on bypass.
 */
package com.dravorix.cobblemoneconomy.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravorix.cobblemoneconomy.TestHost;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Faction armour and weapons are registered, kept off non-members, and each weapon's hit lands its effect. */
class FactionGearTest {

    /**
     * Returns only the first printed line. That line holds the slot list and, at its end, the
     * fire, frozen and effect values.
     */
    private static String look(String name) {
        return TestHost.run("look " + name).get(0);
    }

    @Test
    void everyPieceIsRegistered() {
        TestHost.run("join Pia");
        for (String f : new String[] {"glacier", "inferno", "tempest"}) {
            for (String type : new String[] {"helmet", "chestplate", "leggings", "boots"}) {
                // Each give must print nothing. This covers the plain and the premium piece for
                // every slot of all three factions: 3 x 4 x 2 = 24 items.
                assertEquals(List.of(), TestHost.run("give Pia conquestadditions:" + f + "_" + type,
                        "give Pia conquestadditions:premium_" + f + "_" + type));
            }
        }
        // Each faction has one weapon: an axe, a sword and a hammer.
        assertEquals(List.of(), TestHost.run("give Pia conquestadditions:glacier_axe", "give Pia conquestadditions:inferno_sword",
                "give Pia conquestadditions:tempest_hammer"));
    }

    @Test
    void onlyMembersAndBypassingAdminsWearAndWield() {
        // Sam becomes a Glacier member. Ted joins as op so he can turn on /faction bypass later.
        TestHost.run("join Rex", "join Sam", "join Ted op", "console /faction quest complete Sam initiation_glacier",
                "Sam /faction join glacier");
        // Sam's issued set lies in slots 8-11: a member wears it.
        TestHost.run("hold Sam 8", "use Sam", "hold Sam 9", "use Sam");
        // A member wearing his own faction's pieces gets no warning on tick.
        assertEquals(List.of(), TestHost.run("tick"));
        // Slots 38 and 39 are where the worn chestplate and helmet appear.
        assertTrue(look("Sam").contains(" 38=conquestadditions:glacier_chestplate 39=conquestadditions:glacier_helmet;"));

        // Rex has no faction. The given helmet lands in slot 8, and use puts it on.
        TestHost.run("give Rex conquestadditions:glacier_helmet", "hold Rex 8", "use Rex");
        assertTrue(look("Rex").contains(" 39=conquestadditions:glacier_helmet;"));
        // The tick that follows warns on the action bar and takes the helmet off again.
        assertEquals(List.of("[Rex actionbar] Only Team Glacier may wear that."), TestHost.run("tick"));
        // The helmet is back in slot 8.
        assertTrue(look("Rex").contains(" x5 8=conquestadditions:glacier_helmet;"));

        TestHost.run("give Rex conquestadditions:inferno_sword", "hold Rex 9");
        // Just holding another faction's weapon is enough for the tick to refuse it.
        assertEquals(List.of("[Rex actionbar] Only Team Inferno may wield that."), TestHost.run("tick"));
        // After the refusal, the look line lists the helmet in slot 9 and the sword in slot 10, so
        // the sword is no longer in the held slot.
        assertTrue(look("Rex").contains(" 9=conquestadditions:glacier_helmet 10=conquestadditions:inferno_sword;"));
        // swap moves the held sword to slot 40, the offhand, which checks that this slot is
        // policed too.
        TestHost.run("hold Rex 10", "swap Rex");
        assertTrue(look("Rex").contains(" 40=conquestadditions:inferno_sword;"));
        assertEquals(List.of("[Rex actionbar] Only Team Inferno may wield that."), TestHost.run("tick"));
        // The tick moves the sword from slot 40 back to slot 10.
        assertTrue(look("Rex").contains(" 10=conquestadditions:inferno_sword;"));

        // With bypass on, an op may wear Inferno armour and hold the Tempest hammer.
        TestHost.run("Ted /faction bypass", "give Ted conquestadditions:inferno_helmet", "give Ted conquestadditions:tempest_hammer",
                "hold Ted 8", "use Ted", "hold Ted 9");
        // No warning is printed: the hammer stays in hand in slot 8 and the helmet stays worn in
        // 39.
        assertEquals(List.of(), TestHost.run("tick"));
        assertTrue(look("Ted").contains(" 8=conquestadditions:tempest_hammer 39=conquestadditions:inferno_helmet;"));
    }

    @Test
    void eachWeaponLandsItsEffect() {
        // Uma is op with bypass, so she may hit with every faction's weapon. Slots 8, 9 and 10
        // hold the axe, sword and hammer in the order given.
        TestHost.run("join Uma op", "join Val", "Uma /faction bypass", "give Uma conquestadditions:glacier_axe",
                "give Uma conquestadditions:inferno_sword", "give Uma conquestadditions:tempest_hammer", "hold Uma 8");
        TestHost.run("hit Uma Val");
        // The axe leaves Val frozen 100 and with slowness 2 for 60, but no fire.
        assertTrue(look("Val").endsWith("; fire 0, frozen 100; minecraft:slowness 2 60"));
        TestHost.run("hold Uma 9", "hit Uma Val");
        // The sword adds fire 80 while the axe's frozen value and slowness remain.
        assertTrue(look("Val").endsWith("; fire 80, frozen 100; minecraft:slowness 2 60"));
        TestHost.run("hold Uma 10", "hit Uma Val");
        // The hammer's slowness 4 for 30 takes the place of the axe's slowness entry in the look
        // line.
        assertTrue(look("Val").endsWith("; fire 80, frozen 100; minecraft:slowness 4 30"));
    }
}
