// Stand-in for Minecraft 1.21.1 (net.minecraft.text.TextColor): an RGB text colour, named when it is a Formatting colour.
package net.minecraft;

import com.mojang.serialization.DataResult;

public final class class_5251 {
    public final int rgb;
    public final String name;

    private class_5251(int rgb, String name) {
        this.rgb = rgb;
        this.name = name;
    }

    /** fromFormatting */
    public static class_5251 method_27718(class_124 f) {
        return f.method_543() ? new class_5251(f.method_532(), f.id) : null;
    }

    /** parse: "#RRGGBB" or a colour name. */
    public static DataResult<class_5251> method_27719(String s) {
        if (s != null && s.startsWith("#")) {
            try {
                // Values above 0xFFFFFF are masked here; the game rejects them as out of range.
                return DataResult.success(new class_5251(Integer.parseInt(s.substring(1), 16) & 0xFFFFFF, null));
            } catch (NumberFormatException e) {
                return DataResult.error(() -> "Invalid color value: " + s);
            }
        }
        class_124 f = class_124.method_533(s);
        if (f == null || !f.method_543()) return DataResult.error(() -> "Invalid color name: " + s);
        return DataResult.success(method_27718(f));
    }

    /** The colour as written in JSON: its name, else "#RRGGBB". */
    public String asString() {
        return name != null ? name : String.format("#%06X", rgb);
    }

    @Override public boolean equals(Object o) { return o instanceof class_5251 c && c.rgb == rgb; }
    @Override public int hashCode() { return rgb; }
}
