// Stand-in for Cobblemon (com.cobblemon.mod.common.api.pokemon.PokemonSpecies): the species registry, from species.json beside this class.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PokemonSpecies {
    private static final Map<String, Species> BY_ID = load();
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();

    private PokemonSpecies() { }

    public List<Species> getImplemented() { return List.copyOf(BY_ID.values()); }

    /** By showdown id, e.g. "hooh"; null when unknown. */
    public static Species getByName(String name) {
        // A static lookup here; Cobblemon's getByName is an instance method reached through
        // INSTANCE, and its species come from data packs, not from one bundled file.
        return name == null ? null : BY_ID.get(name.toLowerCase(Locale.ROOT));
    }

    private static Map<String, Species> load() {
        try (Reader in = new InputStreamReader(PokemonSpecies.class.getResourceAsStream("species.json"), StandardCharsets.UTF_8)) {
            Map<String, Species> map = new LinkedHashMap<>();
            for (Species s : new Gson().fromJson(in, Species[].class)) map.put(s.showdownId(), s);
            return map;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read species.json", e);
        }
    }
}
