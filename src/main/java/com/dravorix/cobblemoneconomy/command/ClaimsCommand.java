/*
 * Shows a player where their land-claim allowance comes from and lets ops reset a player's bonus
 * chunks. show() reads each source's tile count from the economy store alongside the configured
 * base, then the total and effective maximum that ClaimTileManager computes, and the chunks
 * claimed right now. reset() leaves the work to ClaimTileManager and only reports the resulting
 * maximum to the admin.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.economy.ClaimTileManager;
import com.mojang.brigadier.CommandDispatcher;

import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** {@code /claims}: where a player's land-claim allowance comes from; op {@code /claims reset <player>}. */
public final class ClaimsCommand {

    private ClaimsCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("claims")
            .executes(ctx -> show(ctx.getSource()))
            .then(class_2170.method_9247("reset")
                .requires(src -> src.method_9259(2))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .executes(ctx -> reset(ctx.getSource(), class_2186.method_9315(ctx, "player"))))));
    }

    /**
     * Read-only: prints one label/value line per allowance source and changes nothing.
     */
    private static int show(class_2168 source) {
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("Only players can use /claims."));
            return 0;
        }
        UUID uuid = player.method_5667();
        var economy = CobblemonEconomy.economy();
        // The claimed count is read once, before any line is sent, and used only in the final
        // line.
        int claimed = ClaimTileManager.claimedChunks(player.method_5682(), uuid);
        player.method_7353(class_2561.method_43470("Your land claims").method_27695(class_124.field_1065, class_124.field_1067), false);
        line(player, "Base", String.valueOf(CobblemonEconomy.config().claimBaseChunks));
        line(player, "Purchased", String.valueOf(economy.getClaimTiles(uuid, ClaimTileManager.SOURCE_PURCHASED)));
        // Playtime is the only source shown against a cap, e.g. "3/10" with the configured maximum
        // after the slash.
        line(player, "Playtime", economy.getClaimTiles(uuid, ClaimTileManager.SOURCE_PLAYTIME)
            + "/" + CobblemonEconomy.config().claimTilePlaytimeMaxTiles);
        line(player, "Milestones", String.valueOf(economy.getClaimTiles(uuid, ClaimTileManager.SOURCE_MILESTONE)));
        line(player, "Rank", String.valueOf(economy.getClaimTiles(uuid, ClaimTileManager.SOURCE_RANK)));
        // Bonus total and Maximum come from ClaimTileManager, not from summing the lines above, so
        // they follow whatever rules it applies.
        line(player, "Bonus total", String.valueOf(ClaimTileManager.total(uuid)));
        line(player, "Maximum", String.valueOf(ClaimTileManager.effectiveMax(uuid)));
        // -1 means the claim count could not be read.
        line(player, "Claimed now", claimed < 0 ? "unknown" : String.valueOf(claimed));
        return 1;
    }

    /**
     * The label and value are styled separately but joined into one chat message.
     */
    private static void line(class_3222 player, String label, String value) {
        player.method_7353(class_2561.method_43470(" " + label + ": ").method_27692(class_124.field_1080)
            .method_10852(class_2561.method_43470(value).method_27692(class_124.field_1068)), false);
    }

    /**
     * The maximum in the confirmation is read after reset runs, so it shows the allowance the
     * target is left with.
     */
    private static int reset(class_2168 source, class_3222 target) {
        // reset tells the target itself; the admin gets the confirmation.
        ClaimTileManager.reset(target);
        source.method_9226(() -> class_2561.method_43470("Reset " + target.method_5477().getString()
            + "'s bonus claim chunks. They can claim " + ClaimTileManager.effectiveMax(target.method_5667())
            + " chunks."), true);
        return 1;
    }
}
