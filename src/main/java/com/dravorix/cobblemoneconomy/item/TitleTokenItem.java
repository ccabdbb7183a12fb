/*
 * Holds a title id in a stack's custom data component and, on right-click, grants that title
 * through CobblemonEconomy.titles(). create writes the id and a name onto a new stack, and titleId
 * reads the id back for both the use handler and the tooltip. On use, the code first checks that
 * the id names an existing title, then that the player doesn't already own it. Only after both
 * checks pass does it grant the title and consume one item.
 */
package com.dravorix.cobblemoneconomy.item;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;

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
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/** A consumable that grants a title to whoever right-clicks it. */
public class TitleTokenItem extends class_1792 {

    /**
     * create writes the id under this key and titleId reads it back; stacks written under a
     * different key read as having no id.
     */
    private static final String KEY = "TitleId";

    public TitleTokenItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /** Build a token stack granting {@code titleId}. */
    public static class_1799 create(String titleId, int count) {
        // A count of zero or less still gives one item, e.g. create(id, 0) yields a stack of 1.
        class_1799 stack = new class_1799(ModItems.TITLE_TOKEN, Math.max(1, count));
        class_2487 nbt = new class_2487();
        nbt.method_10582(KEY, titleId);
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        // The name is "Title Token: " followed by the title's display text, with
        // method_10978(false) applied to the whole style.
        stack.method_57379(class_9334.field_49631,
                class_2561.method_43470("Title Token: ").method_27692(class_124.field_1065)
                        .method_10852(CobblemonEconomy.titles().displayText(titleId))
                        .method_27694(s -> s.method_10978(false)));
        return stack;
    }

    private static String titleId(class_1799 stack) {
        class_9279 comp = stack.method_57824(class_9334.field_49628);
        if (comp == null) return null;
        String id = comp.method_57461().method_10558(KEY);
        // An empty id is treated the same as a missing component, so callers test only for null.
        return id.isEmpty() ? null : id;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // The checks, the grant and the consumption run only for a class_3222 user when field_9236
        // is false; otherwise the stack is returned untouched.
        if (world.field_9236 || !(user instanceof class_3222 player)) {
            return class_1271.method_29237(stack, world.field_9236);
        }
        String id = titleId(stack);
        if (id == null || !CobblemonEconomy.titles().exists(id)) {
            player.method_7353(class_2561.method_43470("This title token is invalid.").method_27692(class_124.field_1061), true);
            return class_1271.method_22431(stack);
        }
        // A token for a title the player already owns is refused and stays in hand without being
        // consumed.
        if (CobblemonEconomy.titles().owns(player.method_5667(), id)) {
            player.method_7353(class_2561.method_43470("You already own the ").method_27692(class_124.field_1054)
                    .method_10852(CobblemonEconomy.titles().displayText(id))
                    .method_10852(class_2561.method_43470(" title.").method_27692(class_124.field_1054)), true);
            return class_1271.method_22431(stack);
        }

        CobblemonEconomy.titles().grant(player.method_5667(), id);
        // The grant comes before the shrink, and both happen only after both checks pass; a player
        // whose field_7477 ability flag is set keeps the item.
        if (!player.method_31549().field_7477) stack.method_7934(1);

        player.method_7353(class_2561.method_43470("Unlocked the ").method_27692(class_124.field_1060)
                .method_10852(CobblemonEconomy.titles().displayText(id))
                .method_10852(class_2561.method_43470(" title! Use /title to wear it.").method_27692(class_124.field_1060)), false);
        return class_1271.method_29237(stack, false);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        String id = titleId(stack);
        // The grant line appears only for an id that exists among the titles; the two instruction
        // lines are added in every case.
        if (id != null && CobblemonEconomy.titles() != null && CobblemonEconomy.titles().exists(id)) {
            tooltip.add(class_2561.method_43470("Grants title: ").method_27692(class_124.field_1080)
                    .method_10852(CobblemonEconomy.titles().displayText(id)));
        }
        tooltip.add(class_2561.method_43470("Right-click to unlock this title.").method_27692(class_124.field_1054));
        tooltip.add(class_2561.method_43470("Then equip it with /title.").method_27692(class_124.field_1063));
    }
}
