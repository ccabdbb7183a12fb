// Stand-in for Minecraft 1.21.1 (net.minecraft.component.DataComponentTypes): the components the mod sets,
// each with its NBT form (texts as JSON strings, as the game stores them).
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class class_9334 {
    private static final Map<String, class_9331<?>> BY_ID = new LinkedHashMap<>();

    /** CUSTOM_DATA */
    public static final class_9331<class_9279> field_49628 = type("custom_data",
            v -> v.method_57461(), e -> class_9279.method_57456((class_2487) e));
    /** CUSTOM_NAME */
    public static final class_9331<class_2561> field_49631 = type("custom_name",
            class_9334::text, class_9334::text);
    /** LORE */
    public static final class_9331<class_9290> field_49632 = type("lore",
            v -> texts(v.lines()), e -> new class_9290(texts((class_2499) e)));
    /** ENCHANTMENT_GLINT_OVERRIDE */
    public static final class_9331<Boolean> field_49641 = type("enchantment_glint_override",
            v -> new class_2520.Num(v ? (byte) 1 : (byte) 0), e -> ((class_2520.Num) e).value().intValue() != 0);
    /** ENCHANTMENTS: enchantment id → level. */
    public static final class_9331<Map<String, Integer>> ENCHANTMENTS = type("enchantments",
            class_9334::levels, class_9334::levels);
    /** STORED_ENCHANTMENTS */
    public static final class_9331<Map<String, Integer>> field_49643 = type("stored_enchantments",
            class_9334::levels, class_9334::levels);
    /** WRITTEN_BOOK_CONTENT */
    public static final class_9331<class_9302> field_49606 = type("written_book_content", v -> {
        class_2487 nbt = new class_2487();
        // Only the raw title and raw pages are written, so any filtered text in the pairs is lost,
        // whereas the game's codec keeps both.
        nbt.method_10582("title", v.title().raw());
        nbt.method_10582("author", v.author());
        nbt.method_10569("generation", v.generation());
        List<class_2561> pages = new ArrayList<>();
        for (class_9262<class_2561> p : v.pages()) pages.add(p.raw());
        nbt.method_10566("pages", texts(pages));
        nbt.method_10556("resolved", v.resolved());
        return nbt;
    }, e -> {
        class_2487 nbt = (class_2487) e;
        List<class_9262<class_2561>> pages = new ArrayList<>();
        for (class_2561 t : texts(nbt.method_10554("pages", 8))) pages.add(class_9262.method_57137(t));
        return new class_9302(class_9262.method_57137(nbt.method_10558("title")), nbt.method_10558("author"),
                nbt.method_10550("generation"), pages, nbt.method_10577("resolved"));
    });

    private class_9334() {
    }

    private static <T> class_9331<T> type(String path, java.util.function.Function<T, class_2520> enc,
                                          java.util.function.Function<class_2520, T> dec) {
        class_9331<T> t = new class_9331<>("minecraft:" + path, enc, dec);
        BY_ID.put(t.id, t);
        return t;
    }

    static class_9331<?> byId(String id) {
        return BY_ID.get(id);
    }

    /**
     * Enchantments here are a bare id-to-level map, not the game's ItemEnchantmentsComponent with
     * its tooltip flag.
     */
    private static class_2520 levels(Map<String, Integer> levels) {
        class_2487 nbt = new class_2487();
        levels.forEach(nbt::method_10569);
        return nbt;
    }

    private static Map<String, Integer> levels(class_2520 e) {
        Map<String, Integer> m = new LinkedHashMap<>();
        class_2487 nbt = (class_2487) e;
        for (String k : nbt.method_10541()) m.put(k, nbt.method_10550(k));
        return m;
    }

    private static class_2499 texts(List<class_2561> lines) {
        class_2499 list = new class_2499();
        for (class_2561 t : lines) list.add(text(t));
        return list;
    }

    private static List<class_2561> texts(class_2499 list) {
        List<class_2561> out = new ArrayList<>();
        for (class_2520 e : list) out.add(text(e));
        return out;
    }

    private static class_2520 text(class_2561 t) {
        return class_2519.method_23256(json(t).toString());
    }

    private static class_2561 text(class_2520 e) {
        return text(JsonParser.parseString(((class_2519) e).value()));
    }

    /**
     * Only the text, colour, five format flags and extra siblings are written. Unlike the game's
     * serialiser, this loses translations, fonts, click and hover events, and the other style
     * fields.
     */
    private static JsonObject json(class_2561 t) {
        JsonObject o = new JsonObject();
        o.addProperty("text", t.content());
        class_2583 s = t.method_10866();
        if (s.color != null) o.addProperty("color", s.color.asString());
        if (s.bold != null) o.addProperty("bold", s.bold);
        if (s.italic != null) o.addProperty("italic", s.italic);
        if (s.underlined != null) o.addProperty("underlined", s.underlined);
        if (s.strikethrough != null) o.addProperty("strikethrough", s.strikethrough);
        if (s.obfuscated != null) o.addProperty("obfuscated", s.obfuscated);
        if (!t.siblings().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (class_2561 sib : t.siblings()) extra.add(json(sib));
            o.add("extra", extra);
        }
        return o;
    }

    private static class_2561 text(JsonElement e) {
        // The game reads a JSON array as a text followed by its siblings. Here an array works only
        // when it holds one element; otherwise getAsString throws.
        if (!e.isJsonObject()) return class_2561.method_43470(e.getAsString());
        JsonObject o = e.getAsJsonObject();
        class_5250 t = class_2561.method_43470(o.has("text") ? o.get("text").getAsString() : "");
        t.method_10862(new class_2583(
                o.has("color") ? class_5251.method_27719(o.get("color").getAsString()).result().orElse(null) : null,
                flag(o, "bold"), flag(o, "italic"), flag(o, "underlined"), flag(o, "strikethrough"),
                flag(o, "obfuscated"), null, null));
        if (o.has("extra")) for (JsonElement sib : o.getAsJsonArray("extra")) t.method_10852(text(sib));
        return t;
    }

    private static Boolean flag(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsBoolean() : null;
    }
}
