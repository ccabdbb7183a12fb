/*
 * Repeats the cosmetic head draw from MixinsTest with the standin.without property set to
 * "accessories", and expects the worn Inferno helmet back even though a Glacier helmet fills the
 * cosmetic head slot.
 */
package com.dravorix.cobblemoneconomy.mixin;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.dravorix.cobblemoneconomy.TestHost;
import com.dravorix.cobblemoneconomy.faction.Faction;
import com.dravorix.cobblemoneconomy.faction.armour.FactionArmour;

import io.wispforest.accessories.api.AccessoriesCapability;

import net.minecraft.class_1304;
import net.minecraft.class_1738;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.Host;

/** On a client without the Accessories mod: the real piece is drawn, whatever a cosmetic slot would hold. */
class WithoutAccessoriesTest {

    @Test
    void realPieceIsDrawn() throws Exception {
        // Set before TestHost.run so it is in place when the host starts; it is never cleared, so
        // it remains set for the rest of the JVM.
        System.setProperty("standin.without", "accessories");
        TestHost.run("join Wes");
        class_3222 wes = Host.server.method_3760().method_14566("Wes");
        class_1799 helmet = new class_1799(FactionArmour.piece(Faction.INFERNO, class_1738.class_8051.field_41934));
        // The cosmetic slot is filled exactly as in MixinsTest, so the property alone accounts for
        // the different outcome.
        AccessoriesCapability.get(wes).getContainers().get("cosmetic_head").getAccessories()
                .method_5447(0, new class_1799(FactionArmour.piece(Faction.GLACIER, class_1738.class_8051.field_41934)));
        // assertSame requires the very helmet instance, not an equal copy.
        assertSame(helmet, MixinsTest.draw(wes, helmet, class_1304.field_6169));
    }
}
