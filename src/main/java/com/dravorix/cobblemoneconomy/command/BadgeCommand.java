package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.economy.BadgeItems;
import com.dravorix.cobblemoneconomy.economy.Currency;
import com.dravorix.cobblemoneconomy.economy.EliteFourMember;
import com.dravorix.cobblemoneconomy.economy.KantoGym;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Registers the Kanto badge commands:
 *
 * <ul>
 *   <li>{@code /badges} - any player can view their own progress
 *   <li>{@code /badges claim} - any player can restore missing badge trophy items
 *   <li>{@code /badges <player>} - OP+ only; view someone else's badges
 *   <li>{@code /badge grant <player> <gym>} - OP+; record a gym win + award badge item + rewards
 *   <li>{@code /badge remove <player> <gym>} - OP+; revoke a badge
 *   <li>{@code /badge list} - OP+; show all known Kanto gym ids
 *   <li>{@code /gymchallenge <player> <gym>} - OP+; challenge a gym leader (checks trainer completion)
 *   <li>{@code /gymtrainer defeat <player> <gym> <trainerId>} - OP+; records a trainer win
 *   <li>{@code /elitechallenge <player> <memberId>} - OP+; records an Elite Four win
 * </ul>
 */
public class BadgeCommand {

    /**
     * Anyone can run the /badges root and its claim branch; only the player argument requires
     * permission level 2. Brigadier tries a literal before an argument, so "/badges claim" always
     * runs the claim branch, even if a player is named claim.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Player badge viewing
        dispatcher.register(class_2170.method_9247("badges")
            // OP 0 (normal player): view their own badges
            .executes(ctx -> showOwnBadges(ctx.getSource()))
            .then(class_2170.method_9247("claim")
                .executes(ctx -> claimBadgeItems(ctx.getSource())))
            // OP 2+: view another player's badges
            .then(class_2170.method_9244("player", class_2186.method_9305())
                .requires(src -> src.method_9259(2))
                .executes(ctx -> showOtherBadges(ctx.getSource(), class_2186.method_9315(ctx, "player")))));

        // OP+ badge management
        dispatcher.register(class_2170.method_9247("badge")
            .requires(src -> src.method_9259(2))
            .then(class_2170.method_9247("grant")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .then(class_2170.method_9244("gymId", StringArgumentType.word())
                        .executes(ctx -> grant(
                            ctx.getSource(),
                            class_2186.method_9315(ctx, "player"),
                            StringArgumentType.getString(ctx, "gymId")
                        )))))
            .then(class_2170.method_9247("remove")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .then(class_2170.method_9244("gymId", StringArgumentType.word())
                        .executes(ctx -> remove(
                            ctx.getSource(),
                            class_2186.method_9315(ctx, "player"),
                            StringArgumentType.getString(ctx, "gymId")
                        )))))
            .then(class_2170.method_9247("list")
                .executes(ctx -> listGyms(ctx.getSource()))));

        // /gymchallenge - OP+: awards the badge once the gym's trainers are beaten
        dispatcher.register(class_2170.method_9247("gymchallenge")
            .requires(src -> src.method_9259(2))
            .then(class_2170.method_9244("player", class_2186.method_9305())
                .then(class_2170.method_9244("gymId", StringArgumentType.word())
                    .executes(ctx -> challenge(
                        ctx.getSource(),
                        class_2186.method_9315(ctx, "player"),
                        StringArgumentType.getString(ctx, "gymId")
                    )))));

        // /gymtrainer defeat - OP+: trainer-level completion recording.
        dispatcher.register(class_2170.method_9247("gymtrainer")
            .requires(src -> src.method_9259(2))
            .then(class_2170.method_9247("defeat")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                   .then(class_2170.method_9244("gymId", StringArgumentType.word())
                       .then(class_2170.method_9244("trainerId", StringArgumentType.word())
                           .executes(ctx -> defeatTrainer(
                              ctx.getSource(),
                              class_2186.method_9315(ctx, "player"),
                              StringArgumentType.getString(ctx, "gymId"),
                              StringArgumentType.getString(ctx, "trainerId")
                )))))));

        // /elitechallenge — OP+: records an Elite Four win.
        dispatcher.register(class_2170.method_9247("elitechallenge")
            .requires(src -> src.method_9259(2))
            .then(class_2170.method_9244("player", class_2186.method_9305())
                .then(class_2170.method_9244("memberId", StringArgumentType.word())
                    .executes(ctx -> eliteChallenge(
                        ctx.getSource(),
                        class_2186.method_9315(ctx, "player"),
                        StringArgumentType.getString(ctx, "memberId")
                    )))));
    }

    // -------------------------------------------------------------------------
    // /badges (own)
    // -------------------------------------------------------------------------

    /** Shows the invoking player their own badge progress. */
    private static int showOwnBadges(class_2168 source) {
        // Console and command blocks have no player, so they get an error and result 0.
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("This command must be run by a player."));
            return 0;
        }
        // The label is used as-is before " badges:", giving "Your badges: ...".
        describeBadges(source, player.method_5667(), "Your");
        return 1;
    }

    /** Shows an OP+'s view of someone else's badge progress. */
    private static int showOtherBadges(class_2168 source, class_3222 target) {
        // The label comes from the target's display name, giving for example "Steve's badges:
        // ...".
        describeBadges(source, target.method_5667(), target.method_5477().getString() + "'s");
        return 1;
    }

    /** Formats and sends a badge status line to {@code source}. */
    private static void describeBadges(class_2168 source, UUID uuid, String label) {
        // The count before the slash is the size of the stored list. The bracket lists only
        // KantoGym entries, so the count and the named badges come from different sources.
        List<String> owned = CobblemonEconomy.economy().listBadges(uuid);
        StringBuilder sb = new StringBuilder(label).append(" badges: ")
            .append(owned.size()).append("/").append(KantoGym.TOTAL).append(" [");
        // The loop uses an index so the last entry gets no trailing comma. Entries follow enum
        // declaration order, and unearned badges show as "???".
        for (int i = 0; i < KantoGym.values().length; i++) {
            KantoGym gym = KantoGym.values()[i];
            boolean has = owned.contains(gym.id());
            sb.append(has ? gym.badgeName() : "???");
            if (i < KantoGym.values().length - 1) sb.append(", ");
        }
        sb.append("]");
        source.method_9226(() -> class_2561.method_43470(sb.toString()), false);
    }

    // -------------------------------------------------------------------------
    // /badge grant | remove | list
    // -------------------------------------------------------------------------

    /**
     * Manually grants a badge to {@code target} for {@code gymId} (OP only).
     * Also awards {@code gymBattleWinReward} PokeCoins, {@code gymBadgePokeGemsReward} PokeGems,
     * and the matching badge trophy item.
     */
    private static int grant(class_2168 source, class_3222 target, String gymId) {
        // Result 0 tells Brigadier the command failed; the error text points to /badge list.
        KantoGym gym = KantoGym.fromId(gymId);
        if (gym == null) {
            source.method_9213(class_2561.method_43470("Unknown gym id: " + gymId + ". Run /badge list to see valid ids."));
            return 0;
        }
        // Unlike /gymchallenge, this path skips the gym-trainer requirement and awards the badge
        // directly.
        return awardBadge(source, target, gym) ? 1 : 0;
    }

    /** Removes a badge from {@code target} without touching their balance. */
    private static int remove(class_2168 source, class_3222 target, String gymId) {
        KantoGym gym = KantoGym.fromId(gymId);
        if (gym == null) {
            source.method_9213(class_2561.method_43470("Unknown gym id: " + gymId + ". Run /badge list to see valid ids."));
            return 0;
        }
        // removeBadge returns false when the badge was not held. Coins, gems and any trophy item
        // the player carries are left untouched.
        boolean removed = CobblemonEconomy.economy().removeBadge(target.method_5667(), gym.id());
        // This passes true, unlike the read-only commands, so the change is reported beyond the
        // invoking source.
        source.method_9226(
            () -> class_2561.method_43470(removed
                ? "Removed the " + gym.badgeName() + " from " + target.method_5477().getString() + "."
                : target.method_5477().getString() + " does not have the " + gym.badgeName() + "."),
            true
        );
        return removed ? 1 : 0;
    }

    // -------------------------------------------------------------------------
    // /gymchallenge
    // -------------------------------------------------------------------------

    /**
     * Gym-battle completion used by OPs.
     *
     * <p>Before awarding the badge, checks that {@code target} has defeated all required
     * {@link KantoGym#requiredTrainerIds()} via {@code /gymtrainer defeat}. Fails with a
     * descriptive message if any trainer battles remain.
     */
    private static int challenge(class_2168 source, class_3222 target, String gymId) {
        KantoGym gym = KantoGym.fromId(gymId);
        if (gym == null) {
            source.method_9213(class_2561.method_43470("Unknown gym id: " + gymId + ". Run /badge list to see valid ids."));
            return 0;
        }
        // Already holds the badge: silently do nothing.
        if (CobblemonEconomy.economy().hasBadge(target.method_5667(), gym.id())) {
            return 0;
        }
        // Enforce "defeat all trainers inside the gym before facing the leader".
        if (!CobblemonEconomy.economy().hasDefeatedAllTrainers(target.method_5667(), gym)) {
            // The progress message goes to the challenged player, not to the operator who ran the
            // command.
            List<String> defeated = CobblemonEconomy.economy().listDefeatedTrainers(target.method_5667(), gym.id());
            // Example: 3 required trainers and 1 recorded gives "defeat 2 more".
            int remaining = gym.requiredTrainerIds().size() - defeated.size();
            target.method_7353(
                class_2561.method_43470(gym.leaderName() + " won't take you seriously yet - defeat "
                    + remaining + " more trainer(s) in this gym first!"),
                false
            );
            return 0;
        }
        // This is reached only when the badge is not held and every required trainer is recorded.
        return awardBadge(source, target, gym) ? 1 : 0;
    }

    /**
     * Core badge-award logic shared by {@code /badge grant} and {@code /gymchallenge}.
     * Grants the badge, awards PokeCoins + PokeGems, and gives the badge trophy item.
     */
    private static boolean awardBadge(class_2168 source, class_3222 target, KantoGym gym) {
        // The grant is attempted before any reward. A false result means the badge was already
        // recorded, so coins, gems and the trophy are paid once per grant of the badge.
        boolean granted = CobblemonEconomy.economy().grantBadge(target.method_5667(), gym.id());
        if (!granted) {
            source.method_9226(
                () -> class_2561.method_43470(target.method_5477().getString() + " already has the " + gym.badgeName() + "."),
                false
            );
            return false;
        }
        // Coins are added whatever the configured value, while gems are added only when above 0.
        // The broadcast shows both figures, including a gem value of 0.
        long reward = CobblemonEconomy.config().gymBattleWinReward;
        long gems   = CobblemonEconomy.config().gymBadgePokeGemsReward;
        // The result of the balance update is not used, so the badge stays recorded either way.
        CobblemonEconomy.economy().addBalanceAsync(target.method_5667(), Currency.POKECOINS, reward);
        if (gems > 0) CobblemonEconomy.economy().addBalanceAsync(target.method_5667(), Currency.POKEGEMS, gems);

        // Physical trophy
        BadgeItems.give(target, gym);

        // This announcement goes to every online player, not just the operator.
        MinecraftServer server = source.method_9211();
        server.method_3760().method_43514(
            class_2561.method_43470(target.method_5477().getString() + " defeated " + gym.leaderName()
                + " and earned the " + gym.badgeName() + "! (+" + reward + " PokeCoins, +" + gems + " PokeGems)"),
            false
        );

        // Full 8-badge milestone
        if (CobblemonEconomy.economy().hasAllBadges(target.method_5667())) {
            // This is checked after the new badge is recorded, so it fires on the grant that
            // completes the set. It can fire again if a removed badge is granted back.
            server.method_3760().method_43514(
                class_2561.method_43470(target.method_5477().getString() + " has collected all 8"
                    + " Kanto badges and can now challenge the monthly tournament, trade Pokemon on the"
                    + " auction house, and enter the rare zone!"),
                false
            );
        }
        return true;
    }

    // -------------------------------------------------------------------------
    // /elitechallenge - Elite Four gate
    // -------------------------------------------------------------------------

    /**
     * Grants an Elite Four conquest after verifying prerequisites:
     *
     * <ol>
     *   <li>The challenger must hold all {@link KantoGym#TOTAL} Kanto badges.
     *   <li>Members must be defeated in order (the previous member first).
     *   <li>Each member can only be defeated once (re-challengers are told so).
     * </ol>
     *
     * <p>On first conquest of Lance the player is broadcast as a Pokemon Master.
     */
    private static int eliteChallenge(class_2168 source, class_3222 target, String memberId) {
        // An unknown id lists the four valid ids in the error.
        EliteFourMember member = EliteFourMember.fromId(memberId);
        if (member == null) {
            source.method_9213(class_2561.method_43470("Unknown Elite Four member id: " + memberId
                + ". Valid: lorelei, bruno, agatha, lance."));
            return 0;
        }

        // Prerequisite: all badges
        if (!CobblemonEconomy.economy().hasAllBadges(target.method_5667())) {
            // The count is only fetched to build the refusal message; the gate itself is
            // hasAllBadges.
            int owned = CobblemonEconomy.economy().countBadges(target.method_5667());
            target.method_7353(class_2561.method_43470(
                "The Elite Four only accept challengers holding all " + KantoGym.TOTAL
                + " Kanto badges. You have " + owned + "/" + KantoGym.TOTAL + "."
            ), false);
            return 0;
        }

        // Prerequisite: previous member must be defeated first
        EliteFourMember previous = member.previous();
        // previous() is null for the first member, so that member needs only the badges.
        if (previous != null && !CobblemonEconomy.economy().hasDefeatedEliteFourMember(target.method_5667(), previous.id())) {
            target.method_7353(class_2561.method_43470(
                "You must defeat " + capitalize(previous.id()) + " before challenging "
                + capitalize(member.id()) + "!"), false);
            return 0;
        }

        // Already defeated?
        boolean newlyDefeated = CobblemonEconomy.economy()
            .markEliteFourMemberDefeated(target.method_5667(), member.id());
        if (!newlyDefeated) {
            target.method_7353(class_2561.method_43470("You've already conquered " + capitalize(member.id()) + "."), false);
            return 0;
        }

        // Reward + broadcast
        CobblemonEconomy.economy().addBalanceAsync(target.method_5667(), Currency.POKECOINS, member.pokeCoinsReward());
        CobblemonEconomy.economy().addBalanceAsync(target.method_5667(), Currency.POKEGEMS,    member.pokeGemsReward());

        MinecraftServer server = source.method_9211();
        server.method_3760().method_43514(
            class_2561.method_43470(target.method_5477().getString() + " defeated Elite Four "
                + capitalize(member.id()) + "! (+" + member.pokeCoinsReward()
                + " PokeCoins, +" + member.pokeGemsReward() + " PokeGems)"),
            false
        );

        // Because each member requires the previous one, a new Lance win means the earlier members
        // are already recorded.
        if (member == EliteFourMember.LANCE) {
            server.method_3760().method_43514(
                class_2561.method_43470(target.method_5477().getString() + " has conquered the ENTIRE Elite Four and is a true Pokemon Master!"),
                false
            );
        }
        return 1;
    }

    // -------------------------------------------------------------------------
    // /badges claim - reconcile badge items with DB records
    // -------------------------------------------------------------------------

    /**
     * Re-creates any badge trophy items the player has a DB record for but no
     * longer carries.
     *
     * <p>Already-carried items are skipped; only truly missing trophies are given.
     */
    private static int claimBadgeItems(class_2168 source) {
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("This command must be run by a player."));
            return 0;
        }

        // Only stored badges that match a KantoGym id are considered.
        List<String> owned = CobblemonEconomy.economy().listBadges(player.method_5667());
        int given = 0;
        for (KantoGym gym : KantoGym.values()) {
            if (!owned.contains(gym.id())) continue;              // player hasn't earned it
            // A badge whose trophy the player already carries is skipped, so claiming twice never
            // duplicates items.
            if (BadgeItems.playerHasBadgeItem(player, gym)) continue; // already carried it
            BadgeItems.give(player, gym);
            given++;
        }

        // An empty list and a full set of trophies both return 0 but get different messages.
        if (given == 0) {
            player.method_7353(class_2561.method_43470(
                owned.isEmpty() ? "You haven't earned any badges yet." : "You're already carrying all your badge trophies."
            ), false);
        } else {
            player.method_7353(class_2561.method_43470("Restored " + given + " badge trophy item(s)."), false);
        }
        // The result is the number of items given, so a claim that restores nothing returns 0.
        return given;
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private static String capitalize(String s) {
        // Null or empty input is returned unchanged. Only the first character is upper-cased:
        // "lorelei" becomes "Lorelei".
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    // -------------------------------------------------------------------------
    // /gymtrainer defeat
    // -------------------------------------------------------------------------

    /**
     * Records a per-trainer victory inside a gym (OP-only).
     *
     * <p>Once all required trainers are recorded, {@code /gymchallenge} on the gym leader
     * will succeed.
     *
     * <p>{@code trainerId} must appear in {@link KantoGym#requiredTrainerIds()} for the
     * specified gym.
     */
    private static int defeatTrainer(
        class_2168 source,
        class_3222 target,
        String gymId,
        String trainerId
    ) {
        KantoGym gym = KantoGym.fromId(gymId);
        if (gym == null) {
            source.method_9213(class_2561.method_43470("Unknown gym id: " + gymId));
            return 0;
        }
        // The trainer id must exactly match an entry in the gym's required list, so unlisted names
        // are never recorded.
        if (!gym.requiredTrainerIds().contains(trainerId)) {
            source.method_9213(class_2561.method_43470("Unknown trainer id '" + trainerId + "' for gym " + gymId + "."));
            return 0;
        }

        boolean newlyRecorded = CobblemonEconomy.economy()
            .markTrainerDefeated(target.method_5667(), gym.id(), trainerId);
        // A trainer already recorded returns 0 with no message to either side.
        if (!newlyRecorded) {
            // Already recorded - no-op, no feedback needed.
            return 0;
        }

        // Summarise progress for the targeted player.
        List<String> defeated = CobblemonEconomy.economy().listDefeatedTrainers(target.method_5667(), gym.id());
        // Example: 4 required trainers and 2 recorded shows "(2/4 in ...)".
        int total = gym.requiredTrainerIds().size();
        target.method_7353(class_2561.method_43470("Gym trainer defeated! ("
            + defeated.size() + "/" + total + " in " + gym.leaderName() + "'s gym)"), false);
        // This uses >= rather than ==, so the "will battle you now" line also appears if the
        // recorded count exceeds the required count.
        if (defeated.size() >= total) {
            target.method_7353(class_2561.method_43470("You've beaten every trainer here - "
                + gym.leaderName() + " will battle you now!"), false);
        }
        return 1;
    }

    // -------------------------------------------------------------------------
    // /badge list
    // -------------------------------------------------------------------------

    /** Lists all known Kanto gym ids, leader names, and badge names to the OP. */
    private static int listGyms(class_2168 source) {
        StringBuilder sb = new StringBuilder("Kanto gyms:\n");
        for (KantoGym gym : KantoGym.values()) {
            sb.append("  ").append(gym.id())
              .append(" - ").append(gym.leaderName())
              .append(" (").append(gym.badgeName()).append(")")
              .append(" - trainers: ").append(String.join(", ", gym.requiredTrainerIds()))
              .append("\n");
        }
        // trim() drops the trailing newline added after the last gym.
        source.method_9226(() -> class_2561.method_43470(sb.toString().trim()), false);
        return 1;
    }
}
