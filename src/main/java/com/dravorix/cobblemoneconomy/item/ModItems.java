package com.dravorix.cobblemoneconomy.item;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Registers every item the economy adds.
 */
public final class ModItems {

    /**
     * Holder for registered items only; never instantiated.
     */
    private ModItems() {
    }

    // ---- Currency --------------------------------------------------------

    public static final class_1792 COBBLE_COIN = register("cobble_coin");
    public static final class_1792 POKE_GEM    = register("poke_gem");

    // ---- Gym badges ------------------------------------------------------

    public static final class_1792 BOULDER_BADGE  = register("boulder_badge");
    public static final class_1792 CASCADE_BADGE  = register("cascade_badge");
    public static final class_1792 THUNDER_BADGE  = register("thunder_badge");
    public static final class_1792 RAINBOW_BADGE  = register("rainbow_badge");
    public static final class_1792 SOUL_BADGE     = register("soul_badge");
    public static final class_1792 MARSH_BADGE    = register("marsh_badge");
    public static final class_1792 VOLCANO_BADGE  = register("volcano_badge");
    public static final class_1792 EARTH_BADGE    = register("earth_badge");
    public static final class_1792 CHAMPION_BADGE = register("champion_badge");

    // ---- Crate keys ------------------------------------------------------

    public static final class_1792 SAPPHIRE_KEY = register("sapphire_key");
    public static final class_1792 RUBY_KEY     = register("ruby_key");
    public static final class_1792 EMERALD_KEY  = register("emerald_key");

    // ---- Other keys and tickets ------------------------------------------

    public static final class_1792 VOTE_KEY     = register("vote_key");
    public static final class_1792 CONQUEST_KEY = register("conquest_key");
    public static final class_1792 CHAMPION_KEY = register("champion_key");
    public static final class_1792 SAFARI_TICKET = register("safari_ticket");

    // ---- Megastone key ---------------------------------------------------

    public static final class_1792 MEGASTONE_KEY = register("megastone_key");

    // ---- Champion Trophy -------------------------------------------------

    public static final class_1792 CHAMPION_TROPHY = register("champion_trophy");

    // ---- Title Tokens ----------------------------------------------------

    public static final class_1792 TITLE_TOKEN = register("title_token",
            new TitleTokenItem(new class_1792.class_1793().method_7889(16)));

    /**
     * Server-wide Shiny Charm. Right-clicking a charm starts a shiny boost
     * for the whole server.
     */
    public static final class_1792 SHINY_CHARM = register("shiny_charm",
            new ShinyCharmItem(new class_1792.class_1793()));

    // ---- Shipping Packages -----------------------------------------------

    public static final class_1792 PACKAGE = register("package",
            new PackageItem(new class_1792.class_1793().method_7889(16)));

    // ---- Daycare Pokémon Eggs --------------------------------------------
    // One egg item, NOT one per species. The baby's data lives in the stack's
    // custom data component - the same convention PackageItem relies on.

    public static final class_1792 DAYCARE_EGG = register("daycare_egg",
            new PokemonEggItem(new class_1792.class_1793().method_7889(1)));

    // ---- Registration helpers --------------------------------------------

    private static class_1792 register(String name) {
        // Plain items with default settings, so they have no custom behaviour and the default max
        // stack of 64.
        return register(name, new class_1792(new class_1792.class_1793()));
    }

    /**
     * Items with their own class pass their own settings here: TITLE_TOKEN and PACKAGE stack to
     * 16, and DAYCARE_EGG to 1 because each egg carries its own data.
     */
    private static class_1792 register(String path, class_1792 item) {
        // Every id sits under the "conquestadditions" namespace, e.g. conquestadditions:poke_gem.
        // Saved stacks refer to this id, so renaming a path orphans existing items.
        class_2960 id = class_2960.method_60655("conquestadditions", path);
        // Fields register top to bottom during class init, which must happen while the item
        // registry still accepts entries; hence init() is called at startup.
        return class_2378.method_10230(class_7923.field_41178, id, item);
    }

    /**
     * The static field initializers have already run by the time this is
     * entered - this method exists purely so the class is loaded deliberately
     * rather than lazily.
     */
    public static void init() {
        // No-op; intentional reference triggers static init.
    }
}
