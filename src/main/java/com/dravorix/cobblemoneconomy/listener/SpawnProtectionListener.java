/*
 * Guards a configured square of one dimension against building. Four Fabric player callbacks
 * (block break, block use, entity attack, entity use) each ask isProtectedFrom whether the target
 * position is covered. On a match they call deny to message the player and cancel the action.
 * Block use is refused only when the held item passes isPlacementItem, and entity actions only
 * when isDecoration matches, so every other interaction goes through. The config is read fresh on
 * every check, so changed settings take effect on the next action.
 */
package com.dravorix.cobblemoneconomy.listener;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.config.EconomyConfig;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1530;
import net.minecraft.class_1531;
import net.minecraft.class_1657;
import net.minecraft.class_1742;
import net.minecraft.class_1747;
import net.minecraft.class_1755;
import net.minecraft.class_1786;
import net.minecraft.class_1790;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1826;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;

/**
 * Spawn build protection: blocks breaking blocks, placing with placement items, and
 * hitting or using decoration entities (hanging decorations, armor stands) inside a
 * configured square around a configured center. Operators (permission level 2+)
 * bypass. Containers/doors are NOT blocked (spawn shops still work) — this is a
 * build guard only.
 */
public final class SpawnProtectionListener {

    private SpawnProtectionListener() {}

    /**
     * Call this once; each call adds another set of listeners, so checks and denial messages would
     * repeat.
     */
    public static void register() {
        // Break a block.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            // Returning false from the BEFORE hook stops the break, while true lets it go ahead.
            if (isProtectedFrom(world, pos, player)) { deny(player); return false; }
            return true;
        });

        // Place a block: only when holding a placeable item (so opening a door still works).
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            class_1799 inHand = player.method_5998(hand);
            // The item test runs first, so holding anything that is not a placement item leaves
            // doors, chests and shop blocks usable without any protection check.
            if (isPlacementItem(inHand.method_7909())
                    && isProtectedFrom(world, hit.method_17777(), player)) {
                deny(player);
                return class_1269.field_5814;
            }
            // Returned whenever nothing is denied, leaving the use to the game and any other
            // listeners.
            return class_1269.field_5811;
        });

        // Break decorations — left-click attack.
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            // The decoration's own block position is tested, so what counts is where the entity
            // stands, not where the player is.
            if (isDecoration(entity) && isProtectedFrom(world, entity.method_24515(), player)) {
                deny(player);
                return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });

        // Interact with decorations — right-click.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (isDecoration(entity) && isProtectedFrom(world, entity.method_24515(), player)) {
                deny(player);
                return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });
    }

    private static boolean isPlacementItem(class_1792 item) {
        return item instanceof class_1747
                || item instanceof class_1755
                || item instanceof class_1786
                || item instanceof class_1826
                || item instanceof class_1790
                || item instanceof class_1742;
    }

    private static boolean isDecoration(class_1297 entity) {
        return entity instanceof class_1530 || entity instanceof class_1531;
    }

    private static boolean isProtectedFrom(class_1937 world, class_2338 pos, class_1657 player) {
        EconomyConfig cfg = CobblemonEconomy.config();
        if (!cfg.spawnProtectionEnabled) return false;
        // The operator check runs before the dimension and area checks, so operators are never
        // blocked anywhere.
        if (player.method_5687(2)) return false; // ops bypass
        // The dimension is matched by the string form of the world's key id, so the config value
        // must equal it exactly.
        if (!world.method_27983().method_29177().toString().equals(cfg.spawnProtectionDimension)) return false;
        if (cfg.spawnProtectionRadius <= 0) return true; // protect the whole dimension
        // This is an inclusive square on X and Z only, and Y is ignored. With center X 0 and
        // radius 16, x = -16 is protected but x = 17 is not, so each side spans 33 blocks.
        return Math.abs(pos.method_10263() - cfg.spawnProtectionCenterX) <= cfg.spawnProtectionRadius
                && Math.abs(pos.method_10260() - cfg.spawnProtectionCenterZ) <= cfg.spawnProtectionRadius;
    }

    private static void deny(class_1657 player) {
        // The message is sent only when the world's field_9236 flag is false.
        if (!player.method_37908().field_9236) {
            player.method_7353(
                    class_2561.method_43470("Spawn is protected.").method_27692(class_124.field_1061), true);
        }
    }
}
