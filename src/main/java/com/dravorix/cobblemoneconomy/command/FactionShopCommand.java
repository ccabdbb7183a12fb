/*
 * Registers /factionshop and its /fshop alias, and both open the quartermaster shop for the
 * calling player once the player is found to be pledged to a faction. The open path gets the
 * faction manager, the faction shop and the economy from CobblemonEconomy's static accessors. It
 * prints a header with the faction name and the player's Crests balance, then hands off to
 * ShopManager.openShop. A reload subcommand, gated by the level-2 check on its source, refreshes
 * the catalogue through reloadFaction.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.economy.Currency;
import com.dravorix.cobblemoneconomy.faction.FactionManager;
import com.dravorix.cobblemoneconomy.shop.ShopManager;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** /factionshop (alias /fshop) — your pledged faction's quartermaster shop. */
public final class FactionShopCommand {
    /**
     * Private constructor, since the class only holds static registration code.
     */
    private FactionShopCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The node returned by register is kept so the alias can redirect into it, which means
        // /fshop reload reaches the same reload branch as /factionshop reload.
        var node = dispatcher.register(class_2170.method_9247("factionshop")
                .executes(ctx -> open(ctx.getSource()))
                .then(class_2170.method_9247("reload")
                        .requires(src -> src.method_9259(2))
                        .executes(ctx -> {
                            CobblemonEconomy.factionShop().reloadFaction();
                            ctx.getSource().method_9226(() -> class_2561.method_43470("Faction shop catalogue reloaded."), true);
                            return 1;
                        })));
        // The alias has its own executes because a redirect only forwards further arguments;
        // without it a bare /fshop would have nothing to run.
        dispatcher.register(class_2170.method_9247("fshop")
                .executes(ctx -> open(ctx.getSource()))
                .redirect(node));
    }

    private static int open(class_2168 source) {
        class_3222 player = source.method_44023();
        FactionManager mgr = CobblemonEconomy.factions();
        ShopManager shop = CobblemonEconomy.factionShop();
        // A non-player source, or a manager that is not yet available, ends the command with
        // result 0 and no message.
        if (player == null || mgr == null || shop == null) return 0;
        var faction = mgr.of(player);
        if (faction == null) {
            source.method_9226(() -> class_2561.method_43470("The quartermaster only serves the pledged.")
                    .method_27692(class_124.field_1061), false);
            source.method_9226(() -> class_2561.method_43470("Earn your place with a faction first — /faction")
                    .method_27692(class_124.field_1080), false);
            return 0;
        }
        // The balance is formatted with grouping separators for the default locale, so 12345
        // Crests shows as 12,345 in the header, which goes out before openShop is called.
        long crests = CobblemonEconomy.economy().getBalance(player.method_5667(), Currency.CRESTS);
        player.method_7353(class_2561.method_43470(faction.fullName() + " quartermaster")
                .method_27695(faction.colour(), class_124.field_1067)
                .method_10852(class_2561.method_43470("  " + String.format("%,d", crests) + " Crests")
                        .method_27692(class_124.field_1075)), false);
        shop.openShop(player);
        return 1;
    }
}
