package com.dravorix.cobblemoneconomy.raid;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.economy.Currency;
import com.dravorix.cobblemoneconomy.faction.bingo.BingoManager;
import com.dravorix.cobblemoneconomy.faction.bingo.BingoTask;
import com.dravorix.cobblemoneconomy.integration.DiscordNotifier;
import com.dravorix.cobblemoneconomy.title.TitleManager;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.entity.Despawner;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.reactive.Observable;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1792;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Raid Battles - a recurring co-op boss event.
 *
 * Lifecycle: IDLE  ->  LOBBY (join window)  ->  ACTIVE (bosses at the den,
 * shared HP pool)  ->  CAPTURE (boss defeated - every contributor gets balls
 * and a catchable copy of the boss)  ->  back to IDLE.
 *
 * Damage is dealt by winning battles against the boss; losing can
 * (optionally) knock you out of the raid entirely. Rewards and the MVP
 * bonus are granted from the damage ledger. Thresholds live in RaidConfig.
 */
public class RaidManager {

    private enum Phase { IDLE, LOBBY, ACTIVE, CAPTURE }

    /** Despawner that never despawns, shared by all raid mons. */
    private static final Despawner<PokemonEntity> NO_DESPAWN = new Despawner<PokemonEntity>() {
        @Override public void beginTracking(PokemonEntity entity) { /* nothing to track */ }
        @Override public boolean shouldDespawn(PokemonEntity entity) { return false; }
    };

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final File file;
    private final File stateFile;
    private RaidConfig config;
    private final Random random = new Random();
    private final Map<String, Long> tierNextEligible = new HashMap<>();
    /** Players knocked out of the current raid (team wiped by the boss or
     *  left the tether). Until the raid ends they can't rejoin, can't fight
     *  the boss, and get no rewards. */
    private final Set<UUID> eliminated = ConcurrentHashMap.newKeySet();
    private MinecraftServer server;

    private Phase phase = Phase.IDLE;
    private int secondsLeft;
    private int idleSecondsUntilNext;
    private int tickAcc;
    /** True if this raid was announced with nobody online. Controls whether
     *  its tier cooldown gets consumed. */
    private boolean startedEmpty;
    private int idleSweepCounter;

    private RaidConfig.Tier tier;
    private String species;
    private long currentHp;
    private long maxHp;

    private UUID bossEntityId;
    private final Set<UUID> participants = ConcurrentHashMap.newKeySet();
    /** Heals already used this raid, per participant - enforces RaidConfig.healsPerRaid. */
    private final Map<UUID, Integer> healsUsed = new ConcurrentHashMap<>();
    /** Consecutive checks a participant has been outside the tether - see
     *  RaidConfig.tetherRadius / tetherGraceSeconds. */
    private final Map<UUID, Integer> outsideFor = new ConcurrentHashMap<>();
    /** Damage dealt per player (rewards + MVP). */
    private final Map<UUID, Long> damageBy = new ConcurrentHashMap<>();
    private final List<UUID> catchables = new ArrayList<>();
    private class_3213 bossBar;

    /** Ring layout: boss slot 0 sits on the den coords, further slots on rings
     *  of RING_SLOTS around it. */
    private static final int RING_SLOTS = 6;
    private static final double RING_STEP = 6.0;

    /**
     * Slot 0 and any negative index sit on the den itself; slot n ≥ 1 goes on ring (n-1)/6 at
     * radius 6, 12, 18… blocks. Each outer ring is rotated a further 0.4 rad so its spots don't
     * line up with the ring inside it. Slot 1 lands at (denX+6, denZ), and slot 7 opens ring 1 at
     * radius 12 with angle 0.4.
     */
    private double[] ringSpot(int index) {
        if (index <= 0) return new double[]{ config.denX, config.denZ };
        int i = index - 1;
        int ring = i / RING_SLOTS;
        double radius = RING_STEP * (ring + 1);
        double angle = (2.0 * Math.PI / RING_SLOTS) * (i % RING_SLOTS) + ring * 0.4;
        return new double[]{ config.denX + Math.cos(angle) * radius, config.denZ + Math.sin(angle) * radius };
    }

    private double outermostRingRadius() {
        // Radius of the ring holding the highest slot, maxBossEntities-1. With maxBossEntities 7,
        // slot 6 is still on ring 0, giving radius 6. With 8, slot 7 opens ring 1, giving radius
        // 12. A value of 1 or less still yields 6.
        int max = Math.max(1, config.maxBossEntities);
        int lastRing = Math.max(0, (max - 2) / RING_SLOTS);
        return RING_STEP * (lastRing + 1);
    }
    /** Den chunks this manager force-loaded, and the world they were forced in
     *  (cached so release targets the right world even if the config changes). */
    private final List<class_1923> forcedDenChunks = new ArrayList<>();
    private class_3218 forcedDenWorld;

    public RaidManager(File file) {
        this.file = file;
        this.stateFile = new File(file.getParentFile(), "raids_state.json");
        this.config = RaidConfig.load(file);
        loadState();
    }

    /** Tier cooldowns must survive restarts, but they're runtime state, not
     *  config - stored separately so a raids.json round-trip never touches them. */
    private void loadState() {
        if (!stateFile.exists()) return;
        try (Reader r = Files.newBufferedReader(stateFile.toPath(), StandardCharsets.UTF_8)) {
            // The cooldowns are written as longs but read back through Double. Epoch milliseconds
            // stay far below 2^53, so longValue() returns them unchanged.
            Map<String, Double> m = GSON.fromJson(r,
                    new TypeToken<Map<String, Double>>() {}.getType());
            if (m != null) m.forEach((k, v) -> tierNextEligible.put(k, v.longValue()));
        } catch (Exception e) {
            CobblemonEconomy.LOGGER.warn("[Raid] failed to load raids_state.json", e);
        }
    }

    private void saveState() {
        try {
            if (stateFile.getParentFile() != null) stateFile.getParentFile().mkdirs();
            try (Writer w = Files.newBufferedWriter(stateFile.toPath(), StandardCharsets.UTF_8)) {
                // Only tierNextEligible is written here; the live raid itself is never persisted.
                GSON.toJson(tierNextEligible, w);
            }
        } catch (Exception e) {
            CobblemonEconomy.LOGGER.warn("[Raid] failed to save raids_state.json", e);
        }
    }

    public void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(s -> {
            this.server = s;
            // The first raid is timed from server start, never sooner than 30 seconds.
            this.idleSecondsUntilNext = Math.max(30, config.intervalMinutes * 60);
            // Remove raid mobs left over from before the restart.
            int cleaned = cleanupStrayRaidMobs(s);
            if (cleaned > 0) {
                CobblemonEconomy.LOGGER.info("[Raid] cleaned {} leftover raid mob(s) at startup", cleaned);
            }
            // Pin the den's chunks open so raids run with nobody nearby.
            applyDenForceLoad();
        });
        ServerTickEvents.END_SERVER_TICK.register(this::onTick);
        // Re-assert raid mob persistence at the start of every server tick.
        ServerTickEvents.START_SERVER_TICK.register(this::keepRaidMobsAlive);

        // 1) Encounter guard - an eliminated player can't start a battle
        //    against the boss.
        Observable preObserver = CobblemonEvents.BATTLE_STARTED_PRE;
        preObserver.subscribe(Priority.NORMAL, (event) -> {
            handleBattleStart(event);
            return Unit.INSTANCE;
        });

