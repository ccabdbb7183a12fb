/*
 * Defines a melee item bound to one faction: each hit applies that faction's effect to the target,
 * each inventory tick checks whether the holder belongs to the faction, and the tooltip adds the
 * faction name and a lore line. The inventory check reads membership from the shared
 * FactionManager and skips players for whom FactionBypass is active. An off-faction holder has the
 * hand stack emptied, and a copy is moved by stowAwayFromHands to the first free slot other than
 * the selected one, or dropped when no slot is free.
 */
package com.dravorix.cobblemoneconomy.faction.weapon;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.faction.Faction;
import com.dravorix.cobblemoneconomy.faction.FactionBypass;
import com.dravorix.cobblemoneconomy.faction.FactionManager;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_1832;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * A faction-exclusive melee weapon with an on-hit effect per faction. The
 * three weapons live in {@link FactionWeapons}.
 */
public class FactionWeaponItem extends class_1829 {

    /**
     * Fixed at construction; it picks the on-hit branch, sets the faction required by the wield
     * check and supplies the tooltip's first line.
     */
    private final Faction faction;
    /** Short lore line shown in the tooltip. */
    private final String label;

    private static final float BURN_SECONDS = 4.0F;
    /**
     * GLACIER and TEMPEST both apply effect field_5909 and differ only in duration and amplifier:
     * 60 ticks at 1 versus 30 ticks at 3.
     */
    private static final int CHILL_TICKS = 60;
    private static final int CHILL_AMPLIFIER = 1;
    private static final int FROST_VISUAL_TICKS = 100;
    private static final int STAGGER_TICKS = 30;
    private static final int STAGGER_AMPLIFIER = 3;

    public FactionWeaponItem(Faction faction, String label, class_1832 material,
                             class_1792.class_1793 settings) {
        super(material, settings);
        this.faction = faction;
        this.label = label;
    }

    public Faction faction() {
        return faction;
    }

    @Override
    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        boolean result = super.method_7873(stack, target, attacker);
        // Effects run only when the target's world reports method_8608 false; otherwise the
        // parent's result is returned unchanged.
        if (target.method_37908().method_8608()) {
            return result;
        }
        switch (faction) {
            case INFERNO -> target.method_5639(BURN_SECONDS);
            case GLACIER -> {
                // Chill (Slowness) plus a short burst of freeze.
                target.method_6092(new class_1293(class_1294.field_5909, CHILL_TICKS, CHILL_AMPLIFIER));
                // Math.max never shortens a longer value already on the target: a target at 140
                // keeps 140, while one at 20 is raised to 100.
                target.method_32317(Math.max(target.method_32312(), FROST_VISUAL_TICKS));
            }
            case TEMPEST -> target.method_6092(new class_1293(class_1294.field_5909, STAGGER_TICKS, STAGGER_AMPLIFIER));
            default -> { }
        }
        return result;
    }

    /**
     * A faction weapon may only be wielded by its own faction. A non-member
     * holding it has it moved to another inventory slot, or dropped if there
     * is no room.
     */
    @Override
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot,
                            boolean selected) {
        super.method_7888(stack, world, entity, slot, selected);
        if (world.method_8608() || !(entity instanceof class_3222 player)) {
            return;
        }
        // The comparison is by reference, so only the exact stack instance in either hand counts;
        // the same item elsewhere in the inventory is left alone.
        boolean held = player.method_6047() == stack || player.method_6079() == stack;
        if (!held) return;
        if (FactionBypass.active(player)) return;
        FactionManager factions = CobblemonEconomy.factions();
        // With no FactionManager available the check is skipped, and anyone may hold the weapon.
        if (factions == null) return;
        if (factions.of(player) == faction) return;
        // Off-faction player holding it — strip it back into inventory.
        class_1799 copy = stack.method_7972();
        stack.method_7939(0);
        if (!stowAwayFromHands(player, copy)) {
            player.method_7329(copy, false, false);
        }
        player.method_7353(class_2561.method_43470(
                "Only " + faction.fullName() + " may wield that.").method_27692(class_124.field_1061), true);
    }

    /** Put a returned stack into a non-hand inventory slot; false if full. */
    private static boolean stowAwayFromHands(class_3222 player, class_1799 copy) {
        class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.field_7547.size(); i++) {
            // Skips the selected slot, which still holds the just-emptied stack; without this the
            // copy would land straight back in the main hand.
            if (i == inv.field_7545) continue;
            if (inv.field_7547.get(i).method_7960()) {
                inv.field_7547.set(i, copy);
                return true;
            }
        }
        return false;
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip,
                            class_1836 type) {
        super.method_7851(stack, context, tooltip, type);
        tooltip.add(class_2561.method_43470(faction.fullName()).method_27692(faction.colour()));
        tooltip.add(class_2561.method_43470(label).method_27692(class_124.field_1063));
    }
}
