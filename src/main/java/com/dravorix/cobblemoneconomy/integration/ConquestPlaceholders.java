/*
 * Registers Placeholder API entries under the conquestadditions namespace. Each is a PlayerText
 * function wrapped by reg, so it resolves only when the context has a player and the economy is
 * loaded. The functions read balances, the playtime statistic, the current dimension, the title
 * manager's tag and name colour and the AFK tag, plus a rank prefix when the luckperms mod is
 * loaded. formatPlaytime and realmName turn raw statistic ticks and dimension ids into short
 * display strings.
 */
package com.dravorix.cobblemoneconomy.integration;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.economy.Currency;
import com.dravorix.cobblemoneconomy.listener.AfkManager;

import eu.pb4.placeholders.api.PlaceholderResult;
import eu.pb4.placeholders.api.Placeholders;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

/**
 * Conquest-only text placeholders registered with the Placeholder API,
 * resolved server-side against the player.
 *
 * <p>Everything shown is Conquest's own state: economy balances, playtime,
 * current realm, the active title, the coloured name, the AFK tag, and the
 * LuckPerms group prefix when that mod is loaded.</p>
 */
public final class ConquestPlaceholders {

    private ConquestPlaceholders() { }

    public static void register() {
        // %,d groups thousands, so a balance of 1234567 shows as 1,234,567 in an English default
        // locale.
        reg("coins", p -> class_2561.method_43470(String.format("%,d", balance(p, Currency.POKECOINS))));
        reg("gems", p -> class_2561.method_43470(String.format("%,d", balance(p, Currency.POKEGEMS))));
        reg("playtime", p -> class_2561.method_43470(formatPlaytime(p)));
        reg("realm", p -> class_2561.method_43470(realmName(p)));
        reg("title", p -> CobblemonEconomy.titles() == null
                ? class_2561.method_43473() : CobblemonEconomy.titles().activeTagText(p.method_5667()));
        // The player's display name in their active title name colour. It
        // hovers "Message <name>" and click-suggests "/msg <name> ".
        reg("coloredname", p -> {
            class_5250 name = p.method_5476() != null
                    ? p.method_5476().method_27661() : class_2561.method_43470(p.method_7334().getName());
            class_5251 color = CobblemonEconomy.titles() == null
                    ? null : CobblemonEconomy.titles().activeNameColor(p.method_5667());
            String username = p.method_7334().getName();
            // Each style gets the title colour only when one is set. It also gets a click that
            // suggests "/msg <username> " and a hover reading "Message <username>"; both use the
            // username, not the display name.
            return name.method_27694(s -> {
                class_2583 st = color != null ? s.method_27703(color) : s;
                return st
                        .method_10958(new class_2558(class_2558.class_2559.field_11745, "/msg " + username + " "))
                        .method_10949(new class_2568(class_2568.class_5247.field_24342,
                                class_2561.method_43470("Message " + username)));
            });
        });

        // This placeholder is registered only when luckperms is loaded, so otherwise the rank
        // placeholder does not exist at all.
        if (FabricLoader.getInstance().isModLoaded("luckperms")) {
            reg("rank", p -> class_2561.method_43470(LuckPermsRank.prefix(p)));
        }
        // The player's AFK tag, as held by AfkManager.
        reg("afk", p -> class_2561.method_43470(AfkManager.tag(p.method_5667())));
    }

    private static void reg(String name, PlayerText fn) {
        Placeholders.register(class_2960.method_60655("conquestadditions", name), (ctx, arg) -> {
            // Both conditions gate every placeholder; balance relies on the economy check made
            // here and calls economy() without a null check of its own.
            if (ctx.hasPlayer() && CobblemonEconomy.economy() != null) {
                return PlaceholderResult.value(fn.apply(ctx.player()));
            }
            return PlaceholderResult.invalid("no player");
        });
    }

    private static long balance(class_3222 player, Currency currency) {
        return CobblemonEconomy.economy().getBalance(player.method_5667(), currency);
    }

    private static String formatPlaytime(class_3222 player) {
        int ticks = player.method_14248().method_15025(class_3468.field_15419.method_14956(class_3468.field_15417));
        // Converts ticks to whole seconds at 20 ticks each. For example, 90,000 ticks is 4,500 s,
        // giving "1h 15m", and 7,272,000 ticks gives "4d 5h 0m" because hours are always shown
        // once days are.
        long totalSeconds = ticks / 20L;
        long days = totalSeconds / 86_400;
        long hours = (totalSeconds % 86_400) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) sb.append(days).append("d ");
        if (days > 0 || hours > 0) sb.append(hours).append("h ");
        sb.append(minutes).append("m");
        return sb.toString();
    }

    private static String realmName(class_3222 player) {
        class_2960 dim = player.method_37908().method_27983().method_29177();
        String key = dim.toString();
        return switch (key) {
            case "minecraft:overworld" -> "Spawn";
            case "multiworld:resource" -> "Resource";
            case "multiworld:zapdos" -> "Zapdos";
            default -> {
                String path = dim.method_12832();
                // Other dimensions show their path with the first letter capitalised, so
                // multiworld:mining_zone becomes "Mining_zone"; an empty path falls back to the
                // full id.
                yield path.isEmpty() ? key : Character.toUpperCase(path.charAt(0)) + path.substring(1);
            }
        };
    }

    private interface PlayerText {
        class_2561 apply(class_3222 player);
    }
}
