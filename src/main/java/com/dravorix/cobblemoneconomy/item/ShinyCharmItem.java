/*
 * Defines the shiny charm, which on a server-side right-click starts a server-wide shiny boost
 * through ShinyBoostManager using the configured multiplier and duration. The tooltip reads the
 * same two config values to describe the boost.
 */
package com.dravorix.cobblemoneconomy.item;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.economy.ShinyBoostManager;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * A server-wide consumable boost. Right-clicking it activates a global
 * shiny-odds multiplier for a configured duration. Each use outside
 * creative mode consumes one charm from the player's stack.
 */
public class ShinyCharmItem extends class_1792 {

    public ShinyCharmItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (world.field_9236 || !(user instanceof class_3222 player)) {
            return class_1271.method_29237(stack, world.field_9236);
        }
        MinecraftServer server = player.method_5682();

        double mult = CobblemonEconomy.config().shinyCharmMultiplier;
        int mins = CobblemonEconomy.config().shinyCharmDurationMinutes;

        // A multiplier of 1.0 or less, a duration of 0 or less, or no server counts as disabled;
        // the player is told and the charm is kept.
        if (server == null || mult <= 1.0 || mins <= 0) {
            player.method_7353(class_2561.method_43470("Shiny Charms are disabled right now.")
                    .method_27692(class_124.field_1061), true);
            return class_1271.method_22431(stack);
        }

        // The activating player's profile name is passed along with the boost settings.
        ShinyBoostManager.activate(server, mult, mins, true, player.method_7334().getName());

        // Creative-mode players keep the charm; everyone else spends one from the held stack.
        if (!player.method_31549().field_7477) stack.method_7934(1);

        return class_1271.method_29237(stack, false);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context,
                            List<class_2561> tooltip, class_1836 type) {
        // When config is null the tooltip shows 2.0 and 30 minutes; these are display values only
        // and never reach activate.
        double mult = CobblemonEconomy.config() != null ? CobblemonEconomy.config().shinyCharmMultiplier : 2.0;
        int mins = CobblemonEconomy.config() != null ? CobblemonEconomy.config().shinyCharmDurationMinutes : 30;
        tooltip.add(class_2561.method_43470("Right-click to start a server-wide")
                .method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43470(ShinyBoostManager.format(mult) + "x Shiny Boost for " + mins + " minutes.")
                .method_27692(class_124.field_1075));
        tooltip.add(class_2561.method_43470("Shared by the whole server!")
                .method_27692(class_124.field_1063));
    }
}
