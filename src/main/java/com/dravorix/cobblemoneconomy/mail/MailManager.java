/*
 * Turns item lists into stored mail rows and shows them back as a mailbox chest. send stores each
 * non-empty stack twice: once in full in an Items list, and once as an "Nx name" line in a Preview
 * list. It saves the compound's text through the economy backend and returns the backend's id;
 * sendPreset first expands a preset into stacks. openMailbox purges expired rows, turns up to 54
 * rows into package icons and passes index-aligned id and broadcast lists to MailScreenHandler,
 * whose slot clicks call back into claim. reloadPresets replaces the presets object as a whole, so
 * a result taken earlier from presets() keeps the old data.
 */
package com.dravorix.cobblemoneconomy.mail;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.item.PackageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2522;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Delivers and presents mailbox items: items wrapped up as a package, stored until the
 * player opens {@code /mail} ({@link #openMailbox}) and claims them.
 */
public class MailManager {

    /**
     * Matches the six-row chest that MailScreenHandler opens; rows beyond this count are left out
     * of this opening.
     */
    private static final int MAX_DISPLAYED = 54;

    /**
     * Kept so reloadPresets can reread the same file.
     */
    private final File presetsFile;
    private MailPackages presets;

    public MailManager(File presetsFile) {
        this.presetsFile = presetsFile;
        // Loading here writes the default presets file when none exists yet.
        this.presets = MailPackages.load(presetsFile);
    }

    public MailPackages presets() {
        return presets;
    }

    public void reloadPresets() {
        this.presets = MailPackages.load(presetsFile);
    }

    /** Hooks login notices. */
    public static void register() {
        // The notice is queued with server.execute, so the count is read by a server task; if the
        // economy backend is not set up yet, nothing is shown.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.field_14140;
            server.execute(() -> {
                if (CobblemonEconomy.economy() == null) return;
                int count = CobblemonEconomy.economy().countMail(player.method_5667());
                // A count of 1 gives "1 package" and a count of 3 gives "3 packages".
                if (count > 0) {
                    player.method_7353(class_2561.method_43470("\u2709 You have " + count + " package"
                            + (count == 1 ? "" : "s") + " waiting! Use /mail to open your mailbox.")
                            .method_27692(class_124.field_1065), false);
                }
            });
        });
    }

    /** Sends an unwrapped package. Returns the mail id, or -1 on failure. */
    public long send(MinecraftServer server, String recipient, String label,
                     List<class_1799> contents, String sender, long expiresAt) {
        // A null or empty list is rejected before any registry lookup.
        if (contents == null || contents.isEmpty()) {
            return -1;
        }
        class_7225.class_7874 registries = server.method_30611();
        class_2499 items = new class_2499();
        class_2499 preview = new class_2499();
        for (class_1799 stack : contents) {
            // Null and empty stacks are skipped; if every stack is skipped, the empty-items check
            // below returns -1.
            if (stack == null || stack.method_7960()) continue;
            // the full stack is serialized, so custom names and enchantments survive
            items.add(stack.method_57358(registries));
            // The preview line is count, "x " and the display name, so a stack of 16 torches gives
            // "16x Torch".
            preview.add(class_2519.method_23256(stack.method_7947() + "x " + stack.method_7964().getString()));
        }
        if (items.isEmpty()) {
            return -1;
        }
        class_2487 root = new class_2487();
        root.method_10566("Items", items);
        root.method_10566("Preview", preview);
        // The compound is stored as text and parsed back by displayStack; the returned id is
        // whatever the backend reports.
        return CobblemonEconomy.economy().sendMail(recipient, label, root.toString(), sender, expiresAt);
    }

    /** Sends a named preset. Returns false if the preset is unknown, empty or could not be sent. */
    public boolean sendPreset(MinecraftServer server, String recipient, String presetId, String sender) {
        MailPackages.Preset preset = presets.get(presetId);
        if (preset == null) {
            return false;
        }
        List<class_1799> contents = presets.buildContents(presetId);
        if (contents == null || contents.isEmpty()) {
            return false;
        }
        // The product is computed in long, so 2 days gives now plus 172,800,000 ms; 0 or a
        // negative value stores 0, meaning no expiry.
        long expiresAt = preset.expiresDays > 0
                ? System.currentTimeMillis() + (long) preset.expiresDays * 86_400_000L : 0;
        // Only a negative id from send counts as failure.
        return send(server, recipient, preset.label, contents, sender, expiresAt) >= 0;
    }

    /** Opens the 54-slot mailbox GUI for the player. */
    public void openMailbox(class_3222 player) {
        // Expired rows are purged first, so they neither appear in nor can be claimed from this
        // listing.
        CobblemonEconomy.economy().deleteExpiredMail();
        List<MailEntry> entries = CobblemonEconomy.economy().listMail(player.method_5667());
        class_1277 inventory = new class_1277(MAX_DISPLAYED);
        List<Long> ids = new ArrayList<>();
        List<Boolean> broadcast = new ArrayList<>();
        int slot = 0;
        for (MailEntry entry : entries) {
            if (slot >= MAX_DISPLAYED) break;
            inventory.method_5447(slot, displayStack(entry));
            // ids and broadcast are filled in the same order as the slots, which is how a click on
            // slot n is mapped back to its mail row.
            ids.add(entry.id);
            broadcast.add(entry.isBroadcast());
            slot++;
        }
        // With no rows, the player gets a chat message and no menu opens.
        if (slot == 0) {
            player.method_7353(class_2561.method_43470("Your mailbox is empty.").method_27692(class_124.field_1080), false);
            return;
        }
        // The menu gets this inventory and these lists themselves, so when a claim clears a slot,
        // the open handler sees the change.
        MailScreenHandler.OpenData data = new MailScreenHandler.OpenData(inventory, ids, broadcast);
        player.method_17355(new class_3908() {
            @Override public class_2561 method_5476() {
                return class_2561.method_43470("Mailbox");
            }
            @Override public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 p) {
                return new MailScreenHandler(syncId, playerInventory, data);
            }
        });
    }

    /** Claims one mailbox slot: give the package item, then delete the mail or mark the broadcast claimed. */
    public void claim(class_3222 player, long mailId, boolean broadcast,
                      class_1799 packageStack, MailScreenHandler handler, int slotIndex) {
        // The shown icon is copied and set to a count of 1, so the icon itself is never handed
        // out.
        class_1799 give = packageStack.method_7972();
        give.method_7939(1); // exactly one package per claim
        // If the package does not fit, the method returns before touching storage, so the slot
        // stays claimable.
        if (!player.method_31548().method_7394(give)) {
            player.method_7353(class_2561.method_43470("Make room in your inventory to collect that package.")
                    .method_27692(class_124.field_1061), true);
            return;
        }
        // A broadcast row is addressed to "*", so it is marked claimed for this player instead of
        // being deleted for everyone.
        if (broadcast) {
            CobblemonEconomy.economy().markBroadcastClaimed(mailId, player.method_5667());
        } else {
            CobblemonEconomy.economy().deleteMail(mailId);
        }
        // Clearing also sets the slot's id to -1, so a second click on that slot does nothing.
        handler.clearMailSlot(slotIndex);
        player.method_31548().method_5431();
        player.method_7353(class_2561.method_43470("Package collected \u2014 right-click it to unwrap!")
                .method_27692(class_124.field_1060), true);
    }

    /** The GUI icon: a package item built from the stored contents. */
    private class_1799 displayStack(MailEntry entry) {
        class_2487 contents;
        try {
            // Stored text that fails to parse falls back to an empty compound, so the mailbox
            // still opens and shows the label.
            contents = class_2522.method_10718(entry.contents);
        } catch (Exception e) {
            contents = new class_2487();
        }
        return PackageItem.fromStoredNbt(entry.label, contents);
    }
}
