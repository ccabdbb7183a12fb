package com.dravorix.cobblemoneconomy.mail;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;

import java.util.List;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_3917;

/**
 * The mailbox list: up to 54 packages in a double chest. Clicking a package claims it
 * (handled by {@link MailManager}); items in the mail slots can never be moved, and
 * shift-clicks do nothing.
 */
public class MailScreenHandler extends class_1707 {

    /**
     * Six rows of nine, the same count as MailManager's MAX_DISPLAYED.
     */
    private static final int MAIL_SLOTS = 54;

    public static class OpenData {
        public final class_1277 inventory;
        /** mail row id per slot, -1 once claimed */
        public final List<Long> ids;
        /** true for broadcast entries (marked claimed instead of deleted) */
        public final List<Boolean> broadcast;

        public OpenData(class_1277 inventory, List<Long> ids, List<Boolean> broadcast) {
            this.inventory = inventory;
            this.ids = ids;
            this.broadcast = broadcast;
        }
    }

    private final OpenData data;

    public MailScreenHandler(int syncId, class_1661 playerInventory, OpenData data) {
        // Slots 0 to 53 hold the mail inventory, and higher indices are the player's own
        // inventory.
        super(class_3917.field_17327, syncId, playerInventory, data.inventory, 6);
        this.data = data;
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        // Mail-slot clicks are intercepted only for a server player. Double-click collect-all is
        // ignored, and any other click falls through to the default handling.
        if (actionType == class_1713.field_7793) {
            return; // collect-all would gather displayed packages
        }
        if (slotIndex >= 0 && slotIndex < MAIL_SLOTS && player instanceof class_3222 serverPlayer) {
            // Slots past the listed entries, and claimed slots with id -1, are ignored.
            if (slotIndex < data.ids.size() && data.ids.get(slotIndex) >= 0) {
                class_1799 pkg = data.inventory.method_5438(slotIndex);
                if (!pkg.method_7960()) {
                    CobblemonEconomy.mail().claim(
                            serverPlayer, data.ids.get(slotIndex), data.broadcast.get(slotIndex), pkg, this, slotIndex);
                }
            }
            return; // displayed packages are never movable
        }
        super.method_7593(slotIndex, button, actionType, player);
    }

    /** Called by MailManager after a successful claim. */
    public void clearMailSlot(int slotIndex) {
        if (slotIndex >= 0 && slotIndex < data.inventory.method_5439()) {
            data.inventory.method_5447(slotIndex, class_1799.field_8037);
        }
        if (slotIndex >= 0 && slotIndex < data.ids.size()) {
            data.ids.set(slotIndex, -1L);
        }
        // Pushes the emptied slot to the client.
        method_7623();
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        // Shift-clicks always return an empty stack, so nothing moves in either direction.
        return class_1799.field_8037;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // Always usable, since the screen is not tied to a block or position.
        return true;
    }
}
