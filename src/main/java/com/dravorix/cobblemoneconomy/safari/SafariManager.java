package com.dravorix.cobblemoneconomy.safari;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.economy.Currency;
import com.dravorix.cobblemoneconomy.faction.bingo.BingoManager;
import com.dravorix.cobblemoneconomy.faction.bingo.BingoTask;
import com.dravorix.cobblemoneconomy.item.ModItems;
import com.dravorix.cobblemoneconomy.shop.ShopCategory;
import com.dravorix.cobblemoneconomy.shop.ShopConfig;
import com.dravorix.cobblemoneconomy.shop.ShopItem;
import com.dravorix.cobblemoneconomy.shop.ShopManager;
import com.dravorix.cobblemoneconomy.warp.SafeRandomTeleport;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.item.PokeBallItem;
import com.cobblemon.mod.common.pokeball.PokeBall;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.Unit;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * The Safari Zone runtime: tickets, timed sessions, the Lodge shop and ball rules.
 *
 * <p>Inside the zone only the configured Safari Ball works: every other
 * Cobblemon ball is refused when used, and refunded if it is thrown and hits.
 * Balls handed out for a trip are tagged so that exactly those are taken
 * back when the trip ends.
 */
public final class SafariManager {

    private static final int TICK_INTERVAL = 20;
    /**
     * Grace period after sendHome during which evictStrays leaves that player alone.
     */
    private static final long EVICT_COOLDOWN_MS = 10_000L;

    /**
     * Key in the stack's custom data that takeBalls looks for. Renaming it means balls tagged
     * under the old key are no longer taken back.
     */
    private static final String ISSUED_TAG = "conquest_safari_issued";

    private final File configFile;
    private SafariConfig config;
    /**
     * Kept in memory only and keyed by player UUID. The join handler deals with players found
     * inside the zone without a session.
     */
    private final Map<UUID, Session> sessions = new HashMap<>();
    /** Per-player retry cooldown after a refused portal entry, so the
     *  refusal isn't repeated every second while they stand in it; a player
     *  sent home is held until they step out of the box. */
    private final Map<UUID, Long> portalCooldown = new HashMap<>();
    /** Keeps a player who was just sent home from being evicted again
     *  before the teleport has landed. */
    private final Map<UUID, Long> evictCooldown = new HashMap<>();
    private final SafariPending pending;
    private int tickCounter;
    /** The Lodge shop, created on first use. */
    private ShopManager lodgeShop;

    public SafariManager(File configFile) {
        this.configFile = configFile;
        this.config = SafariConfig.load(configFile);
        this.pending = new SafariPending(new File(configFile.getParentFile(), "safari_pending.json"));
    }

    public void reload() { this.config = SafariConfig.load(configFile); }
    public SafariConfig config() { return config; }

    /** Persists admin-side config changes (portal/exit corners). */
    public void saveConfig() { config.save(configFile); }

    /** Whether a player is physically inside the safari dimension. */
    public boolean inSafari(class_3222 player) {
        // Compares the full namespaced dimension id, so config.dimension must use the same form,
        // e.g. "minecraft:overworld".
        return player.method_37908().method_27983().method_29177().toString().equals(config.dimension);
    }

    public boolean hasSession(class_3222 player) { return sessions.containsKey(player.method_5667()); }

    /** Seconds left on the player's session, or 0 with none. */
    public long secondsLeft(class_3222 player) {
        Session s = sessions.get(player.method_5667());
        return s == null ? 0 : s.secondsLeft();
    }

    // ================================================================
    // Wiring
    // ================================================================

