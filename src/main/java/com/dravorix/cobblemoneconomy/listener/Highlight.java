package com.dravorix.cobblemoneconomy.listener;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Thin broadcast helpers for big moments. Centralises the title/subtitle packets
 * and the {@code &} colour support so every big moment renders the same way.
 *
 * <p>A missing server or an unparseable sound id degrades gracefully rather
 * than throwing.</p>
 */
public final class Highlight {

    private Highlight() {}

    /** Sends a plain line to every player's chat. */
    public static void chat(MinecraftServer server, String line) {
        // Null or blank lines send nothing, so an empty config value turns that chat line off.
        if (server == null || line == null || line.isBlank()) return;
        server.method_3760().method_43514(class_2561.method_43470(colour(line)), false);
    }

    /**
     * Big on-screen title/subtitle + an optional sound for every player.
     * Timings are the classic fade-in / stay / fade-out ticks.
     */
    public static void big(MinecraftServer server, String title, String subtitle, String chatLine, class_3414 sound) {
        if (server == null) return;
        if (chatLine != null && !chatLine.isBlank()) chat(server, chatLine);
        // A null title or subtitle becomes empty text. An empty subtitle is not sent, but the
        // title is sent even when empty.
        class_2561 t = class_2561.method_43470(colour(title == null ? "" : title));
        class_2561 s = class_2561.method_43470(colour(subtitle == null ? "" : subtitle));
        for (class_3222 player : server.method_3760().method_14571()) {
            // Timings, then the subtitle, then the title that displays them.
            player.field_13987.method_14364(new class_5905(10, 70, 20));
            if (!s.getString().isEmpty())
                player.field_13987.method_14364(new class_5903(s));
            player.field_13987.method_14364(new class_5904(t));
            // When a sound is given, it is played once per player at volume and pitch 1.0.
            if (sound != null)
                player.method_17356(sound, class_3419.field_15250, 1.0f, 1.0f);
        }
    }

    /** Resolves a configured sound id to a sound event, with a fixed fallback. */
    public static class_3414 sound(String id) {
        // Null, blank, unparseable and unregistered ids all fall back to the same default, so this
        // never returns null.
        if (id == null || id.isBlank()) return class_3417.field_14709;
        class_2960 parsed = class_2960.method_12829(id);
        if (parsed == null) return class_3417.field_14709;
        class_3414 found = class_7923.field_41172.method_10223(parsed);
        return found != null ? found : class_3417.field_14709;
    }

    /** Colour a config line ('&' shorthand) into a flat string. */
    private static String colour(String s) {
        // Every '&' becomes '§', including ampersands meant literally.
        return s == null ? "" : s.replace('&', '§');
    }

    /** Substitutes the common placeholders the highlight templates use. */
    public static String fill(String template, String player, String extra) {
        if (template == null) return "";
        // {pokemon} and {value} both take extra, so a template may use either name. Any other
        // placeholder stays as written.
        String out = template
            .replace("{player}", player == null ? "" : player)
            .replace("{pokemon}", extra == null ? "" : extra)
            .replace("{value}", extra == null ? "" : extra);
        return out;
    }

    /** Accessor for callers that don't hold a server reference. */
    public static MinecraftServer server() {
        return CobblemonEconomy.server();
    }
}
