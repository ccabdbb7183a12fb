/*
 * Reads and edits the spawn protection fields on the object returned by CobblemonEconomy.config(),
 * calling CobblemonEconomy.saveConfig() straight after each change. One requires check on the root
 * literal guards every subcommand. setHere stores the player's dimension key and block X/Z, toggle
 * sets only the enabled flag, and status prints the stored zone and, for a player caller, tests
 * that player's position with the same per-axis rule. A radius of 0 or less means the whole
 * dimension.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

/**
 * /spawnprotect — configure the spawn build-protection zone in-game (op).
 *
 * <ul>
 *   <li>{@code /spawnprotect [status]} — show config + bypass eligibility.</li>
 *   <li>{@code /spawnprotect on|off} — flip protection on/off.</li>
 *   <li>{@code /spawnprotect here [radius]} — set center to where you stand
 *       (and optionally the radius). Turns protection on.</li>
 *   <li>{@code /spawnprotect radius <n>} — radius only (0 = whole dimension).</li>
 * </ul>
 */
public class SpawnProtectCommand {
    public static void register(CommandDispatcher<net.minecraft.class_2168> dispatcher) {
        dispatcher.register(net.minecraft.class_2170.method_9247("spawnprotect")
                .requires(src -> src.method_9259(2))
                .executes(ctx -> status(ctx.getSource()))
                .then(net.minecraft.class_2170.method_9247("status")
                        .executes(ctx -> status(ctx.getSource())))
                .then(net.minecraft.class_2170.method_9247("here")
                        .executes(ctx -> setHere(ctx.getSource(), -1))
                        .then(net.minecraft.class_2170.method_9244("radius", IntegerArgumentType.integer(0, 100000))
                                .executes(ctx -> setHere(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "radius")))))
                .then(net.minecraft.class_2170.method_9247("radius")
                        .then(net.minecraft.class_2170.method_9244("radius", IntegerArgumentType.integer(0, 100000))
                                .executes(ctx -> {
                                    var cfg = CobblemonEconomy.config();
                                    // The radius subcommand alone can store 0, which the reply and
                                    // status treat as whole-dimension coverage.
                                    cfg.spawnProtectionRadius = IntegerArgumentType.getInteger(ctx, "radius");
                                    CobblemonEconomy.saveConfig();
                                    ctx.getSource().method_9226(
                                            () -> net.minecraft.class_2561.method_43470(
                                                    "Spawn protection radius set to " + cfg.spawnProtectionRadius
                                                            + (cfg.spawnProtectionRadius <= 0
                                                            ? " (whole dimension)." : " blocks.")), true);
                                    return 1;
                                })))
                .then(net.minecraft.class_2170.method_9247("on")
                        .executes(ctx -> toggle(ctx.getSource(), true)))
                .then(net.minecraft.class_2170.method_9247("off")
                        .executes(ctx -> toggle(ctx.getSource(), false))));
    }

    /**
     * A radius of -1 means no argument was given, so the stored radius is kept. The argument range
     * 0–100000 guarantees a supplied value is never negative.
     */
    private static int setHere(net.minecraft.class_2168 source, int radius) {
        net.minecraft.class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(net.minecraft.class_2561.method_43470(
                    "Run this in-game, standing at the center of your spawn area."));
            return 0;
        }
        var cfg = CobblemonEconomy.config();
        // The dimension key is stored as its string form so status can compare it with equals
        // against the caller's own key.
        cfg.spawnProtectionDimension = player.method_51469().method_27983().method_29177().toString();
        // Only X and Z of the block position are stored, so the zone extends over every height.
        cfg.spawnProtectionCenterX = player.method_24515().method_10263();
        cfg.spawnProtectionCenterZ = player.method_24515().method_10260();
        if (radius >= 0) {
            cfg.spawnProtectionRadius = radius;
        }
        // This also applies when the stored radius was already 0 and no argument was given, so
        // here never leaves whole-dimension coverage in place; even here 0 ends up as 128.
        if (cfg.spawnProtectionRadius == 0) {
            cfg.spawnProtectionRadius = 128; // a zero radius would cover the whole dimension
        }
        // here always turns protection on, whatever the previous flag was.
        cfg.spawnProtectionEnabled = true;
        CobblemonEconomy.saveConfig();
        source.method_9226(() -> net.minecraft.class_2561.method_43470(
                "Spawn protection centered at " + cfg.spawnProtectionCenterX + ", "
                        + cfg.spawnProtectionCenterZ + " in " + cfg.spawnProtectionDimension
                        + " with radius " + cfg.spawnProtectionRadius
                        + " — active now (ops still bypass)."), true);
        return 1;
    }

    private static int toggle(net.minecraft.class_2168 source, boolean enabled) {
        // Only the flag changes; the stored center, radius and dimension stay as they were.
        CobblemonEconomy.config().spawnProtectionEnabled = enabled;
        CobblemonEconomy.saveConfig();
        source.method_9226(() -> net.minecraft.class_2561.method_43470(
                "Spawn protection " + (enabled ? "enabled." : "disabled.")), true);
        return 1;
    }

    /**
     * Always returns 1. The last two lines are sent only when method_44023 yields a player.
     */
    private static int status(net.minecraft.class_2168 source) {
        var cfg = CobblemonEconomy.config();
        source.method_9226(() -> net.minecraft.class_2561.method_43470(
                "Spawn protection: " + (cfg.spawnProtectionEnabled ? "ENABLED" : "DISABLED"))
                .method_27692(cfg.spawnProtectionEnabled
                        ? net.minecraft.class_124.field_1060 : net.minecraft.class_124.field_1061), false);
        source.method_9226(() -> net.minecraft.class_2561.method_43470(
                "  Zone: " + cfg.spawnProtectionDimension + " @ "
                        + cfg.spawnProtectionCenterX + ", " + cfg.spawnProtectionCenterZ
                        + (cfg.spawnProtectionRadius <= 0
                        ? " (whole dimension)" : " radius " + cfg.spawnProtectionRadius)), false);

        net.minecraft.class_3222 player = source.method_44023();
        if (player != null) {
            String hereDim = player.method_51469().method_27983().method_29177().toString();
            boolean dimMatch = hereDim.equals(cfg.spawnProtectionDimension);
            // The check is per axis, so the zone is a square of side 2r+1 around the center. With
            // center 0, 0 and radius 128, X 128, Z -128 is inside and X 129 is outside. A
            // dimension mismatch makes it outside even for radius 0.
            boolean inZone = dimMatch && (cfg.spawnProtectionRadius <= 0
                    || (Math.abs(player.method_24515().method_10263() - cfg.spawnProtectionCenterX)
                    <= cfg.spawnProtectionRadius
                    && Math.abs(player.method_24515().method_10260() - cfg.spawnProtectionCenterZ)
                    <= cfg.spawnProtectionRadius));
            source.method_9226(() -> net.minecraft.class_2561.method_43470(
                    "  You are in: " + hereDim + " @ "
                            + player.method_24515().method_10263() + ", "
                            + player.method_24515().method_10260()), false);
            // The op note depends only on player.method_5687(2) and changes the text, not inZone
            // or the colour.
            source.method_9226(() -> net.minecraft.class_2561.method_43470(
                    "  This spot is " + (inZone ? "INSIDE" : "OUTSIDE") + " the zone"
                            + (!dimMatch ? " (dimension doesn't match!)" : "")
                            + (player.method_5687(2) ? " — but YOU bypass it (op)." : "."))
                    .method_27692(inZone ? net.minecraft.class_124.field_1060
                            : net.minecraft.class_124.field_1061), false);
        }
        return 1;
    }
}
