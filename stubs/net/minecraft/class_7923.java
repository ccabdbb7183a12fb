// Stand-in for Minecraft 1.21.1 (net.minecraft.registry.Registries): the static registries, with the vanilla
// and Cobblemon entries that the mod names read from the stand-in data file standin/minecraft.json.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class class_7923 {
    /** ITEM (unknown ids give minecraft:air) */
    public static final class_2378<class_1792> field_41178 = new class_2378<>(key("item"), class_2960.method_60654("air"));
    /** SCREEN_HANDLER */
    public static final class_2378<class_3917<?>> field_41187 = new class_2378<>(key("menu"), null);
    /** SOUND_EVENT */
    public static final class_2378<class_3414> field_41172 = new class_2378<>(key("sound_event"), null);
    /** ARMOR_MATERIAL */
    public static final class_2378<class_1741> field_48976 = new class_2378<>(key("armor_material"), null);
    /** The data file: items (id → "[kind] [max count]"), sounds, enchantments (id → max level). */
    static final JsonObject DATA;

    static {
        try (var in = class_7923.class.getResourceAsStream("/standin/minecraft.json")) {
            DATA = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in registry data missing", e);
        }
        // Only ids in the data file exist; any other vanilla item id resolves to air.
        for (Map.Entry<String, com.google.gson.JsonElement> e : DATA.getAsJsonObject("items").entrySet()) {
            class_2378.method_10230(field_41178, class_2960.method_60654(e.getKey()), item(e.getValue().getAsString()));
        }
        for (var s : DATA.getAsJsonArray("sounds")) {
            class_2960 id = class_2960.method_60654(s.getAsString());
            class_2378.method_10230(field_41172, id, new class_3414(id));
        }
    }

    private class_7923() {
    }

    private static <T> class_5321<class_2378<T>> key(String path) {
        return class_5321.ofRegistry(class_2960.method_60654(path));
    }

    /** Builds an item from "[kind] [max count]": a vanilla kind word, or a stand-in class name. */
    private static class_1792 item(String spec) {
        String kind = "";
        class_1792.class_1793 settings = new class_1792.class_1793();
        for (String part : spec.trim().split("\\s+")) {
            if (part.isEmpty()) continue;
            if (Character.isDigit(part.charAt(0))) settings.method_7889(Integer.parseInt(part));
            else kind = part;
        }
        switch (kind) {
            case "" -> { return new class_1792(settings); }
            case "block" -> { return new class_1747(settings); }
            case "bucket" -> { return new class_1755(settings); }
            case "flint_and_steel" -> { return new class_1786(settings); }
            case "spawn_egg" -> { return new class_1826(settings); }
            case "decoration" -> { return new class_1790(settings); }
            case "armor_stand" -> { return new class_1742(settings); }
            case "enchanted_book" -> { return new class_1772(settings); }
            default -> {
                try {
                    return (class_1792) Class.forName(kind).getConstructor(class_1792.class_1793.class).newInstance(settings);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("bad item kind " + kind, e);
                }
            }
        }
    }
}
