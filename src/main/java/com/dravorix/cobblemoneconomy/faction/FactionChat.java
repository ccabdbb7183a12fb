package com.dravorix.cobblemoneconomy.faction;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Faction-only chat.
 *
 * <p>While a player has it toggled on, their chat message is cancelled before it is broadcast and
 * re-sent to online members of their faction only. Toggles are held in memory.</p>
 */
public final class FactionChat {

    private static final Set<UUID> toggled = ConcurrentHashMap.newKeySet();

    private FactionChat() {}

    /** Hooks the chat event and the quit, so toggles never outlive a player's session. */
    public static void register() {
        // A disconnect drops both the chat toggle and any faction bypass.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            toggled.remove(handler.method_32311().method_5667());
            FactionBypass.clear(handler.method_32311());
        });

        // Returning false cancels the message, so it is not broadcast to global chat.
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
            // A null sender is not guarded here, so the sender must be a real player.
            if (!toggled.contains(sender.method_5667())) return true;
            FactionManager mgr = CobblemonEconomy.factions();
            // With no manager, or faction chat switched off in config, the message goes to global
            // chat and the toggle is kept.
            if (mgr == null || !mgr.config().factionChatEnabled) return true;

            Faction faction = mgr.of(sender);
            if (faction == null) {
                // Lost their faction (or never had one) while toggled: quietly reset so global
                // chat returns to normal rather than a message being silently swallowed.
                toggled.remove(sender.method_5667());
                return true;
            }
            send(sender, faction, message.method_44862());
            // Cancels the global broadcast; the faction copy has already been sent.
            return false;
        });
    }

    public static boolean isToggled(class_3222 player) { return toggled.contains(player.method_5667()); }

    /** Flips the toggle and reports the new state. */
    public static boolean toggle(class_3222 player) {
        UUID id = player.method_5667();
        if (toggled.remove(id)) return false;
        toggled.add(id);
        return true;
    }

    /** Drops a player's toggle. */
    public static void clear(class_3222 player) { toggled.remove(player.method_5667()); }

    /** Sends one message to every online member of the faction, in the faction's colour. */
    public static void send(class_3222 sender, Faction faction, String body) {
        MinecraftServer server = sender.method_5682();
        // A blank body sends nothing at all.
        if (server == null || body == null || body.isBlank()) return;

        class_2561 line = class_2561.method_43470("[" + faction.displayName() + "] ")
                .method_27692(faction.colour())
                .method_10852(class_2561.method_43470(sender.method_5477().getString() + ": ")
                        .method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(body).method_27692(class_124.field_1080));

        FactionManager mgr = CobblemonEconomy.factions();
        int seen = 0;
        for (class_3222 p : server.method_3760().method_14571()) {
            // With no manager the filter is skipped and every online player receives the line.
            if (mgr != null && mgr.of(p) != faction) continue;
            p.method_7353(line, false);
            seen++;
        }
        // The sender is counted when they are online in the faction, so a count of 1 means only
        // they saw it.
        if (seen <= 1) {
            sender.method_7353(class_2561.method_43470("Nobody else from " + faction.fullName()
                    + " is online right now.").method_27692(class_124.field_1063), false);
        }
    }
}