    public void register() {
        ServerTickEvents.END_SERVER_TICK.register(this::onTick);

        // Logging out ends the trip: bar hidden, issued balls taken back.
        ServerPlayConnectionEvents.DISCONNECT.register(
                (handler, server) -> {
                    class_3222 p = handler.method_32311();
                    if (p != null) {
                        Session gone = sessions.remove(p.method_5667());
                        if (gone != null) { hideBar(gone); takeBalls(p); }
                    }
                });

        // A player who joins inside the zone without a session lost their
        // trip while away: take the issued balls back and send them home.
        ServerPlayConnectionEvents.JOIN.register(
                (handler, sender, server) -> {
                    class_3222 p = handler.method_32311();
                    if (p != null && inSafari(p) && !hasSession(p)) {
                        takeBalls(p);
                        sendHome(p, null); // sets the cooldown evictStrays waits out
                        p.method_7353(class_2561.method_43470("Your Safari trip ended while you were away.")
                                .method_27692(class_124.field_1054), false);
                    }
                });

        // Fainting ends the trip: bar hidden, session cleared.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            // The session and bar are cleared and the issued balls taken back here. If the player
            // is still in the zone afterwards, evictStrays sends them home on a later pass.
            if (entity instanceof class_3222 sp) {
                Session gone = sessions.remove(sp.method_5667());
                if (gone == null) return;
                hideBar(gone);
                takeBalls(sp);
                sp.method_7353(class_2561.method_43470("You fainted \u2014 your Safari trip has ended.")
                        .method_27692(class_124.field_1054), false);
            }
        });

        // Ball refusal: only Safari Balls work in the zone.
        UseItemCallback.EVENT.register((player, world, hand) -> {
            class_1799 stack = player.method_5998(hand);
            // Only the server side is handled. Client calls and everything outside the zone pass
            // through unchanged.
            if (!(world.method_8608()) && player instanceof class_3222 sp) {
                if (inSafari(sp) && isBlockedBall(stack)) {
                    sp.method_7353(class_2561.method_43470("Only Safari Balls work in here.")
                            .method_27692(class_124.field_1061), true);
                    // Failing with the stack cancels the use, so the ball is never thrown. Pass
                    // lets other handlers continue.
                    return class_1271.method_22431(stack);
                }
            }
            return class_1271.method_22430(stack);
        });

        // Applies the zone's catch rate multiplier to throws made inside the zone.
        CobblemonEvents.POKEMON_CATCH_RATE.subscribe(
                Priority.NORMAL, event -> {
                    // Throwable is caught so a failure here is logged instead of escaping into the
                    // event dispatch.
                    try {
                        // A multiplier of exactly 1.0 skips the write. Example: catch rate 0.5
                        // with multiplier 1.5 becomes 0.75.
                        if (config.catchRateMultiplier != 1.0) {
                            class_1309 thrower = event.getThrower();
                            if (thrower instanceof class_3222 sp && inSafari(sp)) {
                                event.setCatchRate((float)(event.getCatchRate() * config.catchRateMultiplier));
                            }
                        }
                    } catch (Throwable t) {
                        CobblemonEconomy.LOGGER.warn("[Safari] catch rate hook failed: {}", t.toString());
                    }
                    return Unit.INSTANCE;
                });

        // Backstop for balls that were thrown anyway: any ball other than
        // the Safari Ball is cancelled on hit and one of it is given back.
        CobblemonEvents.THROWN_POKEBALL_HIT.subscribe(
                Priority.HIGHEST, event -> {
                    try {
                        class_1297 owner = event.getPokeBall().method_24921();
                        if (owner instanceof class_3222 sp && inSafari(sp)) {
                            PokeBall b = event.getPokeBall().getPokeBall();
                            class_2960 id = b == null ? null : b.getName();
                            // The ball's name id is compared with the same config.ballItem string
                            // used for the item, so the configured id has to match both.
                            if (id != null && !id.toString().equals(config.ballItem)) {
                                event.cancel();
                                PokeBallItem item = b.item();
                                if (item != null && item != class_1802.field_8162) {
                                    class_1799 refund = new class_1799(item, 1);
                                    // When the inventory cannot take the whole stack, the leftover
                                    // stays in refund and is dropped. A full insert leaves refund
                                    // empty.
                                    if (!sp.method_31548().method_7394(refund) && !refund.method_7960()) {
                                        sp.method_7328(refund, false); // no room: drop it
                                    }
                                    // Marks the inventory changed so the refund is synced.
                                    sp.method_31548().method_5431();
                                }
                                sp.method_7353(class_2561.method_43470("Only Safari Balls work in here "
                                        + "\u2014 your " + id.method_12832().replace('_', ' ')
                                        + " was returned.").method_27692(class_124.field_1061), true);
                            }
                        }
                    } catch (Throwable t) {
                        CobblemonEconomy.LOGGER.warn("[Safari] ball refund check failed: {}", t.toString());
                    }
                    return Unit.INSTANCE;
                });

        // Terrain protection: no breaking blocks and no placing them inside
        // the zone, unless ops are allowed to bypass it.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, be) -> {
            if (!config.protectTerrain || !(player instanceof class_3222 sp)) return true;
            // Bypassing needs both the config flag and the permission check.
            if (inSafari(sp) && !(config.protectTerrainOpsBypass && sp.method_5687(2))) {
                sp.method_7353(class_2561.method_43470("You're here to catch, not to mine.")
                        .method_27692(class_124.field_1061), true);
                return false;
            }
            return true;
        });
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            if (!config.protectTerrain || !(player instanceof class_3222 sp)) return class_1269.field_5811;
            if (inSafari(sp) && !(config.protectTerrainOpsBypass && sp.method_5687(2))) {
                // Only a held class_1747 is refused. Any other held item passes, so using a block
                // without placing one still goes through.
                return player.method_5998(hand).method_7909() instanceof class_1747
                        ? class_1269.field_5814 : class_1269.field_5811;
            }
            return class_1269.field_5811;
        });
    }

    /**
     * Starts a trip for players without a session who stand inside the
     * configured portal box. A refusal is shown once, then retried after a
     * short cooldown; stepping out of the box clears the cooldown.
     */
    private void checkPortal(MinecraftServer server) {
        if (!config.enabled || !config.portalSet) return;
        // Corners may be set in any order. min/max turns them into an inclusive block box, e.g.
        // X1=10, X2=7 gives 7..10, four blocks wide.
        int x1 = Math.min(config.portalX1, config.portalX2);
        int x2 = Math.max(config.portalX1, config.portalX2);
        int y1 = Math.min(config.portalY1, config.portalY2);
        int y2 = Math.max(config.portalY1, config.portalY2);
        int z1 = Math.min(config.portalZ1, config.portalZ2);
        int z2 = Math.max(config.portalZ1, config.portalZ2);
        long now = System.currentTimeMillis();
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!p.method_37908().method_27983().method_29177().toString()
                    .equals(config.portalDimension)) continue;
            if (hasSession(p)) continue;
            // floor rather than a cast, so negative coordinates map to the right block: -0.5
            // floors to -1, while a cast gives 0.
            int px = (int) Math.floor(p.method_23317());
            int py = (int) Math.floor(p.method_23318());
            int pz = (int) Math.floor(p.method_23321());
            boolean inside = px >= x1 && px <= x2 && py >= y1 && py <= y2 && pz >= z1 && pz <= z2;
            if (!inside) {
                portalCooldown.remove(p.method_5667()); // next step is a fresh pass
                continue;
            }
            Long until = portalCooldown.get(p.method_5667());
            if (until != null && now < until) continue;
            // A successful entry creates a session, so later passes skip this player. Only
            // refusals start the 5-second retry cooldown.
            String refusal = enter(p);
            if (refusal != null) {
                p.method_7353(class_2561.method_43470(refusal).method_27692(class_124.field_1061), true);
                portalCooldown.put(p.method_5667(), now + 5_000L);
            }
        }
    }

    private void onTick(MinecraftServer server) {
        // Work runs on every 20th server tick. The pre-increment means the first run comes on tick
        // 20, not tick 0.
        if (++tickCounter % TICK_INTERVAL != 0) return;
        checkPortal(server);
        // Portal checks and eviction deal with players who have no session, so they run before the
        // early return on an empty map.
        evictStrays(server);
        if (sessions.isEmpty()) return;
        // The loop runs over a copy because exit and endTripInPlace remove entries from sessions
        // mid-loop, and removing from the live key set while iterating it would throw
        // ConcurrentModificationException.
        for (UUID uuid : Map.copyOf(sessions).keySet()) {
            class_3222 player = server.method_3760().method_14602(uuid);
            Session s = sessions.get(uuid);
            // Skips sessions of players who are not online. The disconnect handler normally
            // removes those anyway.
            if (player == null || s == null) continue;

            long left = s.secondsLeft();
            // left is floored whole seconds, so the trip ends once less than one second remains.
            if (left <= 0) {
                exit(player, "Time's up! Your Safari trip has ended.");
                continue;
            }
            // Until the player has first arrived in the zone, being outside
            // is expected; once arrived, leaving by any route ends the trip.
            if (!s.arrived) {
                if (inSafari(player)) s.arrived = true;
            } else if (!inSafari(player)) {
                // Already out of the zone: end the trip where they are
                // instead of teleporting them home.
                endTripInPlace(player, "You left the Safari Zone \u2014 your trip has ended.");
                continue;
            }
            updateBar(s, left);

            if (inExitRegion(player)) {
                exit(player, "You walk back out through the gate.");
                continue;
            }

            // Each pass warns for at most one mark and lowers lastWarnSecond to it, so a mark
            // fires at most once per trip. With marks listed highest first, marks already passed
            // at entry are caught up one per pass: marks 600 and 300 with 299s left give a warning
            // on two passes in a row.
            for (int mark : config.warnAtSeconds) {
                if (left <= mark && s.lastWarnSecond > mark) {
                    s.lastWarnSecond = mark;
                    player.method_7353(class_2561.method_43470("Safari: " + format(left) + " left")
                            .method_27692(left <= 30 ? class_124.field_1061 : class_124.field_1054), true);
                    break;
                }
            }
        }
    }

    /**
     * Sends home players who are in the zone without a session. Creative
     * and spectator players are left alone.
     */
    private void evictStrays(MinecraftServer server) {
        if (!config.enabled) return;
        long now = System.currentTimeMillis();
        for (class_3222 p : server.method_3760().method_14571()) {
            // The cooldown is cleared for anyone who is not currently a stray, so it only carries
            // across consecutive stray passes.
            if (!inSafari(p) || hasSession(p)
                    || p.method_7337() || p.method_7325()) {
                evictCooldown.remove(p.method_5667());
                continue;
            }
            Long until = evictCooldown.get(p.method_5667());
            // Waits out the cooldown set by sendHome, so a player whose teleport has not landed
            // yet is not evicted twice.
            if (until != null && now < until) continue;
            takeBalls(p);
            clearSlowFall(p);
            sendHome(p, null);
            p.method_7353(class_2561.method_43470("Your Safari trip has ended.")
                    .method_27692(class_124.field_1054), false);
        }
    }

    // ================================================================
    // Lifecycle
    // ================================================================

    /** @return null on success, a refusal/failure message otherwise. */
    public String enter(class_3222 player) {
        // Every free refusal is checked before takeTicket, so a ticket is consumed only when the
        // teleport is about to be tried.
        if (!config.enabled) return "The Safari Zone is closed right now.";
        if (hasSession(player)) return "You're already on a Safari trip.";
        if (inSafari(player)) return "You're already inside the Safari Zone.";
        if (ballItem() == class_1802.field_8162) return "The Safari Ball item is misconfigured \u2014 tell an admin.";
        if (!takeTicket(player)) return "You need a Safari Ticket. Buy one from the attendant at the Safari Lodge.";

        // take consumes the pending extras for this trip, so they are gone from the saved file
        // unless a failed teleport re-adds them below.
        SafariPending.Extras extras = pending.take(player.method_5667());

        Session s = new Session();
        // The timer starts now; extra time bought at the counter is added here.
        long minutes = config.sessionMinutes + (long) extras.timeLots * config.extraTimeMinutes;
        // Example: 25 minutes gives 1,500,000 ms.
        s.endsAtMillis = System.currentTimeMillis() + minutes * 60_000L;
        // The return point is captured before the teleport, in the dimension the player is
        // leaving.
        s.returnDimension = player.method_37908().method_27983().method_29177().toString();
        s.rx = player.method_23317();
        s.ry = player.method_23318();
        s.rz = player.method_23321();
        s.ryaw = player.method_36454();
        // The session is stored before the teleport is requested, so a player who turns up in the
        // zone already has one and evictStrays never treats them as a stray.
        sessions.put(player.method_5667(), s);

        // Example: 30 starting balls plus 2 lots of 10 gives 50.
        int balls = config.startingBalls + extras.ballLots * config.extraBallsAmount;
        giveBalls(player, balls);

        double arriveY = config.dropFromSky ? config.dropHeight : config.entryY;

        // Slow Falling for the drop, applied before the teleport is requested.
        if (config.dropFromSky) applySlowFall(player);
        boolean sent = SafeRandomTeleport
                .requestFixed(player, config.dimension,
                        config.entryX, arriveY, config.entryZ,
                        config.entryYaw, 0f, "the Safari Zone");
        // Undoes every step of a failed entry: the session, the issued balls, Slow Falling, the
        // ticket and the consumed extras. totalSeconds and the bar are set only after this point,
        // so a failed entry never shows a bar.
        if (!sent) {
            sessions.remove(player.method_5667());
            takeBalls(player);
            clearSlowFall(player);
            // Give back the ticket and the extras that were consumed.
            giveTicket(player, 1);
            if (extras.ballLots > 0) pending.addBalls(player.method_5667(), extras.ballLots);
            if (extras.timeLots > 0) pending.addTime(player.method_5667(), extras.timeLots);
            return "The Safari Zone isn't loaded \u2014 tell an admin. Your ticket has been returned.";
        }

        s.totalSeconds = minutes * 60L;
        showBar(player, s);

        player.method_7353(class_2561.method_43470("Safari Zone \u2014 " + minutes + " minutes, "
                + balls + " Safari Balls.").method_27692(class_124.field_1060), false);
        player.method_7353(class_2561.method_43470("Only Safari Balls work in here. "
                + (config.exitSet ? "Walk back through the gate or use /safari leave"
                : "Use /safari leave") + " to head home early.")
                .method_27692(class_124.field_1080), false);
        return null;
    }

    /**
     * Delivers a Lodge purchase: tickets go into the inventory, extra balls
     * and time are recorded for the player's next trip.
     *
     * @return null on success, a refusal/failure message otherwise.
     */
    public String grant(class_3222 player, String what, int lots) {
        if (!config.enabled) return "The Safari Zone is closed right now.";
        if (lots < 1) return "Nothing to grant.";
        switch (what) {
            case "ticket" -> {
                // A negative result is what the full-bag refusal keys on. One free slot is
                // required even for several tickets; anything that doesn't fit is dropped.
                if (player.method_31548().method_7376() < 0)
                    return "Your bag is full \u2014 make room before buying a ticket.";
                giveTicket(player, lots);
            }
            case "balls" -> {
                // Already-pending lots count toward the cap: max 5 with 3 pending refuses a grant
                // of 3. grant itself neither charges nor checks the counter.
                if (pending.get(player.method_5667()).ballLots + lots > config.maxExtras)
                    return "That's more spare balls than they'll sell you for one trip.";
                pending.addBalls(player.method_5667(), lots);
            }
            case "time" -> {
                if (pending.get(player.method_5667()).timeLots + lots > config.maxExtras)
                    return "That's more extra time than they'll allow on one trip.";
                pending.addTime(player.method_5667(), lots);
            }
            default -> { return "Unknown Safari purchase: " + what; }
        }
        return null;
    }

    /**
     * Opens the Lodge shop for a player standing at the counter.
     *
     * @return null on success, a refusal message otherwise.
     */
    public String openLodge(class_3222 player) {
        if (!config.enabled) return "The Safari Zone is closed right now.";
        if (hasSession(player)) return "You're already on a trip.";
        if (!atCounter(player)) return counterRefusal();
        ShopConfig catalog = buildLodgeCatalog();
        // The catalog is rebuilt each time so prices follow the current config.
        if (lodgeShop == null) lodgeShop = new ShopManager(catalog, "Safari Lodge");
        else lodgeShop.setConfig(catalog);
        lodgeShop.openShop(player);
        return null;
    }

    /** The Lodge's buy-only catalog; each item runs a /safari grant command. */
    private ShopConfig buildLodgeCatalog() {
        ShopConfig catalog = new ShopConfig();
        catalog.skin = "safari";
        catalog.categories.clear();
        ShopCategory counter =
                new ShopCategory("lodge", "Safari", "conquestadditions:safari_ticket");
        counter.titleColor = "GOLD";
        // The {player} and {amount} placeholders fill grant's what and lots arguments.
        counter.items.add(lodgeItem("conquestadditions:safari_ticket", 1, "Safari Ticket",
                List.of(config.sessionMinutes + " minutes in the Safari Zone",
                        config.startingBalls + " Safari Balls, returned on the way out",
                        "Walk through the gate when you're ready"),
                config.ticketCost, "safari grant {player} ticket {amount}"));
        counter.items.add(lodgeItem("cobblemon:safari_ball", 1, "+" + config.extraBallsAmount + " Safari Balls",
                List.of("Added to your NEXT trip", "Up to " + config.maxExtras + " lots per trip"),
                config.extraBallsCost, "safari grant {player} balls {amount}"));
        counter.items.add(lodgeItem("minecraft:clock", 1, "+" + config.extraTimeMinutes + " Minutes",
                List.of("Added to your NEXT trip", "Up to " + config.maxExtras + " lots per trip"),
                config.extraTimeCost, "safari grant {player} time {amount}"));
        catalog.categories.add(counter);
        return catalog;
    }

    private static ShopItem lodgeItem(
            String icon, int amount, String name, List<String> lore,
            long price, String command) {
        // The sell price is 0 and sellable is false below, so Lodge items are buy-only.
        ShopItem item = new ShopItem(
                icon, amount, name, lore, price, 0L, Currency.POKECOINS);
        item.action = "run_command";
        item.command = command;
        item.sellable = false;
        item.nameColor = "GREEN";
        item.priceColor = "GOLD";
        return item;
    }

    /** Whether a player inside the zone is standing in the exit gate. */
    public boolean inExitRegion(class_3222 player) {
        if (!config.exitSet) return false;
        // The exit box only counts inside the safari dimension.
        if (!inSafari(player)) return false;
        int px = (int) Math.floor(player.method_23317());
        int py = (int) Math.floor(player.method_23318());
        int pz = (int) Math.floor(player.method_23321());
        // An inclusive block box, with corners normalised the same way as the portal box.
        return px >= Math.min(config.exitX1, config.exitX2) && px <= Math.max(config.exitX1, config.exitX2)
                && py >= Math.min(config.exitY1, config.exitY2) && py <= Math.max(config.exitY1, config.exitY2)
                && pz >= Math.min(config.exitZ1, config.exitZ2) && pz <= Math.max(config.exitZ1, config.exitZ2);
    }

    /**
     * Whether a player is within the configured radius of the Lodge counter,
     * in the counter's dimension. Without a counter set, nobody is.
     */
    public boolean atCounter(class_3222 player) {
        if (!config.counterSet) return false;
        if (!player.method_37908().method_27983().method_29177().toString()
                .equals(config.counterDimension)) return false;
        double dx = player.method_23317() - config.counterX;
        double dy = player.method_23318() - config.counterY;
        double dz = player.method_23321() - config.counterZ;
        // Compares squared distances to avoid a square root, e.g. radius 3 allows 9. Height
        // counts, so the range is a sphere.
        return dx * dx + dy * dy + dz * dz <= (config.counterRadius * config.counterRadius);
    }

    private String counterRefusal() {
        return config.counterSet ? "You'll have to speak to the attendant at the Safari Lodge."
                : "The Safari Lodge isn't open yet.";
    }

    /** @return null on success, a refusal message otherwise. */
    public String buyTicket(class_3222 player) {
        if (!config.enabled) return "The Safari Zone is closed right now.";
        if (!atCounter(player)) return counterRefusal();
        // Check for room before charging.
        if (player.method_31548().method_7376() < 0) {
            return "Your bag is full \u2014 make room before buying a ticket.";
        }
        if (!charge(player, config.ticketCost)) {
            return "A Safari Ticket costs " + String.format("%,d", config.ticketCost) + " PokeCoins.";
        }
        giveTicket(player, 1);
        return null;
    }

    /** Entry consumes exactly one ticket. */
    private boolean takeTicket(class_3222 player) {
        class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            // Takes one ticket from the first matching stack only.
            if (stack.method_31574(ModItems.SAFARI_TICKET)) {
                stack.method_7934(1);
                inv.method_5431();
                return true;
            }
        }
        return false;
    }

    private void giveTicket(class_3222 player, int count) {
        class_1799 stack = new class_1799(ModItems.SAFARI_TICKET, count);
        if (!player.method_31548().method_7394(stack) && !stack.method_7960()) {
            player.method_7328(stack, false);
        }
        player.method_31548().method_5431();
    }

    // ================================================================
    // Exit & cleanup
    // ================================================================

    public void exit(class_3222 player, String message) {
        // exit also works without a session: hideBar ignores null, and sendHome with no session
        // falls back to world spawn. Bingo credit is given only when a session was removed.
        Session s = sessions.remove(player.method_5667());
        if (s != null) {
            // A finished trip counts toward the bingo task.
            BingoManager board = CobblemonEconomy.bingo();
            if (board != null)
                board.record(player, BingoTask.SAFARI_TRIP, 1L);
        }
        // Balls are taken and Slow Falling cleared before the teleport home is requested.
        hideBar(s);
        takeBalls(player);
        clearSlowFall(player);
        sendHome(player, s);
        if (message != null) {
            player.method_7353(class_2561.method_43470(message).method_27692(class_124.field_1054), false);
        }
    }

    /**
     * Ends the trip where the player is, without teleporting them. Used
     * when they have already left the zone by some other route.
     */
    private void endTripInPlace(class_3222 player, String message) {
        // Unlike exit, this gives no bingo credit, sends nobody home and sets no eviction
        // cooldown.
        Session s = sessions.remove(player.method_5667());
        hideBar(s);
        takeBalls(player);
        clearSlowFall(player);
        if (message != null) {
            player.method_7353(class_2561.method_43470(message).method_27692(class_124.field_1054), false);
        }
    }

    /** Returns the player to where the trip started, else to world spawn, else runs /spawn for them. */
    private void sendHome(class_3222 player, Session s) {
        // The eviction cooldown is set first and is set whichever teleport route is taken, even if
        // none of them lands.
        evictCooldown.put(player.method_5667(), System.currentTimeMillis() + EVICT_COOLDOWN_MS);
        portalCooldown.put(player.method_5667(), Long.MAX_VALUE);
        if (s != null && s.returnDimension != null
                && SafeRandomTeleport
                .requestFixed(player, s.returnDimension, s.rx, s.ry, s.rz,
                        s.ryaw, 0f, "where you started")) return;
        MinecraftServer server = player.method_5682();
        if (server == null) return;
        // The fallback is the overworld spawn point, offset by 0.5 to the block centre.
        class_2338 spawn = server.method_30002().method_43126();
        if (SafeRandomTeleport
                .requestFixed(player, "minecraft:overworld",
                        spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, 0f, 0f, "spawn")) return;
        // Last resort: runs spawn as this player from the server command source at permission
        // level 4. The player is named by profile name, so this depends on a command named spawn
        // being registered.
        server.method_3734().method_44252(server.method_3739()
                .method_9217().method_9206(4),
                "execute as " + player.method_7334().getName() + " run spawn");
    }

    // ================================================================
    // Pending purchases (/safari buy balls | time)
    // ================================================================

    public String buyBalls(class_3222 player) {
        if (!config.enabled) return "The Safari Zone is closed right now.";
        if (!atCounter(player)) return counterRefusal();
        // A direct buy adds one lot, so it is refused once the pending lots reach maxExtras.
        if (pending.get(player.method_5667()).ballLots >= config.maxExtras) {
            return "You're already carrying as many spare balls as they'll sell you.";
        }
        if (!charge(player, config.extraBallsCost)) {
            return "That costs " + String.format("%,d", config.extraBallsCost) + " PokeCoins.";
        }
        pending.addBalls(player.method_5667(), 1);
        return null;
    }

    public String buyTime(class_3222 player) {
        if (!config.enabled) return "The Safari Zone is closed right now.";
        if (!atCounter(player)) return counterRefusal();
        if (pending.get(player.method_5667()).timeLots >= config.maxExtras) {
            return "You've booked as much extra time as they'll allow.";
        }
        if (!charge(player, config.extraTimeCost)) {
            return "That costs " + String.format("%,d", config.extraTimeCost) + " PokeCoins.";
        }
        pending.addTime(player.method_5667(), 1);
        return null;
    }

    public SafariPending.Extras pendingFor(class_3222 player) {
        return pending.get(player.method_5667());
    }

    private boolean charge(class_3222 player, long cost) {
        // The balance is checked, then the cost is taken off with a negative addBalance. A cost of
        // 0 always succeeds.
        if (CobblemonEconomy.economy().getBalance(player.method_5667(), Currency.POKECOINS) < cost) {
            return false;
        }
        CobblemonEconomy.economy().addBalance(player.method_5667(), Currency.POKECOINS, -cost, false);
        return true;
    }

    // ================================================================
    // Ball helpers
    // ================================================================

    private class_1792 ballItem() {
        // An unparsable id maps to air, which makes enter refuse and takeBalls do nothing.
        class_2960 id = class_2960.method_12829(config.ballItem);
        return id == null ? class_1802.field_8162 : class_7923.field_41178.method_10223(id);
    }

    /** True for any Cobblemon Poké Ball other than the configured Safari Ball. */
    private boolean isBlockedBall(class_1799 stack) {
        if (stack.method_7960()) return false;
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        // Blocks any item in the cobblemon namespace whose path ends in _ball, e.g.
        // cobblemon:great_ball, except the configured ball.
        return "cobblemon".equals(id.method_12836()) && id.method_12832().endsWith("_ball")
                && !id.toString().equals(config.ballItem);
    }

    private void giveBalls(class_3222 player, int count) {
        // A zero or negative count gives nothing.
        if (count <= 0) return;
        class_1799 stack = new class_1799(ballItem(), count);
        // Tagged before insertion, so every issued ball carries the tag.
        markIssued(stack);
        if (!player.method_31548().method_7394(stack) && !stack.method_7960()) {
            player.method_7328(stack, false);
        }
        player.method_31548().method_5431();
    }

    /**
     * Tags a ball stack as issued for the trip, so that only these are taken
     * back afterwards; balls the player got elsewhere carry no tag.
     */
    private static void markIssued(class_1799 stack) {
        class_2487 nbt = new class_2487();
        nbt.method_10556(ISSUED_TAG, true);
        stack.method_57379(class_9334.field_49628,
                class_9279.method_57456(nbt));
        stack.method_57379(class_9334.field_49632,
                new class_9290(List.of(
                        class_2561.method_43470("Safari Lodge issue \u2014 returned when you leave")
                                .method_27692(class_124.field_1063))));
    }

    private static boolean isIssued(class_1799 stack) {
        class_9279 data =
                stack.method_57824(class_9334.field_49628);
        return data != null && data.method_57450(ISSUED_TAG);
    }

    /** Gives a sky-dropping player Slow Falling for at least one second. */
    private void applySlowFall(class_3222 player) {
        player.method_6092(new class_1293(
                class_1294.field_5906,
                Math.max(20, config.slowFallSeconds * 20), 0, false, false, true));
    }

    /** Removes Slow Falling at the end of a trip. */
    private void clearSlowFall(class_3222 player) {
        player.method_6016(class_1294.field_5906);
    }

    /** Removes only the Safari Balls issued for a trip; the player's other balls are never touched. */
    private void takeBalls(class_3222 player) {
        class_1792 ball = ballItem();
        if (ball == class_1802.field_8162) return;
        class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_31574(ball) && isIssued(stack)) {
                // The whole slot is cleared. Issued balls only stack with other issued balls,
                // since stacks merge only when their components match.
                inv.method_5447(i, class_1799.field_8037);
            }
        }
        inv.method_5431();
    }

    /**
     * 125 gives "2m 5s", 45 gives "45s".
     */
    public static String format(long seconds) {
        long m = seconds / 60;
        long s = seconds % 60;
        return m > 0 ? m + "m " + s + "s" : s + "s";
    }

    /** MM:SS. */
    public static String clock(long seconds) {
        // 125 gives "02:05". From 100 minutes the minute field widens: 6000 gives "100:00".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Shows the trip's countdown as a boss bar, full at entry. It drains as
     * time passes and changes color under two minutes and under thirty
     * seconds; it is removed whenever the trip ends.
     */
    private void showBar(class_3222 player, Session s) {
        s.bar = new class_3213(
                barTitle(s.totalSeconds),
                class_1259.class_1260.field_5785,
                class_1259.class_1261.field_5791);
        s.bar.method_5408(1.0f);
        s.bar.method_14088(player);
    }

    private void updateBar(Session s, long left) {
        if (s.bar == null) return;
        s.bar.method_5413(barTitle(left));
        // Progress is clamped to 0..1: 900 of 1800 seconds left gives 0.5. A totalSeconds of 0
        // gives an empty bar.
        s.bar.method_5408(s.totalSeconds > 0
                ? (float) Math.max(0, Math.min(1, left / (double) s.totalSeconds)) : 0f);
        s.bar.method_5416(left <= 30
                ? class_1259.class_1260.field_5784
                : left <= 120
                ? class_1259.class_1260.field_5782
                : class_1259.class_1260.field_5785);
    }

    private class_2561 barTitle(long left) {
        return class_2561.method_43470("Safari Zone  \u2014  " + clock(left) + " left");
    }

    private void hideBar(Session s) {
        if (s != null && s.bar != null) {
            // Players are removed and the bar hidden, then the field is nulled so a repeat call
            // does nothing.
            s.bar.method_14094();
            s.bar.method_14091(false);
            s.bar = null;
        }
    }

    private static final class Session {
        long endsAtMillis;
        int ballExtras;
        int timeExtras;
        String returnDimension;
        double rx, ry, rz;
        float ryaw;
        /**
         * Starts at Integer.MAX_VALUE so the first mark reached always satisfies lastWarnSecond >
         * mark.
         */
        int lastWarnSecond = Integer.MAX_VALUE;
        class_3213 bar;
        long totalSeconds;
        // Set once the player first stands in the zone; after that, being
        // outside the zone ends the trip.
        boolean arrived;

        long secondsLeft() {
            // Integer division floors, so 1,999 ms gives 1. A past end time gives 0, not a
            // negative value.
            return Math.max(0, (endsAtMillis - System.currentTimeMillis()) / 1000L);
        }
    }
}
