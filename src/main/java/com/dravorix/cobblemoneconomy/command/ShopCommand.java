/*
 * Assembles the shop command tree and registers it once on the dispatcher. The bare literal and
 * limit act for the calling player only. reload, category and item sit behind requires(src ->
 * src.method_9259(2)) and forward to the object returned by CobblemonEconomy.shop(), turning its
 * boolean results into a success reply with result 1 or an error reply with result 0.
 * categoryCommands and itemCommands each return a detached subtree that register attaches to the
 * root before the single dispatcher.register call. Catalog edits go straight to the shop object,
 * and nothing is cached here.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.economy.Currency;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

public class ShopCommand {
    /**
     * Every then on the root must happen before dispatcher.register at the end, because register
     * builds the tree from the builder at that moment and later additions would not reach it.
     */
    public static void register(CommandDispatcher<net.minecraft.class_2168> dispatcher) {
        LiteralArgumentBuilder<net.minecraft.class_2168> root = net.minecraft.class_2170.method_9247("shop")
                .executes(ctx -> {
                    // When method_44023 yields null, the source gets an error reply and result 0,
                    // so openShop never receives null.
                    net.minecraft.class_3222 player = ctx.getSource().method_44023();
                    if (player == null) {
                        ctx.getSource().method_9213(net.minecraft.class_2561.method_43470("Only players can open the shop."));
                        return 0;
                    }
                    CobblemonEconomy.shop().openShop(player);
                    return 1;
                });

        root.then(net.minecraft.class_2170.method_9247("limit")
                .executes(ctx -> {
                    net.minecraft.class_3222 player = ctx.getSource().method_44023();
                    if (player == null) {
                        ctx.getSource().method_9213(net.minecraft.class_2561.method_43470("Only players have a selling limit."));
                        return 0;
                    }
                    // This call goes to a static on ShopManager, unlike the other actions, which
                    // go through the CobblemonEconomy.shop() instance.
                    com.dravorix.cobblemoneconomy.shop.ShopManager.sendDailySellStatus(player);
                    return 1;
                }));

        root.then(net.minecraft.class_2170.method_9247("reload")
                .requires(src -> src.method_9259(2))
                .executes(ctx -> {
                    // Feedback is sent only after reload returns, with flag true.
                    CobblemonEconomy.shop().reload();
                    ctx.getSource().method_9226(() -> net.minecraft.class_2561.method_43470("Shop catalog reloaded."), true);
                    return 1;
                }));

        root.then(categoryCommands());
        root.then(itemCommands());

        dispatcher.register(root);
    }

    /**
     * The one requires check on the category literal covers list, vanilla, add, rename and remove,
     * since Brigadier tests requires on each node along the parsed path.
     */
    private static LiteralArgumentBuilder<net.minecraft.class_2168> categoryCommands() {
        LiteralArgumentBuilder<net.minecraft.class_2168> category = net.minecraft.class_2170.method_9247("category")
                .requires(src -> src.method_9259(2));

        category.then(net.minecraft.class_2170.method_9247("list")
                .executes(ctx -> {
                    ctx.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(CobblemonEconomy.shop().describeCategories()), false);
                    return 1;
                }));

        category.then(net.minecraft.class_2170.method_9247("vanilla")
                .executes(ctx -> {
                    // ensureVanillaCategory returns true only when it had to create the category.
                    // Both outcomes count as success with result 1, and only the message differs.
                    boolean filled = CobblemonEconomy.shop().ensureVanillaCategory();
                    String message = filled
                            ? "Created Vanilla category with starter Minecraft items."
                            : "Vanilla category already exists.";
                    ctx.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(message), true);
                    return 1;
                }));

        // id is a single word, while title is a greedy string and must stay last in the chain
        // because it takes the rest of the input, spaces included. For example, category add
        // fishing Rare Fishing Gear gives id fishing and title Rare Fishing Gear.
        category.then(net.minecraft.class_2170.method_9247("add")
                .then(net.minecraft.class_2170.method_9244("id", StringArgumentType.word())
                        .then(net.minecraft.class_2170.method_9244("title", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    String id = StringArgumentType.getString(ctx, "id");
                                    String title = StringArgumentType.getString(ctx, "title");
                                    // New categories always get minecraft:chest as the third
                                    // argument. A false result from addCategory is reported as an
                                    // existing category.
                                    boolean added = CobblemonEconomy.shop().addCategory(id, title, "minecraft:chest");
                                    if (!added) {
                                        ctx.getSource().method_9213(net.minecraft.class_2561.method_43470("That category already exists."));
                                        return 0;
                                    }
                                    ctx.getSource().method_9226(() -> net.minecraft.class_2561.method_43470("Added shop category " + id + " as " + title + "."), true);
                                    return 1;
                                }))));

        category.then(net.minecraft.class_2170.method_9247("rename")
                .then(net.minecraft.class_2170.method_9244("id", StringArgumentType.word())
                        .then(net.minecraft.class_2170.method_9244("title", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    String id = StringArgumentType.getString(ctx, "id");
                                    String title = StringArgumentType.getString(ctx, "title");
                                    // A false result is reported as an unknown id, and the title
                                    // is not stored anywhere else here.
                                    boolean renamed = CobblemonEconomy.shop().renameCategory(id, title);
                                    if (!renamed) {
                                        ctx.getSource().method_9213(net.minecraft.class_2561.method_43470("No category exists with id " + id + "."));
                                        return 0;
                                    }
                                    ctx.getSource().method_9226(() -> net.minecraft.class_2561.method_43470("Renamed category " + id + " to " + title + "."), true);
                                    return 1;
                                }))));

        category.then(net.minecraft.class_2170.method_9247("remove")
                .then(net.minecraft.class_2170.method_9244("id", StringArgumentType.word())
                        .executes(ctx -> {
                            String id = StringArgumentType.getString(ctx, "id");
                            // The result is a success only when removeCategory returns true. Any
                            // items the category held are handled entirely inside the shop object.
                            boolean removed = CobblemonEconomy.shop().removeCategory(id);
                            if (!removed) {
                                ctx.getSource().method_9213(net.minecraft.class_2561.method_43470("No category exists with id " + id + "."));
                                return 0;
                            }
                            ctx.getSource().method_9226(() -> net.minecraft.class_2561.method_43470("Removed shop category " + id + "."), true);
                            return 1;
                        })));
        return category;
    }

    /**
     * Offers two ways to add stock: addheld reads the item id, count and display name from the
     * player's held stack, while add takes them all as arguments.
     */
    private static LiteralArgumentBuilder<net.minecraft.class_2168> itemCommands() {
        LiteralArgumentBuilder<net.minecraft.class_2168> item = net.minecraft.class_2170.method_9247("item")
                .requires(src -> src.method_9259(2));

        // addheld may end after sellPrice, in which case Currency.POKECOINS is used, or take one
        // more currency word that parseCurrency resolves. longArg(0L) rejects negative prices but
        // sets no upper bound.
        item.then(net.minecraft.class_2170.method_9247("addheld")
                .then(net.minecraft.class_2170.method_9244("categoryId", StringArgumentType.word())
                        .then(net.minecraft.class_2170.method_9244("price", LongArgumentType.longArg(0L))
                                .then(net.minecraft.class_2170.method_9244("sellPrice", LongArgumentType.longArg(0L))
                                        .executes(ctx -> addHeldItem(ctx.getSource(), StringArgumentType.getString(ctx, "categoryId"), LongArgumentType.getLong(ctx, "price"), LongArgumentType.getLong(ctx, "sellPrice"), Currency.POKECOINS))
                                        .then(net.minecraft.class_2170.method_9244("currency", StringArgumentType.word())
                                                .executes(ctx -> addHeldItem(ctx.getSource(), StringArgumentType.getString(ctx, "categoryId"), LongArgumentType.getLong(ctx, "price"), LongArgumentType.getLong(ctx, "sellPrice"), parseCurrency(StringArgumentType.getString(ctx, "currency")))))))));

        // itemId uses StringArgumentType.string(), and Brigadier's unquoted strings do not allow a
        // colon, so a namespaced id must be quoted, as in item add tools
        // "minecraft:diamond_pickaxe" 1 500 100 Diamond Pick.
        item.then(net.minecraft.class_2170.method_9247("add")
                .then(net.minecraft.class_2170.method_9244("categoryId", StringArgumentType.word())
                        .then(net.minecraft.class_2170.method_9244("itemId", StringArgumentType.string())
                                .then(net.minecraft.class_2170.method_9244("amount", IntegerArgumentType.integer(1, 999))
                                        .then(net.minecraft.class_2170.method_9244("price", LongArgumentType.longArg(0L))
                                                .then(net.minecraft.class_2170.method_9244("sellPrice", LongArgumentType.longArg(0L))
                                                        .then(net.minecraft.class_2170.method_9244("displayName", StringArgumentType.greedyString())
                                                                .executes(ctx -> addTypedItem(ctx.getSource(),
                                                                        StringArgumentType.getString(ctx, "categoryId"),
                                                                        StringArgumentType.getString(ctx, "itemId"),
                                                                        IntegerArgumentType.getInteger(ctx, "amount"),
                                                                        LongArgumentType.getLong(ctx, "price"),
                                                                        LongArgumentType.getLong(ctx, "sellPrice"),
                                                                        StringArgumentType.getString(ctx, "displayName"))))))))));

        return item;
    }

    /**
     * Always passes Currency.POKECOINS, because only addheld offers a currency choice. The amount
     * already lies in 1–999 from the argument node.
     */
    private static int addTypedItem(net.minecraft.class_2168 source, String categoryId, String itemId, int amount, long price, long sellPrice, String displayName) {
        boolean added = CobblemonEconomy.shop().addItem(categoryId, itemId, amount, price, sellPrice, Currency.POKECOINS, displayName);
        if (!added) {
            source.method_9213(net.minecraft.class_2561.method_43470("Could not add item. Check category id and item id."));
            return 0;
        }
        source.method_9226(() -> net.minecraft.class_2561.method_43470("Added " + displayName + " to " + categoryId + "."), true);
        return 1;
    }

    /**
     * Unlike the other handlers, this one gets the player through method_9207 inside a try block.
     * Any exception from that call becomes an error reply and result 0.
     */
    private static int addHeldItem(net.minecraft.class_2168 source, String categoryId, long price, long sellPrice, Currency currency) {
        net.minecraft.class_3222 player;
        try {
            player = source.method_9207();
        } catch (Exception e) {
            source.method_9213(net.minecraft.class_2561.method_43470("Only players can add held items."));
            return 0;
        }

        // The stack is only read: nothing in this method changes or removes it, so the player
        // keeps the item.
        net.minecraft.class_1799 stack = player.method_6047();
        if (stack.method_7960()) {
            source.method_9213(net.minecraft.class_2561.method_43470("Hold the item you want to add to the shop."));
            return 0;
        }

        // The registry key of the stack's item, via toString, becomes the catalog item id, and the
        // held count becomes the amount. Holding 16 of an item therefore lists a bundle of 16 at
        // the given prices.
        net.minecraft.class_2960 itemId = net.minecraft.class_7923.field_41178.method_10221(stack.method_7909());
        String displayName = stack.method_7964().getString();
        boolean added = CobblemonEconomy.shop().addItem(categoryId, itemId.toString(), stack.method_7947(), price, sellPrice, currency, displayName);
        if (!added) {
            source.method_9213(net.minecraft.class_2561.method_43470("Could not add held item. Check the category id."));
            return 0;
        }
        // The count shown is read from the same stack when the supplier runs.
        source.method_9226(() -> net.minecraft.class_2561.method_43470("Added " + stack.method_7947() + "x " + displayName + " to " + categoryId + "."), true);
        return 1;
    }

    /**
     * Currency.fromString throwing IllegalArgumentException falls back to POKECOINS, so an
     * unrecognised currency word still adds the item, priced in POKECOINS.
     */
    private static Currency parseCurrency(String value) {
        try {
            return Currency.fromString(value);
        } catch (IllegalArgumentException e) {
            return Currency.POKECOINS;
        }
    }
}
