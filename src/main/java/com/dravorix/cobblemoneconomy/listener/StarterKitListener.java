package com.dravorix.cobblemoneconomy.listener;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.config.EconomyConfig;
import com.dravorix.cobblemoneconomy.item.GuideBook;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Gives a one-shot starter kit to every player on their very first join: the
 * Trainer's Handbook plus the contents of a named mail preset. Uses its own
 * "starter_kit" flag to make sure it fires exactly once per player.
 */
public class StarterKitListener {

	private static final String FLAG = "starter_kit";

	public static void register() {
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> onJoin(handler.method_32311()));
	}

	private static void onJoin(class_3222 player) {
		EconomyConfig config = CobblemonEconomy.config();
		if (config == null || !config.starterKitEnabled) return;
		if (CobblemonEconomy.economy() == null) return;

		// First-join claim — only a player without the flag yet gets the kit.
		if (!CobblemonEconomy.economy().setFlag(player.method_5667(), FLAG)) return;

		// Each preset stack is copied so the preset's own stacks are never handed out.
		GuideBook.give(player);
		// The handbook is already given even if the preset yields nothing. An empty preset returns
		// here and also skips both welcome messages.
		List<class_1799> kit = CobblemonEconomy.mail().presets().buildContents(config.starterKitPreset);
		if (kit == null || kit.isEmpty()) return;

		for (class_1799 raw : kit) {
			class_1799 stack = raw.method_7972();
			boolean fitted = player.method_31548().method_7394(stack);
			// Only a stack with items left after the insert attempt is dropped.
			if (!fitted && !stack.method_7960()) {
				// Inventory full: drop the remainder at the player's feet so nothing is lost.
				player.method_7328(stack, false);
			}
		}
		player.method_31548().method_5431();

		// These lines are reached only on the first join, and only when the preset had contents.
		player.method_7353(
				class_2561.method_43470("Welcome to Cobblemon Conquest! Here's your starter kit to get going.")
						.method_27692(class_124.field_1060), false);
		player.method_7353(
				class_2561.method_43470("Read the Trainer's Handbook in your inventory — it covers how to get your starter. Lost it? /guide")
						.method_27692(class_124.field_1054), false);
	}
}
