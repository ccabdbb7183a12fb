package com.dravorix.cobblemoneconomy.item;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.mail.MailManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Hands items to a player: into the inventory first, then whatever did not fit into the
 * mailbox ({@link MailManager}), and only as a last resort dropped at the player's feet.
 */
public final class ItemDelivery {

    /** Mail expires so the store cannot grow forever; a month is generous enough to collect. */
    private static final long MAIL_TTL_MS = 30L * 24 * 3600 * 1000;

    private ItemDelivery() {
    }

    /** Where an item ended up - the caller usually wants to tell the player. */
    public enum Result {
        /** Nothing to give (null / empty stack). */
        NOTHING,
        /** Went into the player's inventory. */
        INVENTORY,
        /** Inventory was full; sent to the mailbox to be collected. */
        MAILBOX,
        /** Neither worked; dropped at the player's feet as the very last resort. */
        DROPPED
    }

    /**
     * Give a single stack to a player, never losing it.
     *
     * @param label a short human label for the mail - e.g. "Daily Quest", "Shop Purchase".
     *              Falls back to "Delivery" when null or blank.
     */
    public static Result give(class_3222 player, class_1799 stack, String label) {
        // A single stack goes through giveAll, so mailing and dropping follow one path.
        if (player == null || stack == null || stack.method_7960()) return Result.NOTHING;
        return giveAll(player, List.of(stack), label);
    }

    /**
     * Give several stacks; whatever does not fit in the inventory is mailed together.
     */
    public static Result giveAll(class_3222 player, List<class_1799> stacks, String label) {
        // Nothing is given and no message is sent when the player or the list is missing.
        if (player == null || stacks == null || stacks.isEmpty()) return Result.NOTHING;

        List<class_1799> leftover = new ArrayList<>();
        for (class_1799 incoming : stacks) {
            // Null and empty entries are skipped; a list holding only those still reports
            // INVENTORY.
            if (incoming == null || incoming.method_7960()) continue;
            class_1799 copy = incoming.method_7972();
            // Inserting shrinks this stack down to whatever did not fit, which is exactly
            // the leftover we want to mail. We work on a copy so the caller's stack - which
            // we do not own - is never touched.
            if (!player.method_31548().method_7394(copy) && !copy.method_7960()) {
                leftover.add(copy);
            }
        }

        if (leftover.isEmpty()) {
            return Result.INVENTORY;
        }

        MinecraftServer server = player.method_5682();
        MailManager mail = CobblemonEconomy.mail();
        // Mailing needs both a running server and the MailManager; if either is null, the
        // leftovers are dropped instead.
        if (server != null && mail != null) {
            // All leftovers travel as one mail addressed by the player's UUID string. It expires
            // 30 × 24 × 3600 × 1000 = 2,592,000,000 ms from now, which is past the int range and
            // why MAIL_TTL_MS is a long.
            long id = mail.send(server, player.method_5667().toString(),
                    label == null || label.isBlank() ? "Delivery" : label,
                    leftover, "Conquest", System.currentTimeMillis() + MAIL_TTL_MS);
            // A negative id means the send failed, so control falls through to dropping.
            if (id >= 0) {
                player.method_7353(class_2561.method_43470("Your inventory was full — sent to your mailbox. /mail")
                        .method_27692(class_124.field_1054), false);
                return Result.MAILBOX;
            }
        }

        // Last resort: mail is unavailable or sending failed.
        for (class_1799 stack : leftover) {
            player.method_7328(stack, false);
        }
        player.method_7353(class_2561.method_43470("Your inventory was full — dropped at your feet.")
                .method_27692(class_124.field_1054), false);
        return Result.DROPPED;
    }
}
