// Stand-in for Minecraft 1.21.1 (net.minecraft.util.TypedActionResult): an action result with a value.
package net.minecraft;

/**
 * success ignores swingHand and always gives SUCCESS, where Minecraft gives CONSUME when swingHand
 * is false.
 */
public record class_1271<T>(class_1269 result, T value) {

    /** pass */
    public static <T> class_1271<T> method_22430(T value) { return new class_1271<>(class_1269.field_5811, value); }

    /** fail */
    public static <T> class_1271<T> method_22431(T value) { return new class_1271<>(class_1269.field_5814, value); }

    /** success */
    public static <T> class_1271<T> method_29237(T value, boolean swingHand) { return new class_1271<>(class_1269.field_5812, value); }
}
