package com.dravorix.cobblemoneconomy.listener;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.config.EconomyConfig;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

/**
 * Broadcasts the configured announcement lines to chat on a fixed interval, cycling through them in
 * order. A line can carry a clickable action after a {@code |}: a line starting with {@code /} is a
 * RUN_COMMAND, one starting with {@code http} opens a URL.
 */
public final class AnnouncementListener {

    private AnnouncementListener() {}

    private static int tick;
    private static int index;

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(AnnouncementListener::onTick);
    }

    private static void onTick(MinecraftServer server) {
        EconomyConfig config = CobblemonEconomy.config();
        if (config == null || !config.announcementsEnabled) return;
        List<String> lines = config.announcements;
        if (lines == null || lines.isEmpty()) return;

        // The interval is in ticks, and a zero or negative setting counts as 1 minute. For
        // example, 5 minutes = 5 * 60 * 20 = 6000 ticks.
        int period = Math.max(1, config.announcementIntervalMinutes) * 60 * 20;
        // The counter only advances while announcements are enabled and non-empty, so time spent
        // disabled doesn't count.
        if (++tick < period) return;
        tick = 0;
        if (server.method_3788() == 0) return; // no one to see it — keep the cycle position

        // The modulo keeps the index in range if the list shrank since the last broadcast.
        String raw = lines.get(index % lines.size());
        index = (index + 1) % lines.size();
        server.method_3760().method_43514(build(raw, server), false);
    }

    private static class_5250 build(String raw, MinecraftServer server) {
        String text = raw == null ? "" : raw;
        String target = null;
        // The last '|' is used, so the text may contain earlier bars. A bar at position 0 is left
        // as plain text.
        int bar = text.lastIndexOf('|');
        if (bar > 0) {
            String tail = text.substring(bar + 1).trim();
            // A tail that is neither a command nor a link stays in the text, bar included.
            if (tail.startsWith("/") || tail.startsWith("http")) {
                target = tail;
                text = text.substring(0, bar);
            }
        }
        // Placeholders and colour codes apply only to the text part, never to the click target.
        text = text.replace("{online}", Integer.toString(server.method_3788())).replace('&', '§');

        class_5250 out = class_2561.method_43470(text);
        if (target != null) {
            final boolean url = target.startsWith("http");
            final String value = target;
            out = out.method_27694(s -> s
                    .method_10958(new class_2558(
                            url ? class_2558.class_2559.field_11749 : class_2558.class_2559.field_11750, value))
                    .method_10949(new class_2568(class_2568.class_5247.field_24342,
                            class_2561.method_43470(url ? "Click to open " + value : "Click to run " + value))));
        }
        return out;
    }
}
