package com.dravorix.cobblemoneconomy.listener;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1308;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Keeps a player from taking damage while they're in a Cobblemon battle.
 * <p>
 * Cobblemon's battle registry is looked up via reflection, resolved once and wrapped defensively:
 * if anything can't be resolved, battle damage protection is disabled (logged once) rather than
 * crashing the server.
 * <p>
 * Layers:
 * <ol>
 *   <li><b>ALLOW_DAMAGE</b> — cancels all damage to a battling player, unless they have fallen
 *       more than 16 blocks below the world's bottom.</li>
 *   <li><b>Tick</b> — once a second, mobs within 24 blocks that target a battling player drop
 *       that target.</li>
 * </ol>
 */
public final class BattleProtectionListener {

    private BattleProtectionListener() {}

    // ---- reflection target: battles.BattleRegistry.getBattleByParticipatingPlayer(player) ----
    private static Method battleLookup;
    private static Object battleRegistry;
    /**
     * resolved is set before the attempt, so a failed lookup is never retried. In that case
     * unavailable stays true for the rest of the run.
     */
    private static boolean resolved = false;
    private static boolean unavailable = false;
    private static final Map<UUID, Boolean> notified = new ConcurrentHashMap<>();
    private static long tickCounter = 0;

    /** Resolve Cobblemon's battle lookup once, tolerant of minor signature changes. */
    private static synchronized void resolve() {
        if (resolved) return;
        resolved = true;
        try {
            Class<?> registry = Class.forName("com.cobblemon.mod.common.battles.BattleRegistry");
            Method found = null;
            for (Method m : registry.getMethods()) {
                // The first one-argument method with this name wins. Its parameter type isn't
                // checked.
                if (m.getName().equals("getBattleByParticipatingPlayer") && m.getParameterCount() == 1) {
                    found = m; break;
                }
            }
            if (found == null) throw new NoSuchMethodException("getBattleByParticipatingPlayer");
            found.setAccessible(true);
            battleLookup = found;
            // A static method is invoked with a null receiver. Otherwise the registry's INSTANCE
            // field is used as the receiver.
            battleRegistry = Modifier.isStatic(found.getModifiers())
                    ? null
                    : registry.getField("INSTANCE").get(null);
        } catch (Throwable t) {
            unavailable = true;
            CobblemonEconomy.LOGGER.error("[BattleProtect] Could not resolve Cobblemon's battle lookup — battle damage protection is DISABLED for this run. Cause: {}", t.toString());
        }
    }

    /** True if {@code player} is currently in a Cobblemon battle (false when unresolved/disabled). */
    public static boolean isInBattle(class_3222 player) {
        if (player == null) return false;
        // Resolution is lazy here, and register() also resolves eagerly.
        if (!resolved) resolve();
        if (unavailable) return false;
        try {
            // Any non-null result counts as being in a battle.
            return battleLookup.invoke(battleRegistry, player) != null;
        } catch (Throwable t) {
            return false; // never let a lookup hiccup break gameplay
        }
    }

    public static void register() {
        resolve(); // log now if unavailable, rather than only on first fight

        // Make mid-battle damage impossible for a participating player.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            var cfg = CobblemonEconomy.config();
            if (!cfg.battleInvulnerabilityEnabled || unavailable) return true;
            if (!(entity instanceof class_3222 player)) return true;

            if (!isInBattle(player)) {
                // The "protected" notice re-arms only when the player takes damage outside a
                // battle, not when the battle ends.
                notified.remove(player.method_5667());
                return true; // out of battle: normal rules apply
            }
            // Well below the world's bottom, let the damage through instead of trapping the player.
            if (player.method_23318() < player.method_37908().method_31607() - 16) return true;

            // putIfAbsent means the notice is sent at most once until it re-arms.
            if (cfg.battleInvulnerabilityNotify && notified.putIfAbsent(player.method_5667(), true) == null) {
                player.method_7353(class_2561.method_43470("You're protected while battling.").method_27692(class_124.field_1075), true);
            }
            return false; // cancel ALL damage mid-battle
        });

        // Periodically clear hostile aggro on battling players.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (unavailable) return;
            var cfg = CobblemonEconomy.config();
            if (!cfg.battleUntargetable) return;
            // tickCounter is a long, so the modulo keeps a steady 20-tick rhythm without overflow
            // concerns.
            if (++tickCounter % 20 != 0) return; // once a second is plenty

            for (class_3222 player : server.method_3760().method_14571()) {
                if (!isInBattle(player)) continue;

                class_3218 world = player.method_37908() instanceof class_3218 sw ? sw : null;
                if (world == null) continue;

                // Mobs can't "kill" what they aren't targeting — stop them focusing the trainer.
                for (class_1308 mob : world.method_8390(class_1308.class, player.method_5829().method_1014(24.0),
                        m -> m.method_5968() == player)) {
                    // Clearing the target doesn't stop a mob reacquiring it, which is why this
                    // repeats every second.
                    mob.method_5980(null);
                }
            }
        });

        if (!unavailable) {
            CobblemonEconomy.LOGGER.info("[CobblemonEconomy] Battle protection active (no deaths mid-battle).");
        }
    }
}
