package com.dravorix.cobblemoneconomy.integration;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1937;

/**
 * Compatibility verifier for Cobblemon.
 *
 * This mod compiles against one specific version of Cobblemon. If Cobblemon
 * renames or reshapes a method we call, the break is silent at build time
 * and only shows at runtime, usually as a {@code NoSuchMethodError} the
 * moment someone triggers that feature.
 *
 * So at startup we reflectively confirm every Cobblemon method this mod
 * depends on is still present, and log loudly if it is not. It also
 * compares the Cobblemon version recorded in this mod's metadata against
 * the Cobblemon version actually installed, because reflection cannot see
 * behaviour changes — only removed/renamed API.
 */
public final class CobblemonCompat {

    /** Each Cobblemon API we call, declared so it can be checked by reflection. */
    private record ApiCheck(String owner, String method, String describe, Class<?>... params) { }

    private CobblemonCompat() { }

    /**
     * Each entry must give the exact declared parameter types, because getMethod matches on exact
     * types and finds only public methods, inherited ones included. An empty params list means a
     * no-argument method.
     */
    private static final List<ApiCheck> CHECKS = List.of(
        new ApiCheck("com.cobblemon.mod.common.pokemon.Pokemon", "getSpecies",
                "daycare + leaderboard display names"),
        new ApiCheck("com.cobblemon.mod.common.pokemon.Pokemon", "setScaleModifier",
                "giant raid boss scaling", float.class),
        new ApiCheck("com.cobblemon.mod.common.pokemon.Pokemon", "getPersistentData",
                "raid boss tagging + cobblespawnregions bypass"),
        new ApiCheck("com.cobblemon.mod.common.entity.pokemon.PokemonEntity", "setQueuedToDespawn",
                "raid boss keep-alive", boolean.class),
        new ApiCheck("com.cobblemon.mod.common.entity.pokemon.PokemonEntity", "isBattling",
                "entity cleanup sweep safety"),
        new ApiCheck("com.cobblemon.mod.common.entity.pokemon.PokemonEntity", "getTethering",
                "entity cleanup sweep safety"),
        new ApiCheck("com.cobblemon.mod.common.api.pokemon.PokemonProperties", "createEntity",
                "raid boss + catchable spawning", class_1937.class),
        new ApiCheck("com.cobblemon.mod.common.pokemon.Pokemon", "getUuid",
                "auction Pokemon listings (the picker addresses Pokemon by UUID)"),
        new ApiCheck("com.cobblemon.mod.common.pokemon.Pokemon", "getShiny",
                "auction Pokemon listing display"),
        new ApiCheck("com.cobblemon.mod.common.pokemon.Pokemon", "getGender",
                "auction Pokemon listing display"),
        new ApiCheck("com.cobblemon.mod.common.pokemon.Species", "getResourceIdentifier",
                "auction Pokemon sprite lookup"),
        new ApiCheck("com.cobblemon.mod.common.entity.npc.NPCEntity", "getParty",
                "healing gym NPCs between challengers"),
        new ApiCheck("com.cobblemon.mod.common.api.storage.party.PartyStore", "heal",
                "healing gym NPCs between challengers")
    );

    /**
     * Run the compatibility check. Call once at startup.
     */
    public static void verify() {
        // Missing metadata or a missing custom key ends as "unknown", which never matches a real
        // version, so the mismatch warning fires.
        String compiledAgainst = FabricLoader.getInstance().getModContainer("conquestadditions")
                .map(c -> c.getMetadata().getCustomValue("conquest:cobblemon_compiled_against"))
                .map(cv -> cv.getAsString())
                .orElse("unknown");
        // If Cobblemon is absent this is "not installed", and every check then fails as a missing
        // class.
        String running = FabricLoader.getInstance().getModContainer("cobblemon")
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("not installed");

        List<String> missing = new ArrayList<>();
        for (ApiCheck check : CHECKS) {
            try {
                // Class.forName also runs the class's static initialisers, so a failure there
                // lands in the Throwable branch below.
                Class.forName(check.owner()).getMethod(check.method(), check.params());
            } catch (ClassNotFoundException e) {
                missing.add(check.owner() + " (whole class missing) — breaks " + check.describe());
            } catch (NoSuchMethodException e) {
                missing.add(check.owner() + "." + check.method() + "(...) — breaks " + check.describe());
            } catch (Throwable t) {
                // Reflection itself blew up — treat as missing rather than crash boot.
                missing.add(check.owner() + "." + check.method() + " — check failed: " + t);
            }
        }

        // startsWith lets a recorded value that extends the running version with a suffix still
        // count as a match.
        boolean versionMatch = compiledAgainst.startsWith(running) || compiledAgainst.equals(running);

        // Only the fully clean case logs a single info line and stops here.
        if (missing.isEmpty() && versionMatch) {
            CobblemonEconomy.LOGGER.info("[Compat] Cobblemon {} — compiled and running against the same version, "
                    + "all {} API checks passed.", running, CHECKS.size());
            return;
        }

        // The version warning and the missing-API errors are independent, and both can be logged
        // in one run.
        if (!versionMatch) {
            CobblemonEconomy.LOGGER.warn(
                    "[Compat] Cobblemon VERSION MISMATCH — compiled against {}, running {}. "
                    + "Methods that changed signature between these will compile fine and throw "
                    + "NoSuchMethodError at runtime. Bump cobblemon_version in gradle.properties "
                    + "to match.", compiledAgainst, running);
        }
        // If the list is empty here, the versions must differ, since the clean case already
        // returned.
        if (missing.isEmpty()) {
            CobblemonEconomy.LOGGER.info("[Compat] All {} API checks still passed despite the mismatch.",
                    CHECKS.size());
        } else {
            CobblemonEconomy.LOGGER.error(
                    "[Compat] {} Cobblemon API(s) THIS MOD CALLS ARE MISSING at runtime — "
                    + "the features below WILL fail (probably with NoSuchMethodError) when used:",
                    missing.size());
            // One error line is logged per missing API, each naming the feature it breaks.
            for (String m : missing) {
                CobblemonEconomy.LOGGER.error("[Compat]   ✗ {}", m);
            }
        }
    }
}
