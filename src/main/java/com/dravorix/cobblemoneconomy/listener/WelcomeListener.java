package com.dravorix.cobblemoneconomy.listener;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.config.EconomyConfig;
import com.dravorix.cobblemoneconomy.integration.LuckPermsRank;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Sends a themed welcome/rules message to players on join, and a bigger "a new
 * trainer joined" announcement the very first time someone joins the server.
 * "New player" is tracked with a first-join flag. The message lines live in
 * config; an empty list sends nothing.
 */
public final class WelcomeListener {

	/** Flag recording that a player has joined before (set on their very first join). */
	private static final String FLAG = "welcomed";

	private record Pending(class_3222 player, boolean firstEver, int dueTick) {}

	/** A short delay before messaging, so the lines don't scroll away behind the
	 *  loading screen on a real client join. */
	private static final int DELAY_TICKS = 30; // ~1.5s

	private static final List<Pending> PENDING = new ArrayList<>();
	private static int tick;

	private WelcomeListener() {}

	public static void register() {
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			EconomyConfig config = CobblemonEconomy.config();
			// Config is checked here at join time, then read again when the message is sent, so a
			// reload during the delay is honoured.
			if (config == null || !config.welcomeEnabled || CobblemonEconomy.economy() == null) return;

			// setFlag returns true only the first time the flag is set for this player.
			boolean firstEver = CobblemonEconomy.economy().setFlag(handler.method_32311().method_5667(), FLAG);
			synchronized (PENDING) {
				PENDING.add(new Pending(handler.method_32311(), firstEver, tick + DELAY_TICKS));
			}
		});

		ServerTickEvents.END_SERVER_TICK.register(server -> {
			tick++;
			if (PENDING.isEmpty()) return;
			synchronized (PENDING) {
				Iterator<Pending> it = PENDING.iterator();
				while (it.hasNext()) {
					Pending p = it.next();
					// A join at tick 200 is sent at 230 or later.
					if (tick < p.dueTick()) continue;
					it.remove();
					class_3222 player = p.player();
					if (player.method_31481() || !player.field_13987.method_48106()) continue;
					send(player, CobblemonEconomy.config(), p.firstEver());
				}
			}
		});
	}

	private static void send(class_3222 player, EconomyConfig config, boolean firstEver) {
		if (config == null) return;

		// A first join gets only the first-join lines, not both lists.
		List<String> lines = firstEver ? config.welcomeFirstJoinLines : config.welcomeLines;
		if (lines == null || lines.isEmpty()) return;

		// Send each line as its own message rather than as a single newline-joined string.
		for (String raw : lines) {
			player.method_7353(class_2561.method_43470(fill(raw, player)), false);
		}

		// An empty first-join list returns above, so the new-player announcement is suppressed
		// too.
		if (firstEver && config.welcomeAnnounceNewPlayer && player.method_5682() != null) {
			Highlight.big(player.method_5682(),
					fill(config.welcomeNewPlayerTitle, player),
					fill(config.welcomeNewPlayerSubtitle, player),
					fill(config.welcomeNewPlayerBroadcast, player),
					Highlight.sound(config.welcomeNewPlayerSound));
		}
	}

	/** Substitute the welcome-message placeholders then turn {@code &} codes into section signs. */
	private static String fill(String raw, class_3222 p) {
		if (raw == null) return "";
		String rank;
		// Any failure in the rank lookup leaves {rank} empty instead of stopping the message.
		try { rank = LuckPermsRank.prefix(p); }
		catch (Throwable t) { rank = ""; }
		int online = p.method_5682() == null ? 1 : p.method_5682().method_3788();
		// '&' is converted last, after substitution, so an '&' inside a player name or rank prefix
		// also becomes a section sign.
		return raw.replace("{player}", p.method_5477().getString())
		          .replace("{rank}", rank == null ? "" : rank)
		          .replace("{online}", Integer.toString(online))
		          .replace('&', '§');
	}
}
