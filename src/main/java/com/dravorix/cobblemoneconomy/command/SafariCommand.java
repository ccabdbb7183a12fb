/*
 * Registers the /safari command tree and turns each subcommand into one call on the shared Safari
 * manager, then reports the outcome to the player or command source. Player actions (the status
 * overview, buying a ticket or extras, opening the Lodge shop, leaving) and operator setup (grant,
 * arrival point, portal and exit corners, counter, reload) all fetch the manager through
 * CobblemonEconomy.safari(). Manager methods report a refusal by returning a message string and
 * success by returning null, so each handler prints that string in red and returns 0, or returns
 * 1. Setup handlers write straight into the manager's live config object and call saveConfig right
 * after, so a change applies and persists at once.
 */
package com.dravorix.cobblemoneconomy.command;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.economy.Currency;
import com.dravorix.cobblemoneconomy.safari.SafariConfig;
import com.dravorix.cobblemoneconomy.safari.SafariManager;
import com.dravorix.cobblemoneconomy.safari.SafariPending;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

/**
 * The {@code /safari} command: the Safari Zone overview and counter offers,
 * buying tickets and extras, leaving a trip early, and the admin commands
 * that set the arrival point, portal, exit gate and counter.
 */
public final class SafariCommand {

    /**
     * Only the static register entry point is used, so no instances are made.
     */
    private SafariCommand() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Every handler returns 1 on success and 0 on refusal, and that value is the command's
        // result. Each admin branch is gated by requires at permission level 2, so other sources
        // can neither see nor run it. The lots argument of grant is parsed with a minimum of 1, so
        // zero or negative counts never reach the manager.
        dispatcher.register(
            class_2170.method_9247("safari")
                // /safari -- session status, or the overview with the counter offers.
                .executes(ctx -> status(ctx.getSource()))
                .then(class_2170.method_9247("buy")
                    .then(class_2170.method_9247("ticket")
                        .executes(ctx -> buy(ctx.getSource(), Buy.TICKET)))
                    .then(class_2170.method_9247("balls")
                        .executes(ctx -> buy(ctx.getSource(), Buy.BALLS)))
                    .then(class_2170.method_9247("time")
                        .executes(ctx -> buy(ctx.getSource(), Buy.TIME))))
                .then(class_2170.method_9247("shop")
                    .executes(ctx -> openLodge(ctx.getSource())))
                // /safari leave -- end the current trip early.
                .then(class_2170.method_9247("leave")
                    .executes(ctx -> leave(ctx.getSource())))
                // /safari grant <player> <what> <lots> -- admin grant to an online player.
                .then(class_2170.method_9247("grant")
                    .requires(src -> src.method_9259(2))
                    .then(class_2170.method_9244("player", StringArgumentType.word())
                    .then(class_2170.method_9244("what", StringArgumentType.word())
                    .then(class_2170.method_9244("lots", IntegerArgumentType.integer(1))
                    .executes(ctx -> grant(ctx.getSource(),
                        StringArgumentType.getString(ctx, "player"),
                        StringArgumentType.getString(ctx, "what"),
                        IntegerArgumentType.getInteger(ctx, "lots")))))))
                .then(class_2170.method_9247("setentry")
                    .requires(s -> s.method_9259(2))
                    .executes(ctx -> setEntry(ctx.getSource())))
                .then(class_2170.method_9247("setportal")
                    .requires(s -> s.method_9259(2))
                    .then(class_2170.method_9247("1")
                        .executes(ctx -> setPortal(ctx.getSource(), 1)))
                    .then(class_2170.method_9247("2")
                        .executes(ctx -> setPortal(ctx.getSource(), 2))))
                .then(class_2170.method_9247("setexit")
                    .requires(s -> s.method_9259(2))
                    .then(class_2170.method_9247("1")
                        .executes(ctx -> setExit(ctx.getSource(), 1)))
                    .then(class_2170.method_9247("2")
                        .executes(ctx -> setExit(ctx.getSource(), 2))))
                .then(class_2170.method_9247("setcounter")
                    .requires(s -> s.method_9259(2))
                    .executes(ctx -> setCounter(ctx.getSource())))
                .then(class_2170.method_9247("reload")
                    .requires(s -> s.method_9259(2))
                    .executes(ctx -> {
                        CobblemonEconomy.safari().reload();
                        ctx.getSource().method_9226(() -> class_2561.method_43470("Safari config reloaded."), true);
                        return 1;
                    }))
        );
    }

    /**
     * Selects which manager purchase runs in buy and which confirmation lines follow it.
     */
    private enum Buy { TICKET, BALLS, TIME }

    /** Opens the Safari Lodge shop for the player, or tells them why it was refused. */
    private static int openLodge(class_2168 source) {
        class_3222 player = source.method_44023();
        SafariManager safari = CobblemonEconomy.safari();
        if (player == null || safari == null) {
            return 0;
        }
        // A non-null return is the reason the shop could not open, and null means it opened.
        String refused = safari.openLodge(player);
        if (refused != null) {
            player.method_7353(class_2561.method_43470(refused).method_27692(class_124.field_1061), false);
            return 0;
        }
        return 1;
    }

    private static int grant(class_2168 source, String playerName, String what, int lots) {
        SafariManager safari = CobblemonEconomy.safari();
        if (safari == null || source.method_9211() == null) {
            return 0;
        }
        // The name is matched only against players who are online now; any other name is reported
        // back to the sender.
        class_3222 target = source.method_9211().method_3760().method_14566(playerName);
        if (target == null) {
            source.method_9213(class_2561.method_43470(playerName + " is not online."));
            return 0;
        }
        // A refusal is shown both to the target player and to the admin who issued the grant, so
        // both learn why nothing was granted.
        String refused = safari.grant(target, what, lots);
        if (refused != null) {
            target.method_7353(class_2561.method_43470(refused).method_27692(class_124.field_1061), false);
            source.method_9213(class_2561.method_43470(refused));
            return 0;
        }
        return 1;
    }

    private static int status(class_2168 source) {
        class_3222 player = source.method_44023();
        SafariManager safari = CobblemonEconomy.safari();
        if (player == null || safari == null) {
            return 0;
        }
        SafariConfig cfg = safari.config();

        // During a trip only the time left and the leave hint are shown, and the method returns
        // early. The counter listing below is only for players who are not on a trip.
        if (safari.hasSession(player)) {
            player.method_7353(class_2561.method_43470("Safari: " + SafariManager.format(safari.secondsLeft(player)) + " left")
                .method_27692(class_124.field_1054), false);
            player.method_7353(class_2561.method_43470("Only Safari Balls work in here. /safari leave to go early.")
                .method_27692(class_124.field_1080), false);
            return 1;
        }

        // The balance is read once here, so all three offers below judge affordability against the
        // same figure.
        long coins = CobblemonEconomy.economy().getBalance(player.method_5667(), Currency.POKECOINS);
        SafariPending.Extras waiting = safari.pendingFor(player);

        player.method_7353(class_2561.method_43470("The Safari Zone")
            .method_27695(new class_124[] {class_124.field_1060, class_124.field_1067}), false);

        // 1. What a ticket gets you.
        player.method_7353(class_2561.method_43470("A ticket buys you " + cfg.sessionMinutes + " minutes and "
            + cfg.startingBalls + " Safari Balls in a world of its own.")
            .method_27692(class_124.field_1080), false);

        // 2. The rules inside the zone.
        player.method_7353(class_2561.method_43470("Before you go in").method_27692(class_124.field_1054), false);
        for (String rule : new String[] {
            "Only Safari Balls throw in there — your own Poke Balls stay in your bag.",
            "The balls are the Lodge's. Whatever you don't use comes back to us.",
            "No mining or building. You're there to catch.",
            "You drop in from the sky — pick your patch of ground on the way down.",
            "When the clock runs out you go home, ready or not. So does leaving early, by any route."
        }) {
            player.method_7353(class_2561.method_43470("  • " + rule).method_27692(class_124.field_1080), false);
        }

        // 3. The counter: the paid options, each as a button.
        player.method_7353(class_2561.method_43470("At the counter").method_27692(class_124.field_1054)
            .method_10852(class_2561.method_43470("   (you have " + String.format("%,d", coins) + " PokeCoins)")
                .method_27692(class_124.field_1063)), false);
        // Each offer line takes its price and its description from the loaded config. Clicking an
        // affordable line leads back into buy through the registered /safari buy subcommands.
        player.method_7353(offer(cfg.ticketCost, coins, "Safari Ticket",
            cfg.sessionMinutes + " min, " + cfg.startingBalls + " balls", "/safari buy ticket"), false);
        player.method_7353(offer(cfg.extraBallsCost, coins, "+" + cfg.extraBallsAmount + " Safari Balls",
            "up to " + cfg.maxExtras + " lots per trip", "/safari buy balls"), false);
        player.method_7353(offer(cfg.extraTimeCost, coins, "+" + cfg.extraTimeMinutes + " Minutes",
            "up to " + cfg.maxExtras + " lots per trip", "/safari buy time"), false);

        if (!waiting.isEmpty()) {
            // Pending extras are stored as lots, so each count is multiplied by its per-lot
            // amount. Example: 2 ball lots at 10 balls each and 1 time lot at 5 minutes show as
            // +20 balls, +5 minutes.
            player.method_7353(class_2561.method_43470("Already waiting for your next trip: +"
                + (waiting.ballLots * cfg.extraBallsAmount) + " balls, +"
                + (waiting.timeLots * cfg.extraTimeMinutes) + " minutes")
                .method_27692(class_124.field_1075), false);
        }

        // The closing hint depends on the manager's atCounter check for where the player stands.
        // The setcounter confirmation says tickets can only be bought within the counter radius.
        player.method_7353(class_2561.method_43470(safari.atCounter(player)
                ? "Buy from the attendant, then walk through the gate."
                : "Everything above is bought at the Safari Lodge counter.")
            .method_27692(class_124.field_1080), false);
        return 1;
    }

    /** One counter offer: clickable when affordable, otherwise a hover saying how much is missing. */
    private static class_5250 offer(long cost, long coins, String label, String note, String command) {
        // Coins equal to the cost count as affordable. Example: a cost of 500 with 320 coins is
        // not affordable, and the hover reads "You need 180 more PokeCoins". With 500 coins or
        // more the line turns green and clickable.
        boolean afford = coins >= cost;
        class_5250 line = class_2561.method_43470("  [ " + label + " ] ")
            .method_27692(afford ? class_124.field_1060 : class_124.field_1063)
            .method_10852(class_2561.method_43470(String.format("%,d", cost))
                .method_27692(afford ? class_124.field_1065 : class_124.field_1063))
            .method_10852(class_2561.method_43470("   " + note).method_27692(class_124.field_1063));
        if (afford) {
            // The click event carries the /safari buy subcommand passed in by status. A click
            // therefore goes through the normal buy path and all of the manager's refusal checks.
            line.method_10862(line.method_10866()
                .method_10958(new class_2558(class_2558.class_2559.field_11750, command))
                .method_10949(new class_2568(class_2568.class_5247.field_24342,
                    class_2561.method_43470("Click to buy — " + String.format("%,d", cost) + " PokeCoins"))));
        } else {
            line.method_10862(line.method_10866()
                .method_10949(new class_2568(class_2568.class_5247.field_24342,
                    class_2561.method_43470("You need " + String.format("%,d", cost - coins) + " more PokeCoins"))));
        }
        return line;
    }

    private static int buy(class_2168 source, Buy what) {
        class_3222 player = source.method_44023();
        SafariManager safari = CobblemonEconomy.safari();
        if (player == null || safari == null) {
            return 0;
        }
        SafariConfig cfg = safari.config();
        // The manager does every check and the charge. A non-null string is the refusal, and then
        // no confirmation is printed.
        String refused = switch (what) {
            case TICKET -> safari.buyTicket(player);
            case BALLS -> safari.buyBalls(player);
            case TIME -> safari.buyTime(player);
        };
        if (refused != null) {
            player.method_7353(class_2561.method_43470(refused).method_27692(class_124.field_1061), false);
            return 0;
        }
        switch (what) {
            case TICKET -> {
                // Pending extras are read after the purchase succeeds, so the totals include any
                // lots already queued for the next trip. Example: 30 session minutes plus 2 time
                // lots of 10 minutes shows 50 minutes.
                SafariPending.Extras now = safari.pendingFor(player);
                player.method_7353(class_2561.method_43470("Safari Ticket purchased for "
                        + String.format("%,d", cfg.ticketCost) + " PokeCoins — walk through the gate when you're ready.")
                    .method_27692(class_124.field_1060), false);
                player.method_7353(class_2561.method_43470("It includes "
                        + (cfg.sessionMinutes + now.timeLots * cfg.extraTimeMinutes) + " minutes and "
                        + (cfg.startingBalls + now.ballLots * cfg.extraBallsAmount) + " Safari Balls.")
                    .method_27692(class_124.field_1080), false);
            }
            case BALLS -> {
                // The totals are read after buyBalls returns, so they reflect whatever that
                // purchase recorded as pending.
                SafariPending.Extras now = safari.pendingFor(player);
                player.method_7353(class_2561.method_43470("+" + cfg.extraBallsAmount + " Safari Balls for "
                        + String.format("%,d", cfg.extraBallsCost) + " PokeCoins.")
                    .method_27692(class_124.field_1060), false);
                player.method_7353(class_2561.method_43470("Your next trip: "
                        + (cfg.startingBalls + now.ballLots * cfg.extraBallsAmount) + " balls, "
                        + (cfg.sessionMinutes + now.timeLots * cfg.extraTimeMinutes) + " minutes.")
                    .method_27692(class_124.field_1080), false);
            }
            case TIME -> {
                // The next-trip line uses the same formula as the balls case: the base amount plus
                // the queued lots times the per-lot amount.
                SafariPending.Extras now = safari.pendingFor(player);
                player.method_7353(class_2561.method_43470("+" + cfg.extraTimeMinutes + " minutes for "
                        + String.format("%,d", cfg.extraTimeCost) + " PokeCoins.")
                    .method_27692(class_124.field_1060), false);
                player.method_7353(class_2561.method_43470("Your next trip: "
                        + (cfg.startingBalls + now.ballLots * cfg.extraBallsAmount) + " balls, "
                        + (cfg.sessionMinutes + now.timeLots * cfg.extraTimeMinutes) + " minutes.")
                    .method_27692(class_124.field_1080), false);
            }
        }
        return 1;
    }

    private static int leave(class_2168 source) {
        class_3222 player = source.method_44023();
        SafariManager safari = CobblemonEconomy.safari();
        if (player == null || safari == null) {
            return 0;
        }
        // The session check comes first, so exit is only called for a player who is on a trip.
        // exit is given the farewell message to show.
        if (!safari.hasSession(player)) {
            player.method_7353(class_2561.method_43470("You're not on a Safari trip.").method_27692(class_124.field_1061), false);
            return 0;
        }
        safari.exit(player, "You've left the Safari Zone.");
        return 1;
    }

    private static int setEntry(class_2168 source) {
        class_3222 player = source.method_44023();
        SafariManager safari = CobblemonEconomy.safari();
        if (player == null || safari == null) {
            return 0;
        }
        // The player's dimension id, as a string, is compared with the configured Safari
        // dimension. The arrival point is only accepted from inside that dimension.
        String here = player.method_37908().method_27983().method_29177().toString();
        if (!here.equals(safari.config().dimension)) {
            source.method_9213(class_2561.method_43470("Stand inside " + safari.config().dimension + " to set the arrival point. You are in " + here + "."));
            return 0;
        }
        // The exact coordinates and facing yaw are stored, not floored like the gate corners.
        // saveConfig runs straight after, so the change persists.
        safari.config().entryX = player.method_23317();
        safari.config().entryY = player.method_23318();
        safari.config().entryZ = player.method_23321();
        safari.config().entryYaw = player.method_36454();
        safari.saveConfig();
        source.method_9226(() -> class_2561.method_43470(String.format("Safari arrival set to %.1f, %.1f, %.1f",
            player.method_23317(), player.method_23318(), player.method_23321())), true);
        return 1;
    }

    private static int setCounter(class_2168 source) {
        class_3222 player = source.method_44023();
        SafariManager safari = CobblemonEconomy.safari();
        if (player == null || safari == null) {
            return 0;
        }
        SafariConfig cfg = safari.config();
        // Unlike the arrival point, the counter can be placed in any dimension, and that dimension
        // is recorded with the coordinates.
        cfg.counterDimension = player.method_37908().method_27983().method_29177().toString();
        cfg.counterX = player.method_23317();
        cfg.counterY = player.method_23318();
        cfg.counterZ = player.method_23321();
        // counterRadius is not changed here. It is only reported in the confirmation.
        cfg.counterSet = true;
        safari.saveConfig();
        source.method_9226(() -> class_2561.method_43470(String.format("Safari counter set to %.1f, %.1f, %.1f — tickets can only be bought within %.0f blocks.",
            cfg.counterX, cfg.counterY, cfg.counterZ, cfg.counterRadius)), true);
        return 1;
    }

    /**
     * Sets one corner of the exit gate at the player's block position. Must be
     * run inside the Safari dimension; the gate is live once both corners are set.
     */
    private static int setExit(class_2168 source, int which) {
        class_3222 player = source.method_44023();
        SafariManager safari = CobblemonEconomy.safari();
        if (player == null || safari == null) {
            return 0;
        }
        SafariConfig cfg = safari.config();
        String here = player.method_37908().method_27983().method_29177().toString();
        if (!here.equals(cfg.dimension)) {
            source.method_9213(class_2561.method_43470("Stand inside " + cfg.dimension + " to set the exit gate."));
            return 0;
        }
        // Math.floor gives the block the player stands in, negatives included: x = -3.7 becomes
        // -4, where a plain int cast would give -3.
        int x = (int) Math.floor(player.method_23317());
        int y = (int) Math.floor(player.method_23318());
        int z = (int) Math.floor(player.method_23321());
        if (which == 1) {
            cfg.exitX1 = x;
            cfg.exitY1 = y;
            cfg.exitZ1 = z;
        } else {
            cfg.exitX2 = x;
            cfg.exitY2 = y;
            cfg.exitZ2 = z;
        }
        // A corner left at 0, 0, 0 counts as unset.
        cfg.exitSet = (cfg.exitX1 != 0 || cfg.exitY1 != 0 || cfg.exitZ1 != 0)
                   && (cfg.exitX2 != 0 || cfg.exitY2 != 0 || cfg.exitZ2 != 0);
        // The config is saved after each corner, so a half-set gate persists with exitSet false
        // until the other corner is placed.
        safari.saveConfig();
        source.method_9226(() -> class_2561.method_43470("Exit corner " + which + " set to " + x + ", " + y + ", " + z
            + (cfg.exitSet ? " — exit gate is live." : " — set the other corner to finish.")), true);
        return 1;
    }

    /**
     * Sets one corner of the entry portal at the player's block position.
     * Corner 1 also records the portal's dimension.
     */
    private static int setPortal(class_2168 source, int which) {
        class_3222 player = source.method_44023();
        SafariManager safari = CobblemonEconomy.safari();
        if (player == null || safari == null) {
            return 0;
        }
        SafariConfig cfg = safari.config();
        // The same flooring as the exit corners maps the player's position to a whole block.
        int x = (int) Math.floor(player.method_23317());
        int y = (int) Math.floor(player.method_23318());
        int z = (int) Math.floor(player.method_23321());
        if (which == 1) {
            // Only corner 1 records portalDimension. Corner 2 reuses whatever dimension corner 1
            // last set.
            cfg.portalDimension = player.method_37908().method_27983().method_29177().toString();
            cfg.portalX1 = x;
            cfg.portalY1 = y;
            cfg.portalZ1 = z;
        } else {
            cfg.portalX2 = x;
            cfg.portalY2 = y;
            cfg.portalZ2 = z;
        }
        // A corner left at 0, 0, 0 counts as unset.
        cfg.portalSet = (cfg.portalX1 != 0 || cfg.portalY1 != 0 || cfg.portalZ1 != 0)
                     && (cfg.portalX2 != 0 || cfg.portalY2 != 0 || cfg.portalZ2 != 0);
        // The config is saved after each corner, so the portalSet flag is stored exactly as just
        // computed.
        safari.saveConfig();
        source.method_9226(() -> class_2561.method_43470("Portal corner " + which + " set to " + x + ", " + y + ", " + z
            + (cfg.portalSet ? " — gate is live." : " — set the other corner to finish.")), true);
        return 1;
    }
}