        // 2) Damage on a won battle against the boss, elimination on a loss.
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.NORMAL, (event) -> {
            handleBattleVictory(event);
            return Unit.INSTANCE;
        });
        // 3) Catch-lock: the raid boss can't be caught, and a reward catchable
        //    can only be caught by the raider it was spawned for.
        CobblemonEvents.THROWN_POKEBALL_HIT.subscribe(Priority.HIGHEST, (event) -> {
            try {
                class_2487 data = event.getPokemon()
                        .getPokemon().getPersistentData();
                String region = data.method_10558("csr_region");
                net.minecraft.class_1297 thrower =
                        event.getPokeBall().method_24921();
                // Bosses are never catchable by anyone; only a win in battle damages them.
                if ("raid_boss".equals(region)) {
                    event.cancel();
                    if (thrower instanceof net.minecraft.class_3222) {
                        ((net.minecraft.class_3222) thrower).method_7353(
                                net.minecraft.class_2561.method_43470("The raid boss can't be caught — beat it to earn the reward!")
                                        .method_27692(net.minecraft.class_124.field_1061), true);
                    }
                    return Unit.INSTANCE;
                }
                String owner = data.method_10558("raid_owner");
                // Mons without an owner tag, ordinary wild ones included, pass untouched.
                if (owner == null || owner.isEmpty()) return Unit.INSTANCE;
                // The owner string is written in spawnCatchable with the same accessor on the
                // player, so a plain string compare matches the rightful raider.
                if (thrower != null && owner.equals(thrower.method_5845())) return Unit.INSTANCE; // owner: always allowed
                event.cancel();
                if (thrower instanceof net.minecraft.class_3222) {
                    ((net.minecraft.class_3222) thrower).method_7353(
                            net.minecraft.class_2561.method_43470("That reward belongs to another raider — yours is nearby!")
                                    .method_27692(net.minecraft.class_124.field_1061), true);
                }
            } catch (Throwable t) {
                // Fail-open: a mis-read event must never break normal pokeballs;
                // warn so the failure shows up in the log.
                CobblemonEconomy.LOGGER.warn("[Raid] catch-lock check failed: {}", t.toString());
            }
            // Every path returns normally; a reward that was not cancelled is caught as usual.
            return Unit.INSTANCE;
        });
    }

    /**
     * Keep raid mobs alive. While ACTIVE every boss gets the no-despawn
     * Despawner re-asserted and is pinned near the den; during CAPTURE the
     * reward catchables keep their no-despawn state.
     */
    private void keepRaidMobsAlive(MinecraftServer s) {
        // This runs every tick before the tick logic, so despawn state is re-set before anything
        // else in the tick can act on it.
        if (phase == Phase.ACTIVE) {
            for (PokemonEntity boss : bossEntities()) {
                reassertNoDespawn(boss);
                pinBoss(boss);
            }
        } else if (phase == Phase.CAPTURE) {
            for (UUID id : catchables) {
                for (net.minecraft.class_3218 w : s.method_3738()) {
                    net.minecraft.class_1297 e = w.method_14190(id);
                    // An entity lives in only one world, so the search stops at the first hit. Ids
                    // that are no longer found, for example already caught, are skipped.
                    if (e instanceof PokemonEntity pe) { reassertNoDespawn(pe); break; }
                }
            }
        }
    }

    /** Hold one boss at its ring position near the den. */
    private void pinBoss(PokemonEntity boss) {
        boolean inBattle;
        try { inBattle = boss.getBattleId() != null; } catch (Throwable t) { inBattle = false; }
        // Moving or healing a boss mid-battle would interfere with the fight, so only idle bosses
        // are touched.
        if (inBattle) return; // leave bosses in battle alone
        boss.method_5684(true); // no gravity
        // Keep it at full health outside battle.
        if (boss.method_6032() < boss.method_6063()) {
            boss.method_6033(boss.method_6063());
        }

        // The leash is 12 blocks past the outermost ring. With up to 7 bosses that is 6 + 12 = 18
        // blocks from the den, measured in 3D.
        double leash = outermostRingRadius() + 12.0;
        double dx = boss.method_23317() - config.denX;
        double dy = boss.method_23318() - config.denY;
        double dz = boss.method_23321() - config.denZ;
        if (dx * dx + dy * dy + dz * dz > leash * leash) {
            // Snap it home onto its own ring spot.
            double[] spot = ringSpot(boss.getPokemon().getPersistentData().method_10550("raid_slot"));
            boss.method_5808(spot[0], config.denY, spot[1], config.denYaw, 0f);
            // Velocity is reset so the boss doesn't drift on after the teleport.
            boss.method_18799(net.minecraft.class_243.field_1353);
        }
    }

    private static void reassertNoDespawn(PokemonEntity e) {
        e.setQueuedToDespawn(false);
        e.setDespawner(NO_DESPAWN);
        // Called every tick, so each step must be cheap and repeatable.
        if (!e.method_5947()) e.method_5971();
    }

    private void onTick(MinecraftServer s) {
        // Runs the raid clock once every 20 ticks, so every counter below is in seconds.
        if (++tickAcc < 20) return;
        tickAcc = 0;
        // A disabled raid freezes in its current phase; nothing is advanced or cleaned up.
        if (!config.enabled) return;
        // With requirePlayersOnline, an empty server pauses every timer, including the lobby and
        // active countdowns, until someone logs in.
        if (config.requirePlayersOnline && s.method_3760().method_14574() == 0) return;

        if (bossBar != null) syncBossBarViewers(s);

        switch (phase) {
            case IDLE -> {
                // The lobby opens when the idle countdown reaches zero.
                if (--idleSecondsUntilNext <= 0) { startLobby(); return; }
                // Sweep stray raid mobs about once a minute while idle.
                if (++idleSweepCounter >= 60) {
                    idleSweepCounter = 0;
                    cleanupStrayRaidMobs(s);
                }
            }
            case LOBBY -> {
                secondsLeft--;
                if (bossBar != null) bossBar.method_5413(lobbyBarName());
                // Exact matches fire each warning once, because secondsLeft drops by exactly one
                // per call.
                if (secondsLeft == 60 || secondsLeft == 30 || secondsLeft == 10) {
                    broadcast(tierColor("The raid boss appears in " + secondsLeft + "s — /raid join now!"));
                }
                if (secondsLeft <= 0) startActive();
            }
            case ACTIVE -> {
                secondsLeft--;
                enforceTether(s);
                if (secondsLeft == 60 || secondsLeft == 30 || secondsLeft == 10) {
                    broadcast(tierColor("⚠ The " + tier.name + " raid boss " + capitalize(species)
                            + " is leaving in " + secondsLeft + "s — beat it before it's gone!"));
                }
                // Runs every second, so joins, leaves and eliminations change the boss count
                // within a second.
                syncBossCount(); // scales the pack up/down with the participant count
                // Time-out is checked after the tether and count sync, so the final second still
                // applies both.
                if (secondsLeft <= 0) failRaid();
            }
            case CAPTURE -> {
                // The catch window closes into endRaid, which removes uncaught reward mons.
                if (--secondsLeft <= 0) endRaid();
            }
        }
    }

    /* ------------------------------------------------------------------
     * Phase transitions
     * ------------------------------------------------------------------ */

    private void startLobby() {
        // No raid mob should be loose before a new raid begins.
        cleanupStrayRaidMobs(server);
        this.tier = rollTier();
        // Counts as empty only when the server is known and reports zero players.
        this.startedEmpty = server != null && server.method_3760().method_14574() == 0;
        // The tier cooldown is consumed when the raid is announced, unless
        // nobody was online and emptyRaidConsumesTierCooldown is off.
        if (startedEmpty && !config.emptyRaidConsumesTierCooldown) {
            CobblemonEconomy.LOGGER.info("[Raid] {} raid announced to an empty server - tier cooldown NOT consumed.",
                    tier.name);
        } else if (tier.cooldownHours > 0 || tier.cooldownJitterHours > 0) {
            // Hours become milliseconds in long arithmetic. For example, cooldownHours 2 plus
            // cooldownJitterHours 1 gives a next-eligible time of now + 7,200,000 ms + a random 0
            // to 3,600,000 ms.
            long cd = tier.cooldownHours * 3_600_000L;
            long jitter = tier.cooldownJitterHours > 0
                    ? (long) (random.nextDouble() * tier.cooldownJitterHours * 3_600_000L) : 0L;
            tierNextEligible.put(tier.name, System.currentTimeMillis() + cd + jitter);
            // Saved right away so a restart during the raid still honours the cooldown.
            saveState();
        }
        // An empty species pool falls back to magikarp so a raid can always spawn.
        this.species = tier.speciesPool.isEmpty() ? "magikarp"
                : tier.speciesPool.get(random.nextInt(tier.speciesPool.size()));
        // The pool is at least 1 HP, so a boss is never born already defeated.
        this.maxHp = this.currentHp = Math.max(1, tier.hpPool);
        this.participants.clear();
        this.healsUsed.clear();
        this.outsideFor.clear();
        this.damageBy.clear();
        // All per-raid ledgers start empty; a player eliminated last raid may take part again.
        this.eliminated.clear();
        // The lobby always lasts at least 10 seconds.
        this.secondsLeft = Math.max(10, config.lobbySeconds);
        this.phase = Phase.LOBBY;

        // The bar exists from the lobby onward; onTick syncs its viewers only while it is
        // non-null.
        this.bossBar = new class_3213(lobbyBarName(),
                class_1259.class_1260.field_5783, class_1259.class_1261.field_5791);
        bossBar.method_5408(1.0f);
        syncBossBarViewers(server);

        String label = config.revealSpeciesInLobby ? capitalize(species) : "???";
        broadcast(tierColor("⚔ A " + tier.name + " Raid is forming at the den! Boss: " + label
                + ". Type /raid join — starts in " + secondsLeft + "s."));
        DiscordNotifier.raidStarting(tier.name, label, secondsLeft);
    }

    private void startActive() {
        // Optionally drop participants who aren't at the den when the boss appears.
        if (config.requirePresenceAtStart && server != null) {
            // Iterates a snapshot so participants can be removed inside the loop.
            for (UUID uuid : java.util.Set.copyOf(participants)) {
                net.minecraft.class_3222 p = server.method_3760().method_14602(uuid);
                // Only online players standing within joinRadius of the den stay in.
                if (p != null && nearDen(p)) continue;
                participants.remove(uuid); // logged out / wandered off during the lobby
                if (p != null) p.method_7353(net.minecraft.class_2561
                        .method_43470("You weren't at the den when the raid started, so you were dropped from it.")
                        .method_27692(net.minecraft.class_124.field_1061), false);
            }
            // Drops only happen here, so the pool is rescaled once after the whole pass.
            scalePoolToParticipants();
        }
        this.phase = Phase.ACTIVE;
        // Empty-server raids may use their own duration; a value of 0 or less falls back to
        // activeMinutes.
        int minutes = startedEmpty && config.emptyRaidActiveMinutes > 0
                ? config.emptyRaidActiveMinutes : config.activeMinutes;
        // Active time is at least 30 seconds.
        this.secondsLeft = Math.max(30, minutes * 60);
        // Only the central boss is spawned here. syncBossCount adds the rest on later ticks, one
        // per participant up to maxBossEntities.
        spawnBoss(0);
        if (bossBar != null) {
            bossBar.method_5413(activeBarName());
            bossBar.method_5408(1.0f);
        }
        broadcast(tierColor("The " + tier.name + " raid boss " + capitalize(species)
                + " (x" + tier.bossScale + " size) has appeared! Battle it down before time runs out!"));
    }

    /* ------------------------------------------------------------------
     * Damage + clear
     * ------------------------------------------------------------------ */

    /**
     * Add boss damage for a won battle. Only counts while the raid is active
     * and the player isn't eliminated. With a locked roster only participants
     * deal damage; otherwise the player is added to the raid.
     */
    public void applyBossDamage(net.minecraft.class_3222 player, long amount) {
        // Damage arriving outside ACTIVE, such as during CAPTURE after the clear, is dropped, so
        // the boss can only be cleared once.
        if (phase != Phase.ACTIVE || eliminated.contains(player.method_5667())) return;
        if (rosterLocked()) {
            if (!participants.contains(player.method_5667())) return;
        } else {
            participants.add(player.method_5667()); // open roster: fighting the boss joins you
            // The pool is rescaled before the damage is subtracted, so the newcomer's extra HP is
            // part of what this hit reduces.
            scalePoolToParticipants(); // more raiders = bigger pool to grind down
        }
        // Damage bigger than the remaining pool floors at 0 instead of going negative.
        currentHp = Math.max(0, currentHp - amount);
        // The ledger counts the full amount even when the hit overshoots the remaining HP.
        damageBy.merge(player.method_5667(), amount, Long::sum);
        if (bossBar != null) bossBar.method_5408((float) currentHp / (float) maxHp);
        player.method_7353(net.minecraft.class_2561.method_43470(
                "You dealt " + amount + " damage to the raid boss! (" + currentHp + "/" + maxHp + " left)")
                .method_27692(net.minecraft.class_124.field_1065), true);
        // Checked after the ledger update so the finishing hit counts toward rewards and MVP.
        if (currentHp <= 0) clearRaid();
    }

    /** Resize the pool to hpPool + hpPerPlayer per extra participant, shifting
     *  the current HP by the same amount (never below 1). */
    private void scalePoolToParticipants() {
        if (tier == null) return;
        // For example, hpPool 1000 and hpPerPlayer 250 give 1500 with 3 participants. With 0 or 1
        // participant the target is just hpPool.
        long target = tier.hpPool + tier.hpPerPlayer * Math.max(0, participants.size() - 1);
        if (target == maxHp) return;
        long delta = target - maxHp; // negative when the roster shrinks
        maxHp = target;
        // Damage already dealt is kept. Going from 1000/1000 at 600 HP to 1500 gives 1100.
        // Shrinking from 1500 at 300 HP to 1000 gives 1, so people leaving can never finish the
        // boss.
        currentHp = Math.max(1, Math.min(maxHp, currentHp + delta));
        if (bossBar != null) bossBar.method_5408((float) currentHp / (float) maxHp);
    }

    /** Within joinRadius of the den (always true when joinRadius <= 0).
     *  Another dimension reads as out of range. */
    public boolean nearDen(net.minecraft.class_3222 player) {
        if (config.joinRadius <= 0) return true;
        // Dimensions are compared by their full id string against config.denDimension.
        if (!player.method_37908().method_27983().method_29177().toString().equals(config.denDimension)) return false;
        double dx = player.method_23317() - config.denX;
        double dy = player.method_23318() - config.denY;
        double dz = player.method_23321() - config.denZ;
        // Squared distances avoid a square root; the radius is cast to double before squaring.
        return dx * dx + dy * dy + dz * dz <= (double) config.joinRadius * config.joinRadius;
    }

    /** Boss defeated: open the catch window and reward the contributors. */
    private void clearRaid() {
        // The phase changes first, so any damage or battle result still arriving is ignored by the
        // ACTIVE checks.
        phase = Phase.CAPTURE;
        // The catch window lasts at least 15 seconds.
        secondsLeft = Math.max(15, config.catchWindowSeconds);
        // Bosses are removed before the reward mons spawn, so the catch-lock and cleanup only meet
        // raid_catch entities.
        despawnBoss();
        if (bossBar != null) {
            bossBar.method_5413(class_2561.method_43470("Raid cleared! Catch your reward!")
                    .method_27692(class_124.field_1060));
            bossBar.method_5408(0.0f);
        }
        broadcast(tierColor("The " + tier.name + " raid boss " + capitalize(species)
                + " was defeated! Contributors, grab your Premier Balls and catch your reward!"));
        DiscordNotifier.raidEnded(tier.name, species, true, participants.size(), topDamageName());
        rewardContributors();
    }

    /** Name of the online top damage dealer, or null. */
    private String topDamageName() {
        if (server == null || damageBy.isEmpty()) return null;
        UUID best = null;
        long bestDamage = -1L;
        for (Map.Entry<UUID, Long> e : damageBy.entrySet()) {
            // A strict > keeps the first entry seen on ties. Eliminated players are not skipped
            // here, unlike the MVP choice in rewardContributors.
            if (e.getValue() > bestDamage) {
                bestDamage = e.getValue();
                best = e.getKey();
            }
        }
        if (best == null) return null;
        class_3222 p = server.method_3760().method_14602(best);
        // Returns null when the top dealer is offline.
        return p != null ? p.method_7334().getName() : null;
    }

    /** Time ran out with the boss still standing. */
    private void failRaid() {
        despawnBoss();
        broadcast(class_2561.method_43470("The raid boss " + capitalize(species)
                + " withstood the assault and escaped… Better luck next raid!").method_27692(class_124.field_1061));
        // A raid nobody joined is reported only when emptyRaidAnnounceFailure is on.
        if (!participants.isEmpty() || config.emptyRaidAnnounceFailure) {
            DiscordNotifier.raidEnded(tier.name, species, false, participants.size(), null);
        }
        // endRaid also removes any catchables and re-arms the idle timer.
        endRaid();
    }

    /** The leash: a participant outside tetherRadius of the den for
     *  tetherGraceSeconds (checked once a second, from onTick) is knocked out
     *  of the raid entirely. */
    private void enforceTether(MinecraftServer server) {
        // A tetherRadius of 0 or less turns the leash off.
        if (config.tetherRadius <= 0 || participants.isEmpty()) return;
        double r2 = (double) config.tetherRadius * config.tetherRadius;
        for (UUID uuid : java.util.Set.copyOf(participants)) {
            net.minecraft.class_3222 player = server.method_3760().method_14602(uuid);
            // Offline players keep their current outsideFor count; it is neither advanced nor
            // reset.
            if (player == null) continue; // offline - leave them be for now
            boolean inside = false;
            if (player.method_37908().method_27983().method_29177().toString().equals(config.denDimension)) {
                double dx = player.method_23317() - config.denX;
                double dy = player.method_23318() - config.denY;
                double dz = player.method_23321() - config.denZ;
                inside = dx * dx + dy * dy + dz * dz <= r2;
            }
            if (inside) {
                // The "back" message is shown only to players who had a running count.
                if (outsideFor.remove(uuid) != null) {
                    player.method_7353(net.minecraft.class_2561
                            .method_43470("Back in the raid.")
                            .method_27692(net.minecraft.class_124.field_1060), true);
                }
                continue;
            }
            // Counts consecutive once-a-second checks spent outside. With tetherGraceSeconds 10,
            // warnings show 9 down to 1 and the tenth check eliminates. A grace of 0 or less
            // eliminates on the first check.
            int away = outsideFor.merge(uuid, 1, Integer::sum);
            int left = config.tetherGraceSeconds - away;
            if (left > 0) {
                player.method_7353(net.minecraft.class_2561
                        .method_43470("Get back to the raid — " + left + "s")
                        .method_27692(net.minecraft.class_124.field_1061), true);
                continue;
            }
            participants.remove(uuid);
            // Elimination also blocks joining, fighting the boss, healing and rewards until
            // endRaid clears the set.
            eliminated.add(uuid); // can't rejoin to drift out again
            outsideFor.remove(uuid);
            player.method_7353(net.minecraft.class_2561
                    .method_43470("You left the raid area and are out of this raid.")
                    .method_27692(net.minecraft.class_124.field_1061), false);
        }
    }

    /**
     * Heal the caller's party during a raid. Limited per raid by healsPerRaid;
     * only participants qualify. Returns true if a heal was used.
     */
    public boolean heal(net.minecraft.class_3222 player) {
        if (player == null) return false;
        if (!config.healCommandEnabled) {
            player.method_7353(net.minecraft.class_2561
                    .method_43470("Raid healing is off right now.")
                    .method_27692(net.minecraft.class_124.field_1080), false);
            return false;
        }
        // Eliminated players are already removed from participants, so this check answers them
        // first.
        if (!participants.contains(player.method_5667())) {
            player.method_7353(net.minecraft.class_2561
                    .method_43470("You are not in a raid. /raid join")
                    .method_27692(net.minecraft.class_124.field_1061), false);
            return false;
        }
        if (eliminated.contains(player.method_5667())) {
            player.method_7353(net.minecraft.class_2561
                    .method_43470("You were knocked out of this raid.")
                    .method_27692(net.minecraft.class_124.field_1061), false);
            return false;
        }
        int used = healsUsed.getOrDefault(player.method_5667(), 0);
        // A negative healsPerRaid is treated as 0 heals.
        if (used >= Math.max(0, config.healsPerRaid)) {
            player.method_7353(net.minecraft.class_2561
                    .method_43470("You have used all " + config.healsPerRaid + " of your heals for this raid.")
                    .method_27692(net.minecraft.class_124.field_1061), false);
            return false;
        }
        try {
            com.cobblemon.mod.common.api.storage.party.PlayerPartyStore party =
                    com.cobblemon.mod.common.Cobblemon.INSTANCE.getStorage().getParty(player);
            if (party == null) return false;
            // The heal is counted only after party.heal() returns; a failure or a missing party
            // costs no heal.
            party.heal();
        } catch (Exception e) {
            CobblemonEconomy.LOGGER.warn("[Raid] could not heal {}: {}", player.method_7334().getName(), e.toString());
            player.method_7353(net.minecraft.class_2561.method_43470("Could not heal your party.")
                    .method_27692(net.minecraft.class_124.field_1061), false);
            return false;
        }
        healsUsed.put(player.method_5667(), used + 1);
        // Shows the remaining heals after this one, never below zero.
        int left = Math.max(0, config.healsPerRaid - (used + 1));
        player.method_7353(net.minecraft.class_2561.method_43470("Party healed. ")
                .method_27692(net.minecraft.class_124.field_1060)
                .method_10852(net.minecraft.class_2561.method_43470(left == 1 ? (left + " heal left this raid.") : (left + " heals left this raid."))
                        .method_27692(net.minecraft.class_124.field_1080)), false);
        return true;
    }

    public int healsLeft(net.minecraft.class_3222 player) {
        if (player == null || !participants.contains(player.method_5667())) return 0;
        return Math.max(0, config.healsPerRaid - healsUsed.getOrDefault(player.method_5667(), 0));
    }

    /** The roster is frozen once the raid starts -- unless this was an
     *  open-join empty-server raid, where any player can show up and help. */
    private boolean rosterLocked() {
        // With lockJoinsOnStart off, anyone may join or deal damage while ACTIVE.
        if (!config.lockJoinsOnStart) return false;
        // With it on, the roster stays open only for raids that started empty and have
        // emptyRaidOpenJoins set.
        return !startedEmpty || !config.emptyRaidOpenJoins;
    }

    /* ------------------------------------------------------------------
     * Commands (API used by the /raid command tree)
     * ------------------------------------------------------------------ */

    public boolean join(net.minecraft.class_3222 player) {
        // A locked-roster refusal comes first, so an active raid reports "already begun" instead
        // of "no raid".
        if (phase == Phase.ACTIVE && rosterLocked()) {
            player.method_7353(net.minecraft.class_2561
                    .method_43470("This raid has already begun — you missed the call. Watch chat for the next one!")
                    .method_27692(net.minecraft.class_124.field_1061), false);
            return false;
        }
        // IDLE and CAPTURE never accept joins.
        if (phase != Phase.LOBBY && phase != Phase.ACTIVE) {
            player.method_7353(net.minecraft.class_2561
                    .method_43470("There's no raid to join right now. Next one is coming — watch chat!")
                    .method_27692(net.minecraft.class_124.field_1080), false);
            return false;
        }
        if (eliminated.contains(player.method_5667())) {
            player.method_7353(net.minecraft.class_2561
                    .method_43470("You're out of this raid. Wait for the next one.")
                    .method_27692(net.minecraft.class_124.field_1061), false);
            return false;
        }
        if (participants.contains(player.method_5667())) {
            player.method_7353(net.minecraft.class_2561.method_43470("You're already in this raid.")
                    .method_27692(net.minecraft.class_124.field_1054), false);
            return false;
        }
        // Unless teleportOnJoin is on, you have to be at the den to join.
        // Checked after the state/eligibility gates so those messages aren't masked.
        if (!config.teleportOnJoin && !nearDen(player)) {
            player.method_7353(net.minecraft.class_2561
                    .method_43470("You need to be at the raid den to join — head to spawn!")
                    .method_27692(net.minecraft.class_124.field_1061), false);
            return false;
        }
        if (config.minBadgesToJoin > 0) {
            int badges = com.dravorix.cobblemoneconomy.CobblemonEconomy.economy()
                    .countBadges(player.method_5667());
            if (badges < config.minBadgesToJoin) {
                player.method_7353(net.minecraft.class_2561
                        .method_43470("Raids are for trainers with at least " + config.minBadgesToJoin
                                + " Gym Badges. Come back stronger!")
                        .method_27692(net.minecraft.class_124.field_1061), false);
                return false;
            }
        }
        int cap = config.maxParticipants;
        // A maxParticipants of 0 or less means no cap.
        if (cap > 0 && participants.size() >= cap) {
            player.method_7353(net.minecraft.class_2561
                    .method_43470("This raid is full (" + cap + "/" + cap
                            + ")! Be quicker next time — watch chat for the next raid.")
                    .method_27692(net.minecraft.class_124.field_1061), false);
            return false;
        }
        participants.add(player.method_5667());
        // The teleport happens after the player is added, so a failed teleport still leaves them
        // in the raid.
        if (config.teleportOnJoin) teleportToDen(player);
        // Each join adds hpPerPlayer to both the maximum and the current HP.
        scalePoolToParticipants();
        player.method_7353(net.minecraft.class_2561.method_43470("You joined the " + tier.name
                + " raid! Head to the den and battle the boss.").method_27692(net.minecraft.class_124.field_1060), false);
        int used = participants.size();
        if (cap > 0) {
            boolean full = used >= cap;
            broadcast(net.minecraft.class_2561.method_43470(
                            "⚔ " + player.method_5477().getString() + " joined the raid! ")
                    .method_27692(net.minecraft.class_124.field_1054)
                    .method_10852(net.minecraft.class_2561
                            .method_43470("(" + used + "/" + cap + " slots filled)")
                            .method_27692(full ? net.minecraft.class_124.field_1061 : net.minecraft.class_124.field_1060)));
            if (full) {
                broadcast(net.minecraft.class_2561.method_43470("The raid is FULL — no more players can join this one!")
                        .method_27695(net.minecraft.class_124.field_1061, net.minecraft.class_124.field_1067));
            }
        } else {
            broadcast(net.minecraft.class_2561.method_43470("⚔ " + player.method_5477().getString()
                    + " joined the raid! (" + used + " raiders)").method_27692(net.minecraft.class_124.field_1054));
        }
        return true;
    }

    public void leave(net.minecraft.class_3222 player) {
        // Leaving does not mark the player eliminated, so they may rejoin later. The pool is not
        // rescaled here.
        participants.remove(player.method_5667());
        player.method_7353(net.minecraft.class_2561.method_43470("You left the raid.")
                .method_27692(net.minecraft.class_124.field_1080), false);
    }

    public void status(net.minecraft.class_3222 player) {
        if (player == null) return;
        switch (phase) {
            case IDLE -> player.method_7353(net.minecraft.class_2561
                    .method_43470("No active raid. Next in ~" + (idleSecondsUntilNext / 60) + "m.")
                    .method_27692(net.minecraft.class_124.field_1080), false);
            case LOBBY -> player.method_7353(tierColor("A " + tier.name
                    + " raid is forming! /raid join — boss in " + secondsLeft + "s."), false);
            case ACTIVE -> player.method_7353(tierColor("The " + tier.name + " raid boss "
                    + capitalize(species) + " is up! HP " + currentHp + "/" + maxHp
                    + ", " + secondsLeft + "s left. Joined: " + participants.contains(player.method_5667())), false);
            case CAPTURE -> player.method_7353(net.minecraft.class_2561
                    .method_43470("Raid cleared — catch window open for " + secondsLeft + "s!")
                    .method_27692(net.minecraft.class_124.field_1060), false);
        }
    }

    /** Admin: point the raid den at where this player is standing. */
    public void setDen(net.minecraft.class_3222 admin) {
        // The old pins are released before the config changes. The release uses the cached world,
        // so a den moved to another dimension still unpins the right chunks.
        releaseDenChunks(); // unpin the old den; applyDenForceLoad re-pins the new one
        config.denDimension = admin.method_37908().method_27983().method_29177().toString();
        config.denX = admin.method_23317();
        config.denY = admin.method_23318();
        config.denZ = admin.method_23321();
        config.denYaw = admin.method_36454();
        // The new den is written to raids.json, so it survives reload and restart.
        config.save(file);
        applyDenForceLoad();
        admin.method_7353(net.minecraft.class_2561.method_43470("Raid den set to your position in "
                + config.denDimension + ".").method_27692(net.minecraft.class_124.field_1060), false);
    }

    public boolean forceStart() {
        if (phase != Phase.IDLE) return false;
        startLobby();
        return true;
    }

    public void stop() {
        // Bosses exist only in ACTIVE and CAPTURE, so only those phases need a despawn. endRaid
        // covers catchables and timers in every phase.
        if (phase == Phase.ACTIVE || phase == Phase.CAPTURE) despawnBoss();
        endRaid();
    }

    /** Reload just raids.json (pick up new pools/tunings without restart). */
    public void reload() {
        // The current raid keeps its rolled tier object; only settings read from config, such as
        // the den, radii and timers, take effect at once.
        this.config = RaidConfig.load(file);
        // The den coords may have changed - re-pin whatever is current.
        applyDenForceLoad();
    }

    /* ------------------------------------------------------------------
     * Internals
     * ------------------------------------------------------------------ */

    /** Weighted pick among tiers with positive weight that aren't on cooldown.
     *  If none qualify, the first tier without any cooldown is used; if there
     *  is none, tiers.get(0). */
    private RaidConfig.Tier rollTier() {
        long now = System.currentTimeMillis();
        java.util.List<RaidConfig.Tier> eligible = new java.util.ArrayList<>();
        int total = 0;
        for (RaidConfig.Tier t : config.tiers) {
            // A weight of 0 or less takes the tier out of the random roll entirely.
            if (t.weight <= 0) continue;
            Long next = tierNextEligible.get(t.name);
            // A tier is skipped until its stored next-eligible time has passed.
            if (next != null && now < next) continue;
            eligible.add(t);
            total += t.weight;
        }
        // When every weighted tier is cooling down, a tier with no cooldown is used, and failing
        // that the first tier. Requires at least one tier.
        if (eligible.isEmpty() || total <= 0) {
            for (RaidConfig.Tier t : config.tiers) {
                if (t.cooldownHours == 0 && t.cooldownJitterHours == 0) return t;
            }
            return config.tiers.get(0);
        }
        // Picks on cumulative weight. With weights 5, 3 and 2 (total 10), rolls 0 to 4 give the
        // first tier, 5 to 7 the second and 8 to 9 the third.
        int roll = random.nextInt(total);
        for (RaidConfig.Tier t : eligible) {
            roll -= t.weight;
            if (roll < 0) return t;
        }
        // Reached only if the weights shift mid-loop; it keeps a tier always returned.
        return eligible.get(eligible.size() - 1);
    }

    /**
     * Force-load (or, with keepDenLoaded off, unforce) every chunk the boss
     * ring can reach plus a margin, so raids run with nobody at the den.
     * Applied at server start, on /raid setden and on /raid reload.
     */
    private void applyDenForceLoad() {
        // Releasing first means a den change or reload never leaves old chunks pinned.
        releaseDenChunks();
        class_3218 world = denWorld();
        if (world == null) {
            CobblemonEconomy.LOGGER.warn("[Raid] den dimension {} not loaded - cannot keep the den chunks loaded, so raids will only run while a player stands at the den.", config.denDimension);
            return;
        }
        // The 16-block margin matches the bossEntities search box, so every chunk the scan covers
        // is kept loaded.
        double reach = outermostRingRadius() + 16.0; // ring reach + one-chunk margin
        // Floor, then shift right by 4, gives chunk coordinates, negatives included. With denX 100
        // and reach 22, chunks 4 to 7 are covered on X.
        int minX = (int) Math.floor(config.denX - reach) >> 4;
        int maxX = (int) Math.floor(config.denX + reach) >> 4;
        int minZ = (int) Math.floor(config.denZ - reach) >> 4;
        int maxZ = (int) Math.floor(config.denZ + reach) >> 4;
        int n = 0;
        for (int cx = minX; cx <= maxX; cx++) {
            for (int cz = minZ; cz <= maxZ; cz++) {
                // With keepDenLoaded off the same call un-forces the area, and nothing is recorded
                // to release later.
                world.method_17988(cx, cz, config.keepDenLoaded);
                if (config.keepDenLoaded) {
                    forcedDenChunks.add(new net.minecraft.class_1923(cx, cz));
                    n++;
                }
            }
        }
        // The world is cached so releaseDenChunks still works after config.denDimension changes.
        forcedDenWorld = config.keepDenLoaded ? world : null;
        if (config.keepDenLoaded) {
            CobblemonEconomy.LOGGER.info("[Raid] den kept loaded: {} chunk(s) force-loaded around {} {},{},{} - raids now run with nobody at spawn.",
                    n, config.denDimension, (int) config.denX, (int) config.denY, (int) config.denZ);
        } else {
            CobblemonEconomy.LOGGER.info("[Raid] keepDenLoaded is off - den chunks released; raids only run while a player is near the den.");
        }
    }

    /** Unpin the den chunks this manager force-loaded. */
    private void releaseDenChunks() {
        class_3218 pinned = forcedDenWorld;
        if (pinned != null) {
            for (net.minecraft.class_1923 pos : forcedDenChunks) {
                pinned.method_17988(pos.field_9181, pos.field_9180, false);
            }
        }
        forcedDenChunks.clear();
        forcedDenWorld = null;
    }

    /** Whether the chunk at the den's coordinates is loaded. */
    private boolean denChunkLoaded() {
        class_3218 world = denWorld();
        if (world == null) return false;
        int chunkX = (int) Math.floor(config.denX) >> 4;
        int chunkZ = (int) Math.floor(config.denZ) >> 4;
        return world.method_37116(net.minecraft.class_1923.method_8331(chunkX, chunkZ));
    }

    /** Live boss entities around the current den; empty when the server isn't
     *  up or the den chunk isn't loaded. */
    private List<PokemonEntity> bossEntities() {
        // Without the den chunk loaded, the scan reports no bosses. pinBoss and syncBossCount then
        // do nothing instead of spawning duplicates.
        if (server == null || !denChunkLoaded()) return List.of();
        class_3218 world = denWorld();
        if (world == null) return List.of();
        net.minecraft.class_238 box =
                new net.minecraft.class_238(net.minecraft.class_2338.method_49637(config.denX, config.denY, config.denZ))
                        .method_1014(outermostRingRadius() + 16.0);
        return world.method_18023(com.cobblemon.mod.common.CobblemonEntities.POKEMON, box, pe ->
                "raid_boss".equals(pe.getPokemon().getPersistentData().method_10558("csr_region")));
    }

    /** First live boss entity, or null. */
    private PokemonEntity bossEntityOrNull() {
        List<PokemonEntity> all = bossEntities();
        return all.isEmpty() ? null : all.get(0);
    }

    /** Head count the den should hold: one per participant, capped. */
    private int desiredBossCount() {
        int want = Math.max(1, participants.size());
        // For example, 4 participants with maxBossEntities 3 gives 3 bosses. There is always at
        // least one boss, even with an empty roster.
        return Math.min(want, Math.max(1, config.maxBossEntities));
    }

    /** Bring the live pack to the desired size, never removing a boss that's
     *  mid-battle. New bosses take the lowest free ring slots. */
    private void syncBossCount() {
        if (!denChunkLoaded()) return;
        List<PokemonEntity> alive = bossEntities();
        int want = desiredBossCount();
        if (alive.size() > want) {
            int toRemove = alive.size() - want;
            for (PokemonEntity pe : alive) {
                if (toRemove <= 0) break;
                // Bosses in battle are never removed, so the pack can stay above the target until
                // those fights end.
                if (isInBattle(pe)) continue;
                pe.method_31472();
                toRemove--;
            }
        } else if (alive.size() < want) {
            Set<Integer> claimed = new HashSet<>();
            // claimed keeps slots picked in this pass distinct, even before the new entities show
            // up in a scan.
            for (int i = alive.size(); i < want; i++) {
                int slot = firstFreeSlot(claimed);
                claimed.add(slot);
                spawnBoss(slot);
            }
        }
    }

    /** Lowest ring slot not held by a live boss (or one we just reserved). */
    private int firstFreeSlot(Set<Integer> claimed) {
        Set<Integer> used = new HashSet<>(claimed);
        for (PokemonEntity pe : bossEntities()) {
            // Slots come from each boss's stored raid_slot tag, not from where it stands.
            used.add(pe.getPokemon().getPersistentData().method_10550("raid_slot"));
        }
        int slot = 0;
        while (used.contains(slot)) slot++;
        return slot;
    }

    private static boolean isInBattle(PokemonEntity pe) {
        try { return pe.getBattleId() != null; } catch (Throwable t) { return false; }
    }

    /**
     * Attribute a finished battle's outcome. Only acts during an active raid:
     *   - boss among the LOSERS  -> the winning player deals damagePerWin
     *   - boss among the WINNERS -> with eliminateOnLoss, the losing
     *     participant is knocked out of the raid (can't rejoin, can't catch)
     */
    private void handleBattleVictory(com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent event) {
        if (phase != Phase.ACTIVE) return;
        // Both sides are checked. A boss on the losing side counts as damage; otherwise a boss on
        // the winning side can eliminate.
        boolean lost = actorsContainBoss(event.getLosers());
        boolean won = actorsContainBoss(event.getWinners());
        if (lost) {
            // Only the first player actor on the winning side is credited.
            net.minecraft.class_3222 winner = firstPlayer(event.getWinners());
            if (winner != null) applyBossDamage(winner, tier.damagePerWin);
        } else if (won && tier.eliminateOnLoss) {
            net.minecraft.class_3222 loser = firstPlayer(event.getLosers());
            // Eliminates only someone who was still a participant. Non-participants lose freely,
            // and repeat losses don't send the message twice.
            if (loser != null && participants.remove(loser.method_5667())) {
                eliminated.add(loser.method_5667()); // gone for good
                loser.method_7353(net.minecraft.class_2561
                        .method_43470("Your whole team was wiped out by " + capitalize(species)
                                + "! You're out of this raid and lost your chance to catch it.")
                        .method_27692(net.minecraft.class_124.field_1061), false);
            }
        }
    }

    /** Cancels a battle against a raid boss started by an eliminated player.
     *  The pre-start event is read reflectively (getBattle / cancel). */
    private void handleBattleStart(Object event) {
        try {
            // The reflection below is skipped entirely while nobody is eliminated.
            if (eliminated.isEmpty()) return;
            Object battleObj = event.getClass().getMethod("getBattle").invoke(event);
            PokemonBattle battle = (PokemonBattle) battleObj;
            List<BattleActor> actors = new ArrayList<>();
            battle.getActors().forEach(actors::add);
            if (!actorsContainBoss(actors)) return;
            class_3222 player = firstPlayer(actors);
            if (player == null || !eliminated.contains(player.method_5667())) return;
            // Cancel is also called reflectively, to match how the event object was read.
            event.getClass().getMethod("cancel").invoke(event);
            player.method_7353(class_2561.method_43470("You're out of this raid — you can't fight the boss.")
                    .method_27692(class_124.field_1061), false);
        } catch (Exception e) {
            // If the guard fails, the battle proceeds; the damage path still ignores eliminated
            // players.
            CobblemonEconomy.LOGGER.warn("[Raid] battle-start guard failed: {}", e.toString());
        }
    }

    private boolean actorsContainBoss(List<com.cobblemon.mod.common.api.battles.model.actor.BattleActor> actors) {
        for (com.cobblemon.mod.common.api.battles.model.actor.BattleActor a : actors) {
            for (com.cobblemon.mod.common.battles.pokemon.BattlePokemon bp : a.getPokemonList()) {
                com.cobblemon.mod.common.pokemon.Pokemon p = bp.getEffectedPokemon();
                // The boss is recognised only by its csr_region tag, the same way as the
                // catch-lock and the scans.
                if (p != null && "raid_boss".equals(p.getPersistentData().method_10558("csr_region"))) return true;
            }
        }
        return false;
    }

    private net.minecraft.class_3222 firstPlayer(List<com.cobblemon.mod.common.api.battles.model.actor.BattleActor> actors) {
        for (com.cobblemon.mod.common.api.battles.model.actor.BattleActor a : actors) {
            if (a instanceof com.cobblemon.mod.common.battles.actor.PlayerBattleActor pa
                    && pa.getEntity() instanceof net.minecraft.class_3222 sp) return sp;
        }
        return null;
    }

    /** Pay every online, non-eliminated contributor (coins, gems, bingo,
     *  balls, a catchable) and grant the MVP bonus if the turnout allows it. */
    private void rewardContributors() {
        // Rewards follow the damage ledger, not the roster. Someone who dealt damage and then left
        // is still paid if online and not eliminated.
        if (server == null || damageBy.isEmpty()) return;
        class_1792 ball = resolveItem(config.raidBallItem);
        if (ball == null) {
            CobblemonEconomy.LOGGER.warn("[Raid] raidBallItem '{}' not found — no balls gifted.",
                    config.raidBallItem);
        }
        // MVP: the top damage dealer who wasn't eliminated.
        UUID mvp = null;
        long best = -1L;
        for (Map.Entry<UUID, Long> e : damageBy.entrySet()) {
            // A strict > with the eliminated skipped: the first non-eliminated top dealer in map
            // order wins ties.
            if (eliminated.contains(e.getKey()) || e.getValue() <= best) continue;
            best = e.getValue();
            mvp = e.getKey();
        }
        for (UUID uuid : damageBy.keySet()) {
            if (eliminated.contains(uuid)) continue;
            class_3222 p = server.method_3760().method_14602(uuid);
            // Offline contributors get nothing: no currency, balls or catchable.
            if (p == null) continue;
            if (tier.coinReward > 0L) {
                CobblemonEconomy.economy().addBalanceAsync(uuid, Currency.POKECOINS, tier.coinReward);
            }
            if (tier.gemReward > 0L) {
                CobblemonEconomy.economy().addBalanceAsync(uuid, Currency.POKEGEMS, tier.gemReward);
            }
            BingoManager board = CobblemonEconomy.bingo();
            if (board != null) board.record(p, BingoTask.RAID_CLEAR, 1L);
            if (ball != null && tier.premierBalls > 0) giveItem(p, ball, tier.premierBalls);
            spawnCatchable(p);
            p.method_7353(class_2561.method_43470("Raid cleared! +" + tier.coinReward + " coins"
                    + (tier.gemReward > 0L ? ", +" + tier.gemReward + " gems" : "")
                    + (ball != null ? ", +" + tier.premierBalls + " balls" : "") + ". A wild " + capitalize(species)
                    + " appeared — catch it before it flees!").method_27692(class_124.field_1060), false);
        }
        class_3222 mp = mvp == null ? null : server.method_3760().method_14602(mvp);
        // Turnout counts every damage dealer, eliminated ones included, not only those rewarded.
        int turnout = damageBy.size();
        if (turnout < config.mvpMinParticipants) {
            if (mp != null) {
                mp.method_7353(class_2561.method_43470("No MVP bonus — raids need " + config.mvpMinParticipants
                        + " trainers for that. Bring friends next time!").method_27692(class_124.field_1080), false);
            }
            return;
        }
        // The tier's mvpItem overrides config.mvpBonusItem unless it is null or blank.
        class_1792 bonus = resolveItem(tier.mvpItem != null && !tier.mvpItem.isBlank() ? tier.mvpItem
                : config.mvpBonusItem);
        // The tier's mvpCount wins when it is positive, else config.mvpBonusCount.
        int bonusCount = tier.mvpCount > 0 ? tier.mvpCount : config.mvpBonusCount;
        // An MVP who is offline, or an item id that doesn't resolve, means no bonus and no MVP
        // broadcast.
        if (mp != null && bonus != null && bonusCount > 0) {
            giveItem(mp, bonus, bonusCount);
            broadcast(tierColor("🏆 " + mp.method_5477().getString() + " was the raid MVP (" + best
                    + " damage) and earned a bonus " + bonusCount + "x " + bonus.method_7848().getString() + "!"));
        }
    }

    /** Give items, dropping whatever doesn't fit in the inventory. */
    private void giveItem(net.minecraft.class_3222 player, net.minecraft.class_1792 item, int count) {
        net.minecraft.class_1799 stack = new net.minecraft.class_1799(item, count);
        // Whatever is left of the stack after insertion is dropped, so a full inventory still gets
        // the reward.
        if (!player.method_31548().method_7394(stack) && !stack.method_7960()) {
            player.method_7328(stack, false);
        }
    }

    /** Item by id, or null for a malformed or unknown id. */
    private net.minecraft.class_1792 resolveItem(String path) {
        net.minecraft.class_2960 id = net.minecraft.class_2960.method_12829(path);
        if (id == null) return null;
        net.minecraft.class_1792 item = net.minecraft.class_7923.field_41178.method_10223(id);
        return item == net.minecraft.class_1802.field_8162 ? null : item;
    }

    /**
     * Spawn a wild copy of the defeated boss next to a contributor, tagged
     * with them as owner so only they can catch it (see the catch-lock).
     */
    private void spawnCatchable(net.minecraft.class_3222 p) {
        // A catchable is only spawned into a server-side world.
        if (!(p.method_37908() instanceof net.minecraft.class_3218 world)) return;
        com.cobblemon.mod.common.api.pokemon.PokemonProperties props = new com.cobblemon.mod.common.api.pokemon.PokemonProperties();
        props.setSpecies(species);
        props.setLevel(tier.catchLevel);
        PokemonEntity mon = props.createEntity(world);
        // The "raid_catch" tag keeps these out of the boss scans. It still matches the "raid_"
        // prefix in cleanupStrayRaidMobs.
        mon.getPokemon().getPersistentData().method_10582("csr_region", "raid_catch");
        mon.getPokemon().getPersistentData().method_10582("raid_owner", p.method_5845());

        // Scatter within 2 blocks of the player.
        double x = p.method_23317() + (random.nextDouble() * 4.0 - 2.0);
        double z = p.method_23321() + (random.nextDouble() * 4.0 - 2.0);
        mon.method_5808(x, p.method_23318(), z, p.method_36454(), 0f);
        mon.method_5971();
        mon.setQueuedToDespawn(false);
        mon.setDespawner(NO_DESPAWN);
        world.method_8649(mon);
        // The id is tracked so keepRaidMobsAlive protects it and endRaid removes it if it isn't
        // caught.
        catchables.add(mon.method_5667());
    }

    /** Teleport a joining player to the den (teleportOnJoin). */
    private void teleportToDen(class_3222 player) {
        try {
            MinecraftServer server = player.method_5682();
            if (server == null) return;
            class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223,
                    class_2960.method_60654(config.denDimension));
            class_3218 world = server.method_3847(key);
            if (world == null) return;
            player.method_48105(world, config.denX, config.denY, config.denZ, Set.of(), player.method_36454(),
                    player.method_36455());
        } catch (Exception e) {
            CobblemonEconomy.LOGGER.warn("[Raid] could not teleport {} to the den: {}", player.method_7334().getName(),
                    e.toString());
        }
    }

    /** Wind down a finished raid and arm the idle timer. */
    private void endRaid() {
        if (bossBar != null) {
            bossBar.method_14094();
            bossBar.method_14091(false);
            bossBar = null;
        }
        // Reward mons that weren't caught are removed; caught ones are no longer found by their
        // id.
        if (server != null) {
            for (UUID id : catchables) {
                for (net.minecraft.class_3218 w : server.method_3738()) {
                    net.minecraft.class_1297 e = w.method_14190(id);
                    if (e != null) { e.method_31472(); break; }
                }
            }
        }
        catchables.clear();
        participants.clear();
        healsUsed.clear();
        outsideFor.clear();
        damageBy.clear();
        eliminated.clear();
        phase = Phase.IDLE;
        // The next raid is timed from the end of this one, never sooner than 30 seconds.
        idleSecondsUntilNext = Math.max(30, config.intervalMinutes * 60);
    }

    private class_3218 denWorld() {
        if (server == null) return null;
        net.minecraft.class_2960 id = net.minecraft.class_2960.method_12829(config.denDimension);
        // A malformed denDimension gives null, so callers treat the den as unloaded.
        if (id == null) return null;
        return server.method_3847(net.minecraft.class_5321.method_29179(net.minecraft.class_7924.field_41223, id));
    }

    private void spawnBoss(int slot) {
        class_3218 world = denWorld();
        if (world == null) {
            CobblemonEconomy.LOGGER.warn("[Raid] den dimension not loaded: {} (set with /raid setden)", config.denDimension);
            return;
        }
        com.cobblemon.mod.common.api.pokemon.PokemonProperties props = new com.cobblemon.mod.common.api.pokemon.PokemonProperties();
        props.setSpecies(species);
        props.setLevel(tier.bossLevel);
        PokemonEntity boss = props.createEntity(world);
        boss.getPokemon().setScaleModifier(tier.bossScale);
        // Tags are written before the entity enters the world, so every scan and the catch-lock
        // see it as a boss from the start.
        boss.getPokemon().getPersistentData().method_10582("csr_region", "raid_boss");
        boss.getPokemon().getPersistentData().method_10569("raid_slot", slot);
        double[] spot = ringSpot(slot);
        boss.method_5808(spot[0], config.denY, spot[1], config.denYaw, 0f);
        boss.method_5971();
        // Immune to despawning.
        boss.setQueuedToDespawn(false);
        boss.setDespawner(NO_DESPAWN);
        // The boss stays where it is placed; pinBoss corrects drift.
        boss.method_5977(true); // no AI: the boss stands still
        boss.method_5684(true); // no gravity

        world.method_8649(boss);
        // Overwritten by every spawn, so it names only the most recent boss.
        bossEntityId = boss.method_5667();
    }

    /** Remove all live raid bosses at the den, then sweep every world for
     *  raid bosses the den scan missed. */
    private void despawnBoss() {
        for (PokemonEntity boss : bossEntities()) boss.method_31472();
        // The global sweep also catches bosses outside the den box or in other worlds. Catchables
        // are not touched here.
        if (server != null) cleanupStrayRaidBosses(server);
        bossEntityId = null;
    }

    /** Raid-mob cleanup sweep: remove every wild mob tagged csr_region
     *  "raid_*" or "conquest_raid" in every loaded world. Returns the count
     *  removed. */
    public int cleanupStrayRaidMobs(MinecraftServer s) {
        if (s == null) return 0;
        int n = 0;
        for (net.minecraft.class_3218 w : s.method_3738()) {
            // Entities are collected first and removed afterwards, so the world's entity list
            // isn't changed while it is being iterated.
            List<net.minecraft.class_1297> doomed = new ArrayList<>();
            for (net.minecraft.class_1297 e : w.method_27909()) {
                // Only wild mons are removed. A caught reward keeps its tags but, once no longer
                // wild, survives every sweep.
                if (e instanceof PokemonEntity pe && pe.getPokemon().isWild()) {
                    String tag = pe.getPokemon().getPersistentData().method_10558("csr_region");
                    if (tag.startsWith("raid_") || tag.equals("conquest_raid")) doomed.add(e);
                }
            }
            for (net.minecraft.class_1297 e : doomed) { e.method_31472(); n++; }
        }
        return n;
    }

    /** Remove only wild raid bosses, not catchables. */
    private int cleanupStrayRaidBosses(MinecraftServer s) {
        int n = 0;
        for (net.minecraft.class_3218 w : s.method_3738()) {
            List<net.minecraft.class_1297> doomed = new ArrayList<>();
            for (net.minecraft.class_1297 e : w.method_27909()) {
                if (e instanceof PokemonEntity pe && pe.getPokemon().isWild()
                        && "raid_boss".equals(pe.getPokemon().getPersistentData().method_10558("csr_region"))) {
                    doomed.add(e);
                }
            }
            for (net.minecraft.class_1297 e : doomed) { e.method_31472(); n++; }
        }
        return n;
    }

    private void broadcast(net.minecraft.class_2561 msg) {
        if (server != null) server.method_3760().method_43514(msg, false);
    }

    /* ------------------------------------------------------------------
     * Helpers
     * ------------------------------------------------------------------ */

    private net.minecraft.class_2561 lobbyBarName() {
        String label = config.revealSpeciesInLobby ? capitalize(species) : "???";
        return TitleManager.legacy(tier.color + tier.name + " Raid — " + label
                + " — starts in " + secondsLeft + "s (/raid join)");
    }

    private net.minecraft.class_2561 activeBarName() {
        return TitleManager.legacy(tier.color + tier.name + " Raid: " + capitalize(species));
    }

    private net.minecraft.class_2561 tierColor(String msg) {
        return TitleManager.legacy((tier != null ? tier.color : "&f") + msg);
    }

    /** Show the bar only to players within bossBarRange blocks of the den;
     *  everyone else is removed from it. */
    private void syncBossBarViewers(MinecraftServer s) {
        // Runs every second, so players walking into or out of range gain or lose the bar within a
        // second.
        double r2 = (double) config.bossBarRange * config.bossBarRange;
        for (net.minecraft.class_3222 p : s.method_3760().method_14571()) {
            boolean inRange = p.method_37908().method_27983().method_29177().toString()
                    .equals(config.denDimension)
                    && p.method_5649(config.denX, config.denY, config.denZ) <= r2;
            if (inRange) bossBar.method_14088(p);
            else bossBar.method_14089(p);
        }
    }

    private static String capitalize(String s) {
        // Null and empty strings are returned unchanged.
        return s == null || s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /** Is the raid boss out right now? */
    public boolean isBossActive() { return phase == Phase.ACTIVE; }

    /** Id of the last spawned boss entity (null when no boss is out). */
    public UUID bossEntityId() { return bossEntityId; }

    /** Per-win boss damage for the current raid (0 when no tier is rolled). */
    public long damagePerWin() { return tier != null ? tier.damagePerWin : 0; }
}
