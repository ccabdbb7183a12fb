// Stand-in for Cobblemon (com.cobblemon.mod.common.pokemon.Pokemon): one Pokémon's data, saved to and loaded from NBT.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.abilities.PotentialAbility;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.experience.SidemodExperienceSource;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.storage.PokemonStore;
import com.cobblemon.mod.common.pokemon.abilities.HiddenAbility;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_5455;

public class Pokemon {
    private static final int MAX_LEVEL = 100;
    /** The Kotlin companion: {@code Pokemon.Companion.loadFromNBT(...)}. */
    public static final Companion Companion = new Companion();

    private UUID uuid = UUID.randomUUID();
    private Species species;
    private int level = 1;
    private int experience;
    private boolean shiny;
    private Gender gender;
    private AbilityTemplate ability;
    private final EnumMap<Stat, Integer> ivs = new EnumMap<>(Stat.class);
    private Set<String> forcedAspects = new LinkedHashSet<>();
    private class_2487 persistentData = new class_2487();
    private float scaleModifier = 1f;
    private int currentHealth;
    private PokemonStore store;

    /** A level 1 Pokémon of the species with rolled gender, IVs and (non-hidden) ability, at full health. */
    public Pokemon(Species species) {
        this.species = species;
        ThreadLocalRandom r = ThreadLocalRandom.current();
        float male = species.maleRatio();
        gender = male < 0 ? Gender.GENDERLESS : r.nextFloat() < male ? Gender.MALE : Gender.FEMALE;
        for (Stat s : Stat.values()) ivs.put(s, r.nextInt(32));
        List<PotentialAbility> common = species.getAbilities().stream().filter(a -> !(a instanceof HiddenAbility)).toList();
        ability = common.isEmpty() ? null : common.get(r.nextInt(common.size())).getTemplate();
        currentHealth = getMaxHealth();
    }

    public UUID getUuid() { return uuid; }

    public Species getSpecies() { return species; }

    /** The species' one form. */
    public Species getForm() { return species; }

    public int getLevel() { return level; }

    /** Sets the level (1..100) and the experience to that level's minimum. */
    public void setLevel(int level) {
        this.level = Math.max(1, Math.min(MAX_LEVEL, level));
        this.experience = species.experienceFor(this.level);
    }

    /** Adds experience and levels up along the species' growth curve. */
    public void addExperience(SidemodExperienceSource source, int xp) {
        // Ignores source and only raises the level; Cobblemon's version also fires level-up events
        // and teaches moves learned at the new levels.
        experience += Math.max(0, xp);
        while (level < MAX_LEVEL && experience >= species.experienceFor(level + 1)) level++;
    }

    public boolean getShiny() { return shiny; }

    public void setShiny(boolean shiny) { this.shiny = shiny; }

    public Gender getGender() { return gender; }

    public void setGender(Gender gender) { this.gender = gender; }

    public AbilityTemplate getAbility() { return ability; }

    public Iterable<Map.Entry<Stat, Integer>> getIvs() { return ivs.entrySet(); }

    /** Aspects set by the host (e.g. a skin's aspect); see {@link #getAspects()}. */
    public void setForcedAspects(Set<String> aspects) { this.forcedAspects = new LinkedHashSet<>(aspects); }

    /** The forced aspects, plus "shiny" for a shiny. */
    public Set<String> getAspects() {
        Set<String> out = new LinkedHashSet<>(forcedAspects);
        if (shiny) out.add("shiny");
        return out;
    }

    public class_2487 getPersistentData() { return persistentData; }

    public void setScaleModifier(float scaleModifier) { this.scaleModifier = scaleModifier; }

    /** HP by the stat formula from base HP, IV and level (no EVs). */
    public int getMaxHealth() {
        return (2 * species.baseHp() + ivs.get(Stat.HP)) * level / 100 + level + 10;
    }

    public int getCurrentHealth() { return currentHealth; }

    public boolean isFainted() { return currentHealth <= 0; }

    /**
     * Restores only health; Cobblemon's heal also restores move PP and clears the status
     * condition.
     */
    public void heal() { currentHealth = getMaxHealth(); }

    /** Set by a store when it takes or drops this Pokémon. */
    public void setStore(PokemonStore store) { this.store = store; }

    /** The owning player, null when wild or in an NPC party. */
    public UUID getOwnerUUID() { return store == null ? null : store.getOwnerUUID(); }

    /** True when no party or PC holds it. */
    public boolean isWild() { return store == null; }

    public class_2487 saveToNBT(class_5455 registryAccess, class_2487 nbt) {
        nbt.method_10582("UUID", uuid.toString());
        nbt.method_10582("Species", species.getResourceIdentifier().toString());
        nbt.method_10569("Level", level);
        nbt.method_10569("Experience", experience);
        nbt.method_10556("Shiny", shiny);
        nbt.method_10582("Gender", gender.name());
        nbt.method_10582("Ability", ability == null ? "" : ability.getName());
        class_2487 ivTag = new class_2487();
        ivs.forEach((stat, v) -> ivTag.method_10569(stat.name(), v));
        nbt.method_10566("IVs", ivTag);
        nbt.method_10582("FormAspects", String.join(",", forcedAspects));
        nbt.method_10569("Health", currentHealth);
        nbt.method_10566("PersistentData", persistentData);
        return nbt;
    }

    /** The Kotlin companion object of {@link Pokemon}. */
    public static final class Companion {
        private Companion() { }

        /** Rebuilds a Pokémon written by {@link Pokemon#saveToNBT}; throws on an unknown species. */
        public Pokemon loadFromNBT(class_5455 registryAccess, class_2487 nbt) {
            class_2960 id = class_2960.method_60654(nbt.method_10558("Species"));
            Species species = PokemonSpecies.getByName(id.method_12832());
            if (species == null) throw new IllegalArgumentException("Unknown species " + id);
            Pokemon p = new Pokemon(species);
            p.uuid = UUID.fromString(nbt.method_10558("UUID"));
            p.level = nbt.method_10550("Level");
            p.experience = nbt.method_10550("Experience");
            p.shiny = nbt.method_10577("Shiny");
            p.gender = Gender.valueOf(nbt.method_10558("Gender"));
            String ability = nbt.method_10558("Ability");
            p.ability = ability.isEmpty() ? null : new AbilityTemplate(ability);
            class_2487 ivTag = nbt.method_10562("IVs");
            for (Stat s : Stat.values()) p.ivs.put(s, ivTag.method_10550(s.name()));
            String aspects = nbt.method_10558("FormAspects");
            p.forcedAspects = aspects.isEmpty() ? new LinkedHashSet<>() : new LinkedHashSet<>(List.of(aspects.split(",")));
            p.currentHealth = nbt.method_10550("Health");
            p.persistentData = nbt.method_10562("PersistentData");
            return p;
        }
    }
}
