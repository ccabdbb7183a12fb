// Stand-in for Cobblemon (com.cobblemon.mod.common.pokemon.Species): one species, read from species.json.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.abilities.PotentialAbility;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.egg.EggGroup;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.abilities.HiddenAbility;
import com.cobblemon.mod.common.pokemon.evolution.PreEvolution;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_2960;

public class Species {
    // Filled by Gson from species.json.
    private String name;
    private List<String> types = List.of();
    private Set<EggGroup> eggGroups = Set.of();
    private Set<String> labels = Set.of();
    private List<String> abilities = List.of();
    private String preEvolution;
    /** Share of males, -1 for genderless. */
    private float maleRatio = 0.5f;
    private int baseHp;
    private String experienceGroup = "medium_fast";

    private Species() { }

    /** Display name, e.g. "Ho-Oh". */
    public String getName() { return name; }

    /** Lower-case letters and digits of the name, e.g. "hooh". */
    public String showdownId() { return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", ""); }

    public class_2960 getResourceIdentifier() { return class_2960.method_60655("cobblemon", showdownId()); }

    public ElementalType getPrimaryType() { return new ElementalType(types.get(0)); }

    /** Null for a single-typed species. */
    public ElementalType getSecondaryType() { return types.size() > 1 ? new ElementalType(types.get(1)) : null; }

    public Set<EggGroup> getEggGroups() { return eggGroups; }

    /** Labels such as "legendary", "mythical", "baby". */
    public Set<String> getLabels() { return labels; }

    /** Null for the first stage of a line. */
    public PreEvolution getPreEvolution() {
        Species from = preEvolution == null ? null : PokemonSpecies.getByName(preEvolution);
        return from == null ? null : () -> from;
    }

    /** Abilities of the species' single form; "h:" in the data marks the hidden one. */
    public List<PotentialAbility> getAbilities() {
        List<PotentialAbility> out = new ArrayList<>();
        for (String a : abilities) {
            if (a.startsWith("h:")) {
                out.add(new HiddenAbility(new AbilityTemplate(a.substring(2))));
            } else {
                AbilityTemplate template = new AbilityTemplate(a);
                out.add(() -> template);
            }
        }
        return out;
    }

    float maleRatio() { return maleRatio; }

    int baseHp() { return baseHp; }

    /** Total experience needed to reach a level, by the species' growth curve. */
    int experienceFor(int level) {
        if (level <= 1) return 0;
        long n = level, cube = n * n * n;
        long exp = switch (experienceGroup) {
            case "fast" -> cube * 4 / 5;
            case "medium_slow" -> cube * 6 / 5 - 15 * n * n + 100 * n - 140;
            case "slow" -> cube * 5 / 4;
            // Any other group name, erratic and fluctuating included, falls back to the
            // medium-fast cube curve here; Cobblemon gives those two groups their own formulas.
            default -> cube;
        };
        return (int) exp;
    }
}
