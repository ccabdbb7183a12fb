// Stand-in for Cobblemon (com.cobblemon.mod.common.api.pokemon.PokemonProperties): a recipe for a new Pokémon.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1937;
import net.minecraft.class_3222;

public class PokemonProperties {
    /** The Kotlin companion: {@code PokemonProperties.Companion.parse(...)}. */
    public static final Companion Companion = new Companion();

    private String species;
    private Integer level;
    private Boolean shiny;
    private Gender gender;

    public void setSpecies(String species) { this.species = species; }

    public void setLevel(Integer level) { this.level = level; }

    public void setShiny(Boolean shiny) { this.shiny = shiny; }

    public void setGender(Gender gender) { this.gender = gender; }

    /** A new Pokémon; an unset or unknown species gives a random one, an unset level 1, an unset gender rolled. */
    public Pokemon create(class_3222 player) {
        Species s = PokemonSpecies.getByName(species);
        if (s == null) {
            List<Species> all = PokemonSpecies.INSTANCE.getImplemented();
            s = all.get(ThreadLocalRandom.current().nextInt(all.size()));
        }
        Pokemon pokemon = new Pokemon(s);
        if (level != null) pokemon.setLevel(level);
        if (shiny != null) pokemon.setShiny(shiny);
        if (gender != null) pokemon.setGender(gender);
        pokemon.heal();
        return pokemon;
    }

    /** create */
    public Pokemon create() { return create(null); }

    /** A new wild Pokémon entity in the world, not yet spawned. */
    public PokemonEntity createEntity(class_1937 world) { return new PokemonEntity(world, create(null)); }

    public static final class Companion {
        private Companion() { }

        /** parse: "species key=value ..."; the species, shiny and level are read. */
        public PokemonProperties parse(String text) {
            PokemonProperties props = new PokemonProperties();
            // Only species, shiny=, level= and lvl= are read here, and any other key is dropped.
            // Cobblemon's parser reads many more keys and takes a bare word such as shiny as a
            // flag, which this stub instead stores as the species.
            for (String part : text.trim().split("\\s+")) {
                String[] kv = part.split("=", 2);
                if (kv.length == 1) props.setSpecies(kv[0]);
                else if (kv[0].equals("shiny")) props.setShiny(Boolean.parseBoolean(kv[1]));
                else if (kv[0].equals("level") || kv[0].equals("lvl")) props.setLevel(Integer.valueOf(kv[1]));
            }
            return props;
        }
    }
}
