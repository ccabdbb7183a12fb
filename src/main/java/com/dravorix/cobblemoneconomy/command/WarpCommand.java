/*
 * Registers the /warp command tree. The bare command opens the warp menu for the calling player.
 * Subcommands that pass a level-2 check on the source reload the warp config and add, list or
 * clear a warp's arrival spots. Each spot helper looks the warp up by id through
 * CobblemonEconomy.warp() and reports an unknown id as an error returning 0. addPoint and
 * clearPoints change the destination's point list in place, then call save() so the change is
 * stored.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.warp.WarpDestination;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** /warp - opens the warp menu. Ops can also reload the warp config and manage arrival spots. */
public class WarpCommand {

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("warp")
                .executes(ctx -> {
                    class_3222 player = ctx.getSource().method_44023();
                    // A source with no player, such as the console, cannot open a menu, so it gets
                    // an error and 0 marks the command as failed.
                    if (player == null) {
                        ctx.getSource().method_9213(class_2561.method_43470("Only players can use /warp."));
                        return 0;
                    }
                    CobblemonEconomy.warp().openWarp(player);
                    return 1;
                })
                .then(class_2170.method_9247("reload")
                        .requires(src -> src.method_9259(2))
                        .executes(ctx -> {
                            CobblemonEconomy.warp().reload();
                            ctx.getSource().method_9226(() -> class_2561.method_43470("Warp map config reloaded."), true);
                            return 1;
                        }))
                .then(class_2170.method_9247("addpoint")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9244("warp", StringArgumentType.word())
                                .executes(ctx -> addPoint(ctx.getSource(), StringArgumentType.getString(ctx, "warp")))))
                .then(class_2170.method_9247("points")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9244("warp", StringArgumentType.word())
                                .executes(ctx -> listPoints(ctx.getSource(), StringArgumentType.getString(ctx, "warp")))))
                .then(class_2170.method_9247("clearpoints")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9244("warp", StringArgumentType.word())
                                .executes(ctx -> clearPoints(ctx.getSource(), StringArgumentType.getString(ctx, "warp")))))
        );
    }

    private static int addPoint(class_2168 source, String warpId) {
        class_3222 player = source.method_44023();
        // A spot is taken from the caller's own position and dimension, so a source without a
        // player fails here with 0 and no message.
        if (player == null) return 0;
        WarpDestination dest = CobblemonEconomy.warp().byId(warpId);
        if (dest == null) {
            source.method_9213(class_2561.method_43470("No warp with id '" + warpId + "'."));
            return 0;
        }
        // The world's dimension id as text, in the form "minecraft:overworld", compared by string
        // equality with destDimension below.
        String here = player.method_37908().method_27983().method_29177().toString();
        // All arrival spots of a warp share one dimension; the first spot sets it,
        // later spots must be added from within that dimension.
        if (dest.destDimension != null && !dest.destDimension.isBlank()) {
            if (!dest.destDimension.equals(here)) {
                source.method_9213(class_2561.method_43470("That warp lands in " + dest.destDimension
                        + " but you are in " + here + ". Stand in the right world."));
                return 0;
            }
        } else {
            // A null or blank dimension is adopted from the first spot added, so that spot can
            // come from any world.
            dest.destDimension = here;
        }
        // Stores the exact position plus the two rotation values, so arrival keeps the facing the
        // operator stood with.
        WarpDestination.Point p = new WarpDestination.Point(player.method_23317(), player.method_23318(),
                player.method_23321(), player.method_36454(), player.method_36455());
        dest.destPoints.add(p);
        CobblemonEconomy.warp().save();
        // Read after the add, so n is the new spot's 1-based number: a warp with 2 spots reports
        // "Added arrival spot 3".
        int n = dest.destPoints.size();
        source.method_9226(() -> class_2561.method_43470(String.format(
                "Added arrival spot %d for '%s' at %.1f, %.1f, %.1f",
                n, warpId, p.x, p.y, p.z)), true);
        return 1;
    }

    private static int listPoints(class_2168 source, String warpId) {
        WarpDestination dest = CobblemonEconomy.warp().byId(warpId);
        if (dest == null) {
            source.method_9213(class_2561.method_43470("No warp with id '" + warpId + "'."));
            return 0;
        }
        // An empty list is not an error, so it returns 1 and explains the fallback instead of
        // printing an empty header.
        if (dest.destPoints.isEmpty()) {
            source.method_9226(() -> class_2561.method_43470("'" + warpId
                    + "' has no arrival spots — it uses its single destX/Y/Z, or its command."), false);
            return 1;
        }
        source.method_9226(() -> class_2561.method_43470("'" + warpId + "' lands in "
                + dest.destDimension + " at one of " + dest.destPoints.size() + " spots:"), false);
        for (int i = 0; i < dest.destPoints.size(); i++) {
            WarpDestination.Point p = dest.destPoints.get(i);
            // The lambda cannot capture the changing loop variable i, so the 1-based number is
            // copied into a fresh local on each pass.
            int n = i + 1;
            // %.0f rounds to whole blocks, so 12.6 shows as 13; addPoint's message keeps one
            // decimal.
            source.method_9226(() -> class_2561.method_43470(String.format("  %d. %.0f, %.0f, %.0f",
                    n, p.x, p.y, p.z)), false);
        }
        return 1;
    }

    private static int clearPoints(class_2168 source, String warpId) {
        WarpDestination dest = CobblemonEconomy.warp().byId(warpId);
        if (dest == null) {
            source.method_9213(class_2561.method_43470("No warp with id '" + warpId + "'."));
            return 0;
        }
        // Counted before clearing so the message can report how many were removed; a warp with
        // none still saves and returns 1.
        int had = dest.destPoints.size();
        // destDimension is left as it was, so later addPoint calls must still be made from that
        // same dimension.
        dest.destPoints.clear();
        CobblemonEconomy.warp().save();
        source.method_9226(() -> class_2561.method_43470("Cleared " + had + " arrival spot(s) from '"
                + warpId + "'. It will fall back to its single destX/Y/Z."), true);
        return 1;
    }
}
