// Stand-in for Fabric Loader (net.fabricmc.loader.api.FabricLoader): this mod, read from its fabric.mod.json on
// the class path, and the mods the stand-ins provide (less -Dstandin.without); the game dir comes from
// -Dstandin.gameDir (default "run").
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.CustomValue;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final JsonObject modJson;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private FabricLoader() {
        try (var in = FabricLoader.class.getResourceAsStream("/fabric.mod.json")) {
            modJson = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("fabric.mod.json not found on the class path", e);
        }
        JsonObject custom = modJson.has("custom") ? modJson.getAsJsonObject("custom") : new JsonObject();
        add(modJson.get("id").getAsString(), modJson.get("version").getAsString(), custom);
        // The mods whose stand-ins the host provides, at the version the stand-ins stand for, less those that
        // -Dstandin.without (comma-separated ids) leaves out.
        List<String> without = List.of(System.getProperty("standin.without", "").split(","));
        String cobblemon = custom.has("conquest:cobblemon_compiled_against")
                ? custom.get("conquest:cobblemon_compiled_against").getAsString() : "1.6.1+1.21.1";
        add("cobblemon", cobblemon, new JsonObject());
        for (String id : new String[] {"minecraft", "fabricloader", "fabric-api", "luckperms", "placeholder-api",
                "geckolib", "accessories", "openpartiesandclaims"}) {
            if (!without.contains(id)) add(id, "standin", new JsonObject());
        }
    }

    private void add(String id, String version, JsonObject custom) {
        ModMetadata meta = new ModMetadata() {
            public Version getVersion() { return () -> version; }
            public CustomValue getCustomValue(String key) {
                return custom.has(key) ? () -> custom.get(key).getAsString() : null;
            }
        };
        mods.put(id, () -> meta);
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Path.of(System.getProperty("standin.gameDir", "run")).toAbsolutePath();
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /** Creates the entrypoint classes that fabric.mod.json names under that key. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (!modJson.has("entrypoints") || !modJson.getAsJsonObject("entrypoints").has(key)) return out;
        // Each entry must be a plain class name with a no-argument constructor, and only this
        // mod's entries are read; Fabric Loader also takes object entries with an adapter and
        // Class::member references, and gathers entrypoints from every loaded mod.
        for (var e : modJson.getAsJsonObject("entrypoints").getAsJsonArray(key)) {
            try {
                out.add(type.cast(Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Could not create entrypoint " + e.getAsString(), ex);
            }
        }
        return out;
    }
}
