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

/**
 * A Pokémon egg produced by daycare breeding. Once its hatch time has passed,
 * right-clicking it hatches the baby.
 *
 * Per-egg data (the baby's SNBT, the hatch time in epoch ms and the species name) lives in the
 * stack's custom data component, so one shared registry item serves every egg.
 */
public class PokemonEggItem extends class_1792 {

    public PokemonEggItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * Build an egg ItemStack carrying the baby's SNBT, its hatch deadline (epoch ms), and
     * the species name (used for the tooltip).
     */
    public static class_1799 create(String babySnbt, long hatchAt, String speciesName) {
        class_1799 stack = new class_1799(ModItems.DAYCARE_EGG);
        class_2487 data = new class_2487();
        // Null SNBT or species is stored as an empty string.
        data.method_10582("Baby", babySnbt == null ? "" : babySnbt);
        data.method_10544("HatchAt", hatchAt);
        data.method_10582("Species", speciesName == null ? "" : speciesName);
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(data));
        stack.method_57379(class_9334.field_49631, class_2561.method_43470("Pokémon Egg")
                .method_27692(class_124.field_1054)
                .method_27694(s -> s.method_10978(false)));
        return stack;
    }

    /**
     * A stack with no custom data reads as an empty tag: HatchAt 0 and empty strings, so by time
     * alone it counts as ready.
     */
    private static class_2487 data(class_1799 stack) {
        class_9279 comp = stack.method_57824(class_9334.field_49628);
        return comp == null ? new class_2487() : comp.method_57461();
    }

    public static long getHatchAt(class_1799 stack) {
        return data(stack).method_10537("HatchAt");
    }

    public static String getBabySnbt(class_1799 stack) {
        return data(stack).method_10558("Baby");
    }

    public static String getSpeciesName(class_1799 stack) {
        return data(stack).method_10558("Species");
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (world.field_9236 || !(user instanceof class_3222 player)) {
            return class_1271.method_29237(stack, world.field_9236);
        }
        // The hatch time is compared with the current wall clock in epoch ms.
        long remaining = getHatchAt(stack) - System.currentTimeMillis();
        if (remaining > 0) {
            // Round up to whole minutes.
            long mins = (remaining + 59_999L) / 60_000L;
            player.method_7353(class_2561.method_43470("This egg is still warming up — about " + mins
                    + " more minute" + (mins == 1 ? "" : "s") + " of carrying it around.")
                    .method_27692(class_124.field_1080), true);
            return class_1271.method_22431(stack);
        }
        // Ready; the daycare manager does the hatching.
        CobblemonEconomy.daycare().hatchIfReady(player, stack);
        return class_1271.method_29237(stack, false);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        String species = getSpeciesName(stack);
        // Species is only checked for presence; the name itself is never printed.
        if (species != null && !species.isEmpty()) {
            tooltip.add(class_2561.method_43470("Something is moving inside…").method_27692(class_124.field_1080));
        }
        long remaining = getHatchAt(stack) - System.currentTimeMillis();
        if (remaining > 0) {
            // Same round-up as in use(), so the tooltip and the chat message agree.
            long mins = (remaining + 59_999L) / 60_000L;
            tooltip.add(class_2561.method_43470("Hatches in ~" + mins + " min of play").method_27692(class_124.field_1054));
            tooltip.add(class_2561.method_43470("Carry it with you while online").method_27692(class_124.field_1063));
        } else {
            tooltip.add(class_2561.method_43470("Ready to hatch! Right-click").method_27692(class_124.field_1060));
        }
    }
}
