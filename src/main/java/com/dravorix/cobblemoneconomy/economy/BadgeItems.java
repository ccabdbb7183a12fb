package com.dravorix.cobblemoneconomy.economy;

/**
 * Physical Kanto gym-badge items.
 *
 * <p>Builds badge item stacks and checks the player's own inventory for them.
 * A stack counts as a badge when its item matches the gym's trophy item; see
 * {@link #isBadgeItem}.
 */
public final class BadgeItems {
    private BadgeItems() {}

    /** Build the proof badge item for a given Kanto gym. */
    public static net.minecraft.class_1799 create(KantoGym gym) {
        // Resolve the base item from the gym's trophy item id, with a fallback item.
        net.minecraft.class_2960 id = net.minecraft.class_2960.method_12829(gym.trophyItemId());
        // A null id (unparsable trophy string) goes straight to the fallback item. A parsable but
        // unknown id is caught by the air check below.
        net.minecraft.class_1792 item = (id != null)
                ? net.minecraft.class_7923.field_41178.method_10223(id)
                : net.minecraft.class_1802.field_8077;
        // class_1802.field_8162 is the "air" item — using it would make an invisible badge.
        // If the configured trophy item is air/unknown, use the fallback item instead.
        if (item == net.minecraft.class_1802.field_8162) item = net.minecraft.class_1802.field_8077;
        net.minecraft.class_1799 stack = new net.minecraft.class_1799(item);

        // Bold colored name (non-italic) plus two lore lines.
        stack.method_57379(net.minecraft.class_9334.field_49631,
                net.minecraft.class_2561.method_43470(gym.badgeName())
                        .method_27695(net.minecraft.class_124.field_1065, net.minecraft.class_124.field_1067)
                        .method_27694(s -> s.method_10978(false)));
        stack.method_57379(net.minecraft.class_9334.field_49632, new net.minecraft.class_9290(java.util.List.of(
                net.minecraft.class_2561.method_43470("Proof of victory over " + gym.leaderName())
                        .method_27692(net.minecraft.class_124.field_1080).method_27694(s -> s.method_10978(false)),
                net.minecraft.class_2561.method_43470("Kanto Gym Badge " + (gym.ordinal() + 1) + " of " + KantoGym.TOTAL)
                        .method_27692(net.minecraft.class_124.field_1063).method_27694(s -> s.method_10978(false)))));

        stack.method_57379(net.minecraft.class_9334.field_49641, true);
        return stack;
    }

    /** True if the stack is the given gym's badge item. */
    public static boolean isBadgeItem(net.minecraft.class_1799 stack, KantoGym gym) {
        if (stack.method_7960()) return false;
        // Match the base item set from the gym's trophy item id.
        net.minecraft.class_2960 id = net.minecraft.class_2960.method_12829(gym.trophyItemId());
        net.minecraft.class_1792 base = (id != null) ? net.minecraft.class_7923.field_41178.method_10223(id) : null;
        // Unlike create, there is no fallback item here. An unparsable trophy id or one resolving
        // to air matches nothing. Matching is by item only, so any stack of that item counts, with
        // or without the name and lore set by create.
        return base != null
                && base != net.minecraft.class_1802.field_8162
                && stack.method_31574(base);
    }

    /** Hand the badge item to a player. */
    public static void give(net.minecraft.class_3222 player, KantoGym gym) {
        net.minecraft.class_1799 badge = create(gym);
        // If the inventory won't take the badge, it is dropped at the player rather than
        // discarded.
        if (!player.method_31548().method_7394(badge)) {
            player.method_7328(badge, false); // inventory full → drop it
        }
    }

    /** True if the player currently holds the badge item anywhere in their inventory. */
    public static boolean playerHasBadgeItem(net.minecraft.class_3222 player, KantoGym gym) {
        // Scans every slot the inventory reports and stops at the first match.
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            if (isBadgeItem(player.method_31548().method_5438(i), gym)) return true;
        }
        return false;
    }
}
