package com.dravorix.cobblemoneconomy.title;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

/**
 * Titles are cosmetic strings. The defs live in {@code titles.json}; ownership
 * and the one active title per player come from the economy store.
 */
public class TitleManager {

    /**
     * Missing fields in titles.json keep these initial values.
     */
    public static class TitleDef {
        /** Legacy colour codes allowed: {@code &}x or {@code §}x. */
        public String display = "[Title]";
        /** False = not tradeable. */
        public boolean tradeable = true;
        /**
         * Optional solid name colour: a vanilla colour name (e.g. "gold", "aqua")
         * or a "#RRGGBB" hex. Null/blank = no name colour.
         */
        public String nameColor = null;
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Matches the file's top-level object: a single "titles" map keyed by title id.
     */
    private static class TitleFile {
        Map<String, TitleDef> titles = new LinkedHashMap<>();
    }

    private final File file;
    private Map<String, TitleDef> titles;

    public TitleManager(File file) {
        this.file = file;
        this.titles = load();
    }

    /**
     * A missing file is written out with the defaults. An empty file, a missing map or an empty
     * map gets the defaults in memory only, and the file is left as it is. IO errors are rethrown
     * unchecked, so a failed reload() keeps the previous map.
     */
    private Map<String, TitleDef> load() {
        try {
            if (!file.exists()) {
                Map<String, TitleDef> defaults = defaults();
                saveMap(defaults);
                return defaults;
            }
            try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                TitleFile tf = GSON.fromJson(r, TitleFile.class);
                // fromJson gives null for an empty file.
                if (tf == null || tf.titles == null || tf.titles.isEmpty()) {
                    return defaults();
                }
                return tf.titles;
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to load titles.json", e);
        }
    }

    /**
     * "champion" is the only colour title and the only untradeable one. The rest are prefix tags.
     */
    private static Map<String, TitleDef> defaults() {
        Map<String, TitleDef> m = new LinkedHashMap<>();
        m.put("champion", def("&6Champion", false, "gold"));
        m.put("veteran", def("&b[Veteran]", true, null));
        m.put("legend", def("&d[Legend]", true, null));
        m.put("collector", def("&a[Collector]", true, null));
        return m;
    }

    private static TitleDef def(String display, boolean tradeable, String nameColor) {
        TitleDef d = new TitleDef();
        d.display = display;
        d.tradeable = tradeable;
        d.nameColor = nameColor;
        return d;
    }

    private void saveMap(Map<String, TitleDef> map) {
        try {
            file.getParentFile().mkdirs();
            TitleFile tf = new TitleFile();
            tf.titles = map;
            try (Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(tf, w);
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to save titles.json", e);
        }
    }

    public void reload() {
        this.titles = load();
    }

    public boolean exists(String id) {
        return id != null && titles.containsKey(id);
    }

    public boolean isTradeable(String id) {
        TitleDef d = titles.get(id);
        return d != null && d.tradeable;
    }

    /**
     * A live key view of the current map. reload() swaps the map, so a view held across a reload
     * goes stale.
     */
    public Set<String> ids() {
        return titles.keySet();
    }

    /** Formatted display text, or [id] for an unknown title. */
    public class_2561 displayText(String id) {
        TitleDef d = titles.get(id);
        // Unknown ids still render, as the plain text "[id]".
        return legacy(d != null ? d.display : "[" + id + "]");
    }

    /**
     * The ids here go to the economy store without an exists() check.
     */
    public boolean grant(UUID uuid, String id) {
        return CobblemonEconomy.economy().addTitle(uuid, id);
    }

    public boolean owns(UUID uuid, String id) {
        return CobblemonEconomy.economy().hasTitle(uuid, id);
    }

    public List<String> owned(UUID uuid) {
        return CobblemonEconomy.economy().listTitles(uuid);
    }

    public boolean setActive(UUID uuid, String id) {
        return CobblemonEconomy.economy().setActiveTitle(uuid, id);
    }

    public void clearActive(UUID uuid) {
        CobblemonEconomy.economy().clearActiveTitle(uuid);
    }

    public String getActive(UUID uuid) {
        return CobblemonEconomy.economy().getActiveTitle(uuid);
    }

    /**
     * True if this title recolours the name instead of showing a prefix tag.
     */
    public boolean isColorTitle(String id) {
        TitleDef d = titles.get(id);
        // Any non-blank nameColor counts here, even one that parseColor rejects. Such a title
        // shows no tag, and activeNameColor gives null for it.
        return d != null && d.nameColor != null && !d.nameColor.isBlank();
    }

    /**
     * The player's active title rendered as a tag before the name, or empty text
     * when they have none or the active title is a colour title
     * ({@link #isColorTitle}).
     */
    public class_2561 activeTagText(UUID uuid) {
        String id = getActive(uuid);
        // An active id that is missing from the defs is not a colour title, so it renders as
        // "[id]".
        if (id == null || isColorTitle(id)) return class_2561.method_43473();
        return displayText(id);
    }

    /** Resolved name colour of the player's active title, or null when there is none. */
    public class_5251 activeNameColor(UUID uuid) {
        String id = getActive(uuid);
        if (id == null) return null;
        TitleDef d = titles.get(id);
        // Tag titles have a null nameColor, so they also give null here.
        return d == null ? null : parseColor(d.nameColor);
    }

    /**
     * Parse a title {@code nameColor} value - a vanilla colour name
     * (case-insensitive, spaces become underscores) or a {@code #RRGGBB} hex.
     * Returns null for null/blank/unparseable input.
     */
    public static class_5251 parseColor(String s) {
        if (s == null || s.isBlank()) return null;
        if (s.startsWith("#")) {
            // A hex that fails to parse gives null instead of throwing.
            return class_5251.method_27719(s).result().orElse(null);
        }
        // Spaces become underscores, e.g. "Dark Red" becomes "dark_red". Only entries with
        // method_543() true are accepted.
        class_124 f = class_124.method_533(s.toLowerCase().replace(' ', '_'));
        return (f != null && f.method_543()) ? class_5251.method_27718(f) : null;
    }

    /** Parse legacy &/§ formatting codes into styled segments. Unknown
     *  codes are kept as literal text; a trailing code is kept literally. */
    public static class_2561 legacy(String s) {
        // Example: "a&6b&zc" gives "a" with no style, then "b&zc" in the &6 style, because &z
        // matches no code. A trailing "&" stays literal.
        class_5250 result = class_2561.method_43473();
        if (s == null || s.isEmpty()) return result;
        class_2583 current = class_2583.field_24360;
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            class_124 fmt;
            // Both & and § are accepted, and the code letter matches case-insensitively. A prefix
            // at the end, or one before an unknown letter, falls through as literal text.
            if ((c == '&' || c == '§') && i + 1 < s.length()
                    && (fmt = class_124.method_544(Character.toLowerCase(s.charAt(i + 1)))) != null) {
                // Flushes the text gathered under the old style before the style changes.
                if (buf.length() > 0) {
                    result.method_10852(class_2561.method_43470(buf.toString()).method_10862(current));
                    buf.setLength(0);
                }
                if (fmt == class_124.field_1070) {
                    current = class_2583.field_24360;
                } else if (fmt.method_543()) {
                    current = class_2583.field_24360.method_10977(fmt);
                } else {
                    current = current.method_27706(fmt);
                }
                // Skips the code letter that was just consumed.
                i++;
            } else {
                buf.append(c);
            }
        }
        if (buf.length() > 0) {
            result.method_10852(class_2561.method_43470(buf.toString()).method_10862(current));
        }
        return result;
    }
}
