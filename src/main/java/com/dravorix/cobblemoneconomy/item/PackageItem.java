/*
 * Defines the package item, which carries sealed item stacks in its custom data compound and
 * releases them on right-click. fromStoredNbt builds a stack from a caller-supplied compound,
 * adding a Label string and a matching custom name. Unwrapping reads only the Items list through
 * readContents, while the tooltip reads only the Preview list, so the two are independent.
 * fromStoredNbt writes neither list, and a caller that omits Preview gets a package whose tooltip
 * lists nothing.
 */
package com.dravorix.cobblemoneconomy.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * A sealed shipping package. Its contents and a preview list live in the custom
 * data component. Right-click dumps the contained items back into the inventory
 * (overflow dropped).
 */
public class PackageItem extends class_1792 {

    public PackageItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /** Build a package itemstack with the given contents already sealed in. */
    public static class_1799 fromStoredNbt(String label, class_2487 contents) {
        class_1799 stack = new class_1799(ModItems.PACKAGE);

        // A null compound still yields a package, holding only the Label, which unwraps as empty.
        class_2487 nbt = contents == null ? new class_2487() : contents.method_10553();
        nbt.method_10582("Label", label);

        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        // The label doubles as the item's visible name, with italics turned off.
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(label)
                .method_27692(class_124.field_1075)
                .method_27694(s -> s.method_10978(false)));

        return stack;
    }

    private static List<class_1799> readContents(class_1799 stack, class_7225.class_7874 registries) {
        List<class_1799> out = new ArrayList<>();
        class_9279 comp = stack.method_57824(class_9334.field_49628);
        if (comp == null) return out;
        // When the compound has no Items entry this reads as an empty list, so the loop below does
        // nothing.
        class_2499 items = comp.method_57461().method_10554("Items", 10);
        for (int i = 0; i < items.size(); i++) {
            class_1799 s = class_1799.method_57359(registries, items.method_10602(i));
            // Entries that decode to an empty stack are skipped rather than handed out.
            if (!s.method_7960()) out.add(s);
        }
        return out;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // Only the server side unwraps; the client and any non-server player get the held stack
        // back unchanged.
        if (world.field_9236 || !(user instanceof class_3222 player) || player.method_5682() == null) {
            return class_1271.method_29237(stack, world.field_9236);
        }

        // Preview is for the tooltip only; only real contents are dealt here.
        List<class_1799> contents = readContents(stack, player.method_5682().method_30611());
        if (contents.isEmpty()) {
            player.method_7353(class_2561.method_43470("This package is empty.").method_27692(class_124.field_1061), true);
            // An empty package is left in hand, not consumed.
            return class_1271.method_22431(stack);
        }

        // Merge into the inventory; only what overflows is dropped at the player's feet.
        for (class_1799 content : contents) {
            class_1799 give = content.method_7972();
            // Insertion shrinks the copy to what did not fit, which is then dropped: 64 items with
            // room for 40 drop the other 24.
            if (!player.method_31548().method_7394(give) && !give.method_7960()) player.method_7328(give, false);
        }
        // Removes one package even when several are stacked, so each right-click opens one.
        stack.method_7934(1);
        player.method_31548().method_5431();
        player.method_7353(class_2561.method_43470("You unwrapped your package!").method_27692(class_124.field_1060), true);
        return class_1271.method_29237(stack, false);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        tooltip.add(class_2561.method_43470("Right-click to unwrap").method_27692(class_124.field_1054));

        // List the preview names, at most eight of them.
        class_9279 comp = stack.method_57824(class_9334.field_49628);
        if (comp == null) return;
        class_2499 preview = comp.method_57461().method_10554("Preview", 8);
        if (preview.isEmpty()) return;

        tooltip.add(class_2561.method_43470("Contains:").method_27692(class_124.field_1080));
        // Caps the list at eight: with eleven preview names, eight are listed and the last line
        // reads …and 3 more.
        int shown = Math.min(preview.size(), 8);
        for (int i = 0; i < shown; i++) {
            tooltip.add(class_2561.method_43470(" • " + preview.method_10608(i)).method_27692(class_124.field_1062));
        }
        if (preview.size() > shown) {
            tooltip.add(class_2561.method_43470(" • …and " + (preview.size() - shown) + " more").method_27692(class_124.field_1063));
        }
    }
}
