package com.dravorix.cobblemoneconomy.gym;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.economy.BadgeItems;
import com.dravorix.cobblemoneconomy.economy.EliteFourMember;
import com.dravorix.cobblemoneconomy.economy.KantoGym;
import com.dravorix.cobblemoneconomy.listener.Highlight;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.reactive.Observable;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.entity.npc.NPCBattleActor;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Keeps this mod's gym NPCs (NPC class ids {@code conquest_*}) pinned in place,
 * gates gym leader, Elite Four and Champion battles, and pays out badges,
 * Elite Four rewards and the Champion's Hall of Fame on victory.
 *
 * <p>Each NPC's position and facing are stored per NPC UUID in a JSON file;
 * {@link #relock} re-pins an NPC at its current spot and {@link #setFacing}
 * changes its locked facing.
 *
 * <p>Reward dispatch is keyed on the Cobblemon NPC's <em>class id path</em>
 * ({@code conquest_brock}, {@code conquest_e4_lorelei}, …) carried on the
 * {@link NPCBattleActor} in the {@code BattleVictoryEvent}.
 */
public class GymNpcManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /** The NPC-id prefix of this mod's gym NPCs. */
    private static final String PREFIX = "conquest_";
    private static final int WATCHDOG_INTERVAL = 100; // re-scan the world every 5 seconds

    /** Gym leader id -> the exact badge/gym it awards. Keyed by the NPC class path. */
    private static final Map<String, KantoGym> LEADERS = new HashMap<>();
    static {
        LEADERS.put("conquest_brock", KantoGym.PEWTER);
        LEADERS.put("conquest_misty", KantoGym.CERULEAN);
        LEADERS.put("conquest_ltsurge", KantoGym.VERMILION);
        LEADERS.put("conquest_erika", KantoGym.CELADON);
        LEADERS.put("conquest_koga", KantoGym.FUCHSIA);
        LEADERS.put("conquest_sabrina", KantoGym.SAFFRON);
        LEADERS.put("conquest_blaine", KantoGym.CINNABAR);
        LEADERS.put("conquest_giovanni", KantoGym.VIRIDIAN);
    }

    /** {@code conquest_}+{@code e4_lorelei} etc -> member. Keyed by the NPC class path. */
    private static final Map<String, EliteFourMember> ELITE_FOUR_NPCS = new HashMap<>();
    static {
        ELITE_FOUR_NPCS.put("conquest_e4_lorelei", EliteFourMember.LORELEI);
        ELITE_FOUR_NPCS.put("conquest_e4_bruno", EliteFourMember.BRUNO);
        ELITE_FOUR_NPCS.put("conquest_e4_agatha", EliteFourMember.AGATHA);
        ELITE_FOUR_NPCS.put("conquest_e4_lance", EliteFourMember.LANCE);
    }

    /**
     * This is a live view of ELITE_FOUR_NPCS' keys, so it always matches that map.
     */
    private static final Set<String> ELITE_FOUR = ELITE_FOUR_NPCS.keySet();
    private static final String CHAMPION = "conquest_champion";
    private static final String CHAMPION_FLAG = "champion"; // player-flag id

    private final File file;
    private Map<String, Lock> locks;
    private boolean dirty = false;
    private int watchdogTicks;
    // Rebuilt every WATCHDOG_INTERVAL ticks so we do not walk every loaded entity each tick.
    private final List<NPCEntity> cachedGymNpcs = new ArrayList<>();
    private final Set<String> staleWarned = new HashSet<>();

    public GymNpcManager(File file) {
        this.file = file;
        this.locks = load();
    }

    /**
     * Call this once. Each call subscribes the tick, victory and gate handlers again, which would
     * pay out rewards more than once.
     */
    public void register() {
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_SERVER_TICK
                .register(this::onTick);

        // Watch the BattleVictoryEvent for player wins over a gym NPC and
        // award the matching badge. One dispatch point regardless of how
        // many gym leaders we support.
        com.cobblemon.mod.common.api.events.CobblemonEvents.BATTLE_VICTORY.subscribe(
                com.cobblemon.mod.common.api.Priority.NORMAL, e -> {
                    handleVictory(e);
                    // The Cobblemon observers are Kotlin functions and expect Unit as their return
                    // value.
                    return kotlin.Unit.INSTANCE;
                });

        // THE GYM GATE: a player must defeat every trainer at a gym before its
        // leader will battle them, all 8 badges before the Elite Four will, and
        // the whole Elite Four before the Champion will. The lock is read off the
        // Cobblemon NPCs themselves (their class id is conquest_*). The event's
        // getBattle/cancel methods are invoked reflectively.
        Observable preObs = com.cobblemon.mod.common.api.events.CobblemonEvents.BATTLE_STARTED_PRE;
        preObs.subscribe(com.cobblemon.mod.common.api.Priority.NORMAL, e -> {
            handleBattleStart(e);
            return kotlin.Unit.INSTANCE;
        });
    }

    /** Pre-battle gate for gym leaders, the Elite Four and the Champion. */
    private void handleBattleStart(Object e) {
        try {
            // The pre-battle event arrives through a raw Observable, so its type is unknown here.
            // getBattle and cancel are therefore looked up by name at run time.
            Object battleObj = e.getClass().getMethod("getBattle").invoke(e);
            com.cobblemon.mod.common.api.battles.model.PokemonBattle battle =
                    (com.cobblemon.mod.common.api.battles.model.PokemonBattle) battleObj;
            class_3222 player = null; String npcPath = null;
            for (var actor : battle.getActors()) {
                if (actor instanceof com.cobblemon.mod.common.battles.actor.PlayerBattleActor pa
                        && pa.getEntity() instanceof class_3222 sp) {
                    player = sp;
                } else if (actor instanceof com.cobblemon.mod.common.entity.npc.NPCBattleActor na) {
                    var id = classId(na.getNpc());
                    if (id != null && id.method_12832().startsWith(PREFIX)) npcPath = id.method_12832();
                }
            }
            // Battles without a player, or without a conquest_ NPC, are never gated. With several
            // actors of one kind, only the last one seen in getActors is checked.
            if (player == null || npcPath == null) return;
            KantoGym lockedGym = LEADERS.get(npcPath);
            if (lockedGym != null) {
                // GYM-LEADER LOCK: every required gym trainer
                // (KantoGym.requiredTrainerIds) must be beaten first.
                if (CobblemonEconomy.economy().hasDefeatedAllTrainers(player.method_5667(), lockedGym)) return;
                // done can only be trusted as "beaten so far" here, because hasDefeatedAllTrainers
                // has just reported the gym as incomplete.
                int done = CobblemonEconomy.economy().listDefeatedTrainers(player.method_5667(), lockedGym.id()).size();
                int total = lockedGym.requiredTrainerIds().size();
                // The cancel comes first. If it throws, control jumps to the catch, and the player
                // gets no refusal message and no log line.
                setCancelled(e);
                CobblemonEconomy.LOGGER.info("[Gym] refused {} vs {} - {}/{} gym trainers beaten",
                        player.method_5477().getString(), npcPath, done, total);
                player.method_7353(class_2561.method_43470(lockedGym.leaderName()
                        + " won't battle you until you've beaten the gym's trainers — "
                        + (total - done) + " to go!").method_27692(class_124.field_1061), false);
                return;
            }
            if (ELITE_FOUR.contains(npcPath)) {
                // E4 LOCK: hold all Kanto badges first.
                if (CobblemonEconomy.economy().hasAllBadges(player.method_5667())) return;
                int badges = CobblemonEconomy.economy().countBadges(player.method_5667());
                setCancelled(e);
                CobblemonEconomy.LOGGER.info("[Gym] refused {} vs {} - {}/{} badges",
                        player.method_5477().getString(), npcPath, badges, KantoGym.TOTAL);
                player.method_7353(class_2561.method_43470(
                        "The Elite Four only accept challengers holding all " + KantoGym.TOTAL
                        + " Gym Badges — you have " + badges + "/" + KantoGym.TOTAL + ".")
                        .method_27692(class_124.field_1061), false);
                return;
            }
            if (CHAMPION.equals(npcPath)) {
                // CHAMPION GATE: every Elite Four member must be beaten first.
                int e4 = eliteFourDefeated(player.method_5667());
                // The requirement is every EliteFourMember value, so adding a member raises the
                // Champion gate automatically.
                int req = EliteFourMember.values().length;
                if (e4 < req) {
                    setCancelled(e);
                    CobblemonEconomy.LOGGER.info("[Gym] refused {} vs {} - {}/{} Elite Four beaten",
                            player.method_5477().getString(), npcPath, e4, req);
                    player.method_7353(class_2561.method_43470(
                            "The Champion only battles those who have conquered the Elite Four — you've defeated "
                            + e4 + "/" + req + ".").method_27692(class_124.field_1061), false);
                }
            }
        } catch (Exception ex) {
            CobblemonEconomy.LOGGER.error("[GymNpcManager] battle gate failed", ex);
        }
    }

    /** Cancel the pending battle from the erased generic event object. */
    private static void setCancelled(Object e) throws Exception {
        e.getClass().getMethod("cancel").invoke(e);
    }

    private static int eliteFourDefeated(UUID uuid) {
        int n = 0;
        for (EliteFourMember m : EliteFourMember.values()) {
            if (com.dravorix.cobblemoneconomy.CobblemonEconomy.economy().hasDefeatedEliteFourMember(uuid, m.id())) n++;
        }
        return n;
    }

    // ===== GYM NPC PATROLS =====

    private void onTick(MinecraftServer server) {
        // The pre-increment means the first rebuild happens on tick 100, not tick 0. Until then
        // the cache is empty, so freshly loaded gym NPCs are neither pinned nor healed during the
        // first five seconds.
        boolean fullScan = ++watchdogTicks % WATCHDOG_INTERVAL == 0;
        if (fullScan) rebuildCache(server);
        for (NPCEntity npc : cachedGymNpcs) {
            if (npc.method_31481()) continue; // removed since the last scan
            // Invulnerability is reapplied every tick, so a change made elsewhere does not last.
            npc.setInvulnerable(true);
            Lock lock = locks.get(npc.method_5845());
            // An NPC seen for the first time is pinned where it stands now. The new lock is
            // written once at the end of this tick through the dirty flag.
            if (lock == null) {
                lock = new Lock(npc.method_23317(), npc.method_23318(), npc.method_23321(), npc.method_36454());
                locks.put(npc.method_5845(), lock);
                dirty = true;
            }
            double dx = npc.method_23317() - lock.x;
            double dy = npc.method_23318() - lock.y;
            double dz = npc.method_23321() - lock.z;
            // The 0.02 limit is a squared distance, so an NPC is only teleported back once it has
            // drifted about 0.14 blocks (the square root of 0.02) from its lock; smaller jitter is
            // left alone so the NPC is not snapped every tick.
            if (dx*dx + dy*dy + dz*dz > 0.02) {
                npc.method_5808(lock.x, lock.y, lock.z, lock.yaw, 0);
            }
            // Always hold the locked facing.
            npc.method_36456(lock.yaw);
            npc.method_5636(lock.yaw);
            npc.method_5847(lock.yaw);
            npc.method_18799(class_243.field_1353);
            npc.field_6037 = true;
        }
        // However many locks were added this tick, the file is written at most once per tick.
        if (dirty) { save(); dirty = false; }
    }

    private void rebuildCache(MinecraftServer server) {
        cachedGymNpcs.clear();
        for (var world : server.method_3738()) {
            for (var entity : world.method_27909()) {
                if (entity instanceof NPCEntity npc && isGymNpc(npc)) {
                    cachedGymNpcs.add(npc);
                    unstickIfOrphaned(server, npc);
                    healIfIdle(npc);
                    warnIfStaleBattleConfig(npc);
                }
            }
        }
    }

    /**
     * Frees a gym NPC that is still marked as in battle: battle ids that no longer
     * resolve are dropped, and battles that have ended or have no connected player
     * left are closed.
     */
    private void unstickIfOrphaned(MinecraftServer server, NPCEntity npc) {
        if (!npc.isInBattle()) return;
        Set<UUID> ids = npc.getBattleIds();
        if (ids == null || ids.isEmpty()) return;
        // The loop iterates over a copy because ids.remove below changes the NPC's own set.
        // Removing while iterating that set directly would fail partway through.
        for (UUID id : Set.copyOf(ids)) {
            PokemonBattle battle = BattleRegistry.getBattle(id);
            if (battle == null) {
                // The remove is wrapped on its own so a set that refuses removal only produces a
                // warning. The remaining ids on this NPC are still checked.
                try {
                    ids.remove(id);
                    CobblemonEconomy.LOGGER.info("[Gym] cleared a dangling battle id from {}", classId(npc));
                } catch (Exception e) {
                    CobblemonEconomy.LOGGER.warn("[Gym] could not clear a dangling battle id from {}: {}",
                            classId(npc), e.toString());
                }
                continue;
            }
            boolean someoneStillConnected = battle.getPlayers().stream()
                    .anyMatch(p -> p != null && server.method_3760().method_14602(p.method_5667()) != null);
            // A battle is closed when it has ended, or when none of its players is still online. A
            // running battle with at least one connected player is always kept.
            if (!battle.getEnded() && someoneStillConnected) continue;
            BattleRegistry.closeBattle(battle);
            CobblemonEconomy.LOGGER.info("[Gym] closed an abandoned battle on {}", classId(npc));
        }
    }

    /**
     * Heals a gym NPC's party between challengers so the next player faces a full
     * team. NPCs in battle are left alone so a live battle is never reset.
     */
    private void healIfIdle(NPCEntity npc) {
        if (npc.isInBattle()) return;
        try {
            var party = npc.getParty();
            if (party == null) return;
            boolean damaged = false;
            for (var pk : party) {
                // Null party slots are skipped. One fainted or hurt member is enough to heal the
                // whole party.
                if (pk != null && (pk.isFainted() || pk.getCurrentHealth() < pk.getMaxHealth())) {
                    damaged = true; break;
                }
            }
            if (!damaged) return;
            party.heal();
            CobblemonEconomy.LOGGER.info("[Gym] healed {} - ready for the next challenger", classId(npc));
        } catch (Exception e) {
            CobblemonEconomy.LOGGER.warn("[Gym] could not heal {}: {}", classId(npc), e.toString());
        }
    }

    /**
     * With {@code simultaneousBattles} off, one player battling a gym NPC locks
     * everyone else out. Warn once per NPC class so the log points at the fix.
     */
    private void warnIfStaleBattleConfig(NPCEntity npc) {
        var cls = npc.getNpc();
        if (cls == null || cls.getBattleConfiguration() == null) return;
        if (cls.getBattleConfiguration().getSimultaneousBattles()) return;
        String id = String.valueOf(classId(npc));
        // Set.add returns false for an id already warned about, so each class id is logged once
        // per run. String.valueOf turns a null id into the text "null", so all NPCs without an
        // identifier share one warning.
        if (!staleWarned.add(id)) return;
        CobblemonEconomy.LOGGER.warn("[Gym] {} has simultaneousBattles OFF — one player battling it "
                + "locks everyone else out. The gym datapack on this server is out of date: upload "
                + "conquest-npc-gyms-datapack, restart, then run /gymnpc refresh.", id);
    }

    /** True when an NPC is one of this mod's gym/E4/champion Cobblemon NPCs. */
    private static boolean isGymNpc(NPCEntity npc) {
        var id = classId(npc);
        return id != null && id.method_12832().startsWith(PREFIX);
    }

    /**
     * Rebuild every loaded gym-NPC's party from its NPC class config via
     * {@link NPCEntity#initialize}. Returns how many were refreshed.
     */
    public int refreshParties(MinecraftServer server) {
        int count = 0;
        for (var world : server.method_3738()) {
            for (var entity : world.method_27909()) {
                if (!(entity instanceof NPCEntity npc) || !isGymNpc(npc)) continue;
                try {
                    npc.initialize(npc.getLevel());
                    count++;
                } catch (Exception e) {
                    CobblemonEconomy.LOGGER.error("[GymNpcManager] failed to refresh party for {}", classId(npc), e);
                }
            }
        }
        return count;
    }

    private static class_2960 classId(NPCEntity npc) {
        var cls = npc.getNpc();
        return cls == null ? null : cls.getResourceIdentifier();
    }

    // ===== BATTLE VICTORY = BADGE / E4 AWARD =====

    private void handleVictory(BattleVictoryEvent e) {
        // Build the list of winning PLAYERS.
        List<class_3222> playerWinners = new ArrayList<>();
        for (var actor : e.getWinners()) {
            if (actor instanceof com.cobblemon.mod.common.battles.actor.PlayerBattleActor pa
                    && pa.getEntity() instanceof class_3222 sp) playerWinners.add(sp);
        }
        // Wins by NPCs, or battles with no player among the winners, award nothing.
        if (playerWinners.isEmpty()) return;

        // Every conquest_ NPC in the battle is rewarded separately for every winning player. The
        // server is taken from the first winner, because all winners share it.
        for (var actor : e.getBattle().getActors()) {
            if (!(actor instanceof NPCBattleActor npcActor)) continue;
            var npc = npcActor.getNpc();
            var id = classId(npc);
            if (id == null || !id.method_12832().startsWith(PREFIX)) continue;
            String path = id.method_12832(); // e.g. "conquest_brock"
            MinecraftServer server = playerWinners.get(0).method_5682();

            KantoGym gym = LEADERS.get(path);
            EliteFourMember m = ELITE_FOUR_NPCS.get(path);
            if (gym != null) {
                // A leader win only earns the badge once the gym's trainers are beaten.
                for (class_3222 winner : playerWinners) awardBadgeGated(server, winner, gym);
            } else if (m != null) {
                for (class_3222 winner : playerWinners) awardEliteFour(server, winner, m);
            } else if (CHAMPION.equals(path)) {
                for (class_3222 winner : playerWinners) grantChampion(server, winner);
            } else {
                // A GRUNT: npc id like "conquest_brock_grunt1". Every win is logged,
                // noting repeats and unknown gym ids.
                String[] gt = parseGrunt(path);
                if (gt != null) {
                    for (class_3222 winner : playerWinners) {
                        // The return value is true only the first time this trainer is marked, and
                        // it drives the "[already had it]" note in the log.
                        boolean newNotch = CobblemonEconomy.economy().markTrainerDefeated(winner.method_5667(), gt[0], gt[1]);
                        int done = CobblemonEconomy.economy().listDefeatedTrainers(winner.method_5667(), gt[0]).size();
                        var g = com.dravorix.cobblemoneconomy.economy.KantoGym.fromId(gt[0]);
                        // A total of -1 in the log marks a gym id that KantoGym.fromId does not
                        // know. The win is still stored under that id.
                        int total = g == null ? -1 : g.requiredTrainerIds().size();
                        CobblemonEconomy.LOGGER.info("[Gym] {} beat {} ({}/{} trainers at {}){}{}",
                                winner.method_5477().getString(), gt[1], done, total, gt[0],
                                newNotch ? "" : " [already had it]",
                                g == null ? "  << UNKNOWN GYM ID - this win counts toward nothing" : "");
                    }
                }
            }
        }
    }

    /** One more Elite Four member down — pay the reward, maybe open the Champion's door. */
    private void awardEliteFour(MinecraftServer server, class_3222 winner, EliteFourMember member) {
        // The E4 battle-start gate already requires all badges; checked again here.
        if (!CobblemonEconomy.economy().hasAllBadges(winner.method_5667())) return;
        // True only on the first clear of this member. Replays stop before any payout or
        // broadcast.
        boolean firstClear = CobblemonEconomy.economy().markEliteFourMemberDefeated(winner.method_5667(), member.id());
        // REPLAY: an already-beaten member does not pay again.
        if (!firstClear) return;
        CobblemonEconomy.economy().addBalanceAsync(winner.method_5667(),
                com.dravorix.cobblemoneconomy.economy.Currency.POKECOINS, member.pokeCoinsReward());
        if (member.pokeGemsReward() > 0) {
            CobblemonEconomy.economy().addBalanceAsync(winner.method_5667(),
                    com.dravorix.cobblemoneconomy.economy.Currency.POKEGEMS, member.pokeGemsReward());
        }
        awardFaction(winner, CobblemonEconomy.factions() == null ? 0
                : CobblemonEconomy.factions().config().pointsPerEliteFour, "elite-four");
        server.method_3760().method_43514(class_2561.method_43470(
                winner.method_5477().getString() + " defeated Elite Four " + capitalize(member.id())
                        + "! (+" + member.pokeCoinsReward() + " PokeCoins, +" + member.pokeGemsReward() + " PokeGems)"), false);
        // The count already includes the member just marked. Replays return earlier, so this line
        // fires only on the win that completes the Elite Four.
        if (eliteFourDefeated(winner.method_5667()) >= EliteFourMember.values().length) {
            server.method_3760().method_43514(class_2561.method_43470(
                    winner.method_5477().getString() + " has conquered the ENTIRE Elite Four — the Champion awaits!")
                            .method_27692(class_124.field_1065), false);
        }
    }

    /** The win that crowns: titles, keys, the trophy, the Hall of Fame line. */
    private void grantChampion(MinecraftServer server, class_3222 winner) {
        // The Champion is checked again on victory. A win without the full Elite Four grants
        // nothing, and it does not set the flag.
        if (eliteFourDefeated(winner.method_5667()) < EliteFourMember.values().length) return;
        // REPLAY: the crowning happens exactly once.
        boolean firstCrown = CobblemonEconomy.economy().setFlag(winner.method_5667(), CHAMPION_FLAG);
        if (!firstCrown) return;
        var cfg = CobblemonEconomy.config();
        // The champion highlight (title, subtitle, chat line, sound) when enabled.
        if (cfg.highlightsEnabled && cfg.highlightChampion) {
            String who = winner.method_7334().getName();
            Highlight.big(server,
                    Highlight.fill(cfg.highlightChampionTitle, who, null),
                    Highlight.fill(cfg.highlightChampionSubtitle, who, null),
                    Highlight.fill(cfg.highlightChampionChat, who, null),
                    Highlight.sound(cfg.highlightChampionSound));
        }
        if (cfg.championCoinReward > 0) {
            CobblemonEconomy.economy().addBalanceAsync(winner.method_5667(),
                    com.dravorix.cobblemoneconomy.economy.Currency.POKECOINS, cfg.championCoinReward);
        }
        if (cfg.championGemReward > 0) {
            CobblemonEconomy.economy().addBalanceAsync(winner.method_5667(),
                    com.dravorix.cobblemoneconomy.economy.Currency.POKEGEMS, cfg.championGemReward);
        }
        awardFaction(winner, CobblemonEconomy.factions() == null ? 0
                : CobblemonEconomy.factions().config().pointsPerChampion, "champion");
        giveItem(winner, com.dravorix.cobblemoneconomy.item.ModItems.CHAMPION_KEY, cfg.championKeyCount);
        giveItem(winner, com.dravorix.cobblemoneconomy.item.ModItems.CHAMPION_TROPHY, 1);
        giveItem(winner, com.dravorix.cobblemoneconomy.item.ModItems.CHAMPION_BADGE, 1);
        com.dravorix.cobblemoneconomy.CobblemonEconomy.titles().grant(winner.method_5667(), "champion");
        com.dravorix.cobblemoneconomy.CobblemonEconomy.titles().setActive(winner.method_5667(), "champion");
        // Operator-configured commands for a new champion; %player% becomes the winner's name.
        if (cfg.championWinCommands != null) {
            for (String template : cfg.championWinCommands) {
                // Null or blank templates are skipped. A failing command is logged and does not
                // stop the ones after it.
                if (template == null || template.isBlank()) continue;
                // Every occurrence of %player% is replaced, not just the first.
                String cmd = template.replace("%player%", winner.method_5477().getString());
                try {
                    server.method_3734().method_44252(server.method_3739().method_9217(), cmd);
                } catch (Exception e) {
                    CobblemonEconomy.LOGGER.error("[GymNpcManager] champion win command failed: {}", cmd, e);
                }
            }
        }
        server.method_3760().method_43514(class_2561.method_43470(
                "👑 " + winner.method_5477().getString() + " has defeated the Champion and joined the Hall of Fame! 👑")
                        .method_27692(class_124.field_1065), false);
    }

    /** Add faction points for a code-driven faction event (gym, E4, champion). */
    private void awardFaction(class_3222 winner, long points, String reason) {
        // A zero or negative amount returns before the bingo record. When factions are
        // unavailable, awardBadge passes 0, so gym-leader wins are not recorded on the bingo board
        // then.
        if (points <= 0) return;
        try {
            var fm = com.dravorix.cobblemoneconomy.CobblemonEconomy.factions();
            if (fm != null) fm.award(winner, points, reason);
            // Gym-leader wins also count for the bingo board.
            var bm = com.dravorix.cobblemoneconomy.CobblemonEconomy.bingo();
            if (bm != null && "gym-leader".equals(reason)) {
                bm.record(winner, com.dravorix.cobblemoneconomy.faction.bingo.BingoTask.GYM_WIN, 1);
            }
        } catch (Exception e) {
            CobblemonEconomy.LOGGER.warn("[Gym] could not award faction points: {}", e.toString());
        }
    }

    private static String capitalize(String s) {
        return s == null || s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static void giveItem(class_3222 player, class_1792 item, int count) {
        // A null item or a count of zero or less gives nothing. A championKeyCount of 0 therefore
        // skips the keys.
        if (item == null || count <= 0) return;
        var stack = new class_1799(item, count);
        // Whatever the inventory will not take is dropped for the player instead of being lost.
        if (!player.method_31548().method_7394(stack)) player.method_7328(stack, false);
    }

    /**
     * Parse {@code "conquest_brock_grunt3"} (or {@code "conquest_pewter_grunt3"}) into
     * ({@code "pewter"}, {@code "pewter_trainer3"}): the gym id and that gym's trainer id.
     * Returns null for any other NPC id.
     */
    private static String[] parseGrunt(String npcPath) {
        // Example: "conquest_brock_grunt3" finds "_grunt" at index 14. substring(9, 14) = "brock"
        // names a leader, so the gym is "pewter", idx is "3", and the result is
        // {"pewter", "pewter_trainer3"}. Leader and Elite Four ids contain no "_grunt", so they
        // return null.
        String pre = PREFIX; // "conquest_"
        int gi = npcPath.indexOf("_grunt");
        if (gi < 0) return null;
        String gym = npcPath.substring(pre.length(), gi);
        KantoGym led = LEADERS.get(pre + gym);
        if (led != null) gym = led.id();
        String idx = npcPath.substring(gi + "_grunt".length());
        // Ids with nothing between the prefix and "_grunt", or nothing after it, are rejected, so
        // an empty gym id or trainer id is never recorded.
        if (gym.isEmpty() || idx.isEmpty()) return null;
        return new String[] { gym, gym + "_trainer" + idx };
    }

    /**
     * Grant the badge only once every required gym trainer is beaten;
     * otherwise tell the player how many remain.
     */
    private void awardBadgeGated(MinecraftServer server, class_3222 winner, KantoGym gym) {
        // A player who already holds the badge gets no message and no reward, even if their
        // trainer progress changed.
        if (CobblemonEconomy.economy().hasBadge(winner.method_5667(), gym.id())) return;
        if (!CobblemonEconomy.economy().hasDefeatedAllTrainers(winner.method_5667(), gym)) {
            int done = CobblemonEconomy.economy().listDefeatedTrainers(winner.method_5667(), gym.id()).size();
            int total = gym.requiredTrainerIds().size();
            winner.method_7353(class_2561.method_43470(gym.leaderName()
                    + " won't recognize that win yet — beat " + (total - done)
                    + " more of the gym's trainers first!").method_27692(class_124.field_1054), false);
            return;
        }
        awardBadge(server, winner, gym);
    }

    private void awardBadge(MinecraftServer server, class_3222 winner, KantoGym gym) {
        // grantBadge returning false is a second guard against paying twice, for example when two
        // wins arrive close together.
        boolean fresh = CobblemonEconomy.economy().grantBadge(winner.method_5667(), gym.id());
        if (!fresh) return; // already had it
        long coins = CobblemonEconomy.config().gymBattleWinReward;
        long gems = CobblemonEconomy.config().gymBadgePokeGemsReward;
        CobblemonEconomy.economy().addBalanceAsync(winner.method_5667(),
                com.dravorix.cobblemoneconomy.economy.Currency.POKECOINS, coins);
        if (gems > 0) {
            CobblemonEconomy.economy().addBalanceAsync(winner.method_5667(),
                    com.dravorix.cobblemoneconomy.economy.Currency.POKEGEMS, gems);
        }
        // If factions are unavailable, 0 points are passed, and awardFaction then does nothing.
        awardFaction(winner, CobblemonEconomy.factions() == null ? 0
                : CobblemonEconomy.factions().config().pointsPerGymLeader, "gym-leader");
        // Hand over the physical badge item.
        BadgeItems.give(winner, gym);
        server.method_3760().method_43514(class_2561.method_43470(
                winner.method_5477().getString() + " defeated " + gym.leaderName() + " and earned the "
                        + gym.badgeName() + "! (+" + coins + " PokeCoins, +" + gems + " PokeGems)"),
                false);
        if (CobblemonEconomy.economy().hasAllBadges(winner.method_5667())) {
            server.method_3760().method_43514(class_2561.method_43470(
                    winner.method_5477().getString() + " has collected all 8 Kanto badges!"), false);
        }
    }

    // ===== ADMIN HELPERS =====

    /** Set the nearest gym NPC's locked yaw to the admin's yaw and save. */
    public boolean setFacing(class_3222 admin) {
        NPCEntity npc = nearestGymNpc(admin);
        if (npc == null) return false;
        // If no lock exists yet, one is created at the NPC's current spot, so only the yaw is
        // taken from the admin.
        Lock lock = locks.computeIfAbsent(npc.method_5845(),
                k -> new Lock(npc.method_23317(), npc.method_23318(), npc.method_23321(), npc.method_36454()));
        lock.yaw = admin.method_36454();
        npc.method_36456(lock.yaw);
        npc.method_5636(lock.yaw);
        npc.method_5847(lock.yaw);
        // Admin changes are saved right away instead of waiting for the tick's dirty check.
        save();
        return true;
    }

    /** Re-pin the nearest gym NPC to its current location. Used when an NPC is moved/knocked off its spot. */
    public boolean relock(class_3222 admin) {
        NPCEntity npc = nearestGymNpc(admin);
        if (npc == null) return false;
        locks.put(npc.method_5845(),
                new Lock(npc.method_23317(), npc.method_23318(), npc.method_23321(), npc.method_36454()));
        save();
        return true;
    }

    /** Nearest gym/E4/Champion NPC within the admin's bounding box grown by 6 blocks. */
    private NPCEntity nearestGymNpc(class_3222 admin) {
        // The search box is the admin's box grown by 6 blocks on every side. NPCs outside it are
        // not found, even if they are the closest gym NPC.
        var found = admin.method_51469().method_8390(NPCEntity.class,
                admin.method_5829().method_1014(6.0), GymNpcManager::isGymNpc);
        NPCEntity best = null; double bd = Double.MAX_VALUE;
        // The NPC with the smallest distance value wins. With none in range, null is returned and
        // the admin command reports failure.
        for (NPCEntity n : found) { double d = n.method_5858(admin); if (d < bd) { bd = d; best = n; } }
        return best;
    }

    // ===== IO =====

    private Map<String, Lock> load() {
        try {
            // A missing file starts with no locks. NPCs then get pinned where they first stand.
            if (!file.exists()) return new HashMap<>();
            try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                Map<String, Lock> m = GSON.fromJson(r, new TypeToken<HashMap<String, Lock>>(){}.getType());
                // An empty file parses to null and is treated as no locks.
                return m == null ? new HashMap<>() : m;
            }
        } catch (IOException e) {
            // A read failure is rethrown unchecked, so the manager cannot be constructed with a
            // broken lock file.
            throw new RuntimeException("Failed to load gym NPC locks", e);
        }
    }

    /**
     * Synchronized because the tick handler and the admin commands both write the whole map to the
     * same file.
     */
    private synchronized void save() {
        try {
            file.getParentFile().mkdirs();
            try (Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(locks, w);
            }
        } catch (IOException e) {
            // A write failure is rethrown unchecked. When save is called from onTick, it reaches
            // the tick loop, and dirty stays true so the next tick tries again.
            throw new RuntimeException("Failed to save gym NPC locks", e);
        }
    }

    public static class Lock {
        double x, y, z;
        float yaw;
        /**
         * Gson builds instances through this constructor before filling in x, y, z and yaw from
         * the file.
         */
        Lock() {}
        Lock(double x, double y, double z, float yaw) {
            this.x = x; this.y = y; this.z = z; this.yaw = yaw;
        }
    }
}
