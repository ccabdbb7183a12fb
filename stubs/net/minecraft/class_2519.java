// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.NbtString).
package net.minecraft;

public record class_2519(String value) implements class_2520 {

    /** of */
    public static class_2519 method_23256(String value) {
        return new class_2519(value);
    }

    @Override
    public byte type() {
        return 8;
    }

    @Override
    public String toString() {
        return quote(value);
    }

    static String quote(String s) {
        // Always uses double quotes; the game switches to single quotes when the text holds a
        // double quote.
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
