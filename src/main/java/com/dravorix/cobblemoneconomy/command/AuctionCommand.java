/*
 * Registers /auction, which opens the auction house for the calling player. It also registers
 * /auction tax <percent>, limited to permission level 2, which passes the caller and the
 * percentage to the auction service. Both branches refuse non-player sources with a failure
 * message and return 0.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class AuctionCommand {

	public static void register(CommandDispatcher<class_2168> dispatcher) {
		dispatcher.register(
				class_2170.method_9247("auction")
						.executes(ctx -> {
							class_3222 player = ctx.getSource().method_44023();
							if (player == null) {
								ctx.getSource().method_9213(
										class_2561.method_43470("Only players can open the auction house."));
								return 0;
							}
							CobblemonEconomy.auction().openAuction(player);
							return 1;
						})
						.then(class_2170.method_9247("tax")
								.requires(src -> src.method_9259(2))
								.then(class_2170.method_9244("percent", IntegerArgumentType.integer(0, 100))
										.executes(ctx -> {
											class_3222 player = ctx.getSource().method_44023();
											if (player == null) {
												ctx.getSource().method_9213(class_2561.method_43470("Only players can adjust auction tax."));
												return 0;
											}
											// Brigadier has already checked that the integer lies
											// in 0–100, so an out-of-range value fails parsing and
											// never reaches this call.
											CobblemonEconomy.auction().setListingTaxPercent(player, IntegerArgumentType.getInteger(ctx, "percent"));
											return 1;
										}))));
	}
}
