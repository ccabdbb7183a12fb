package com.dravorix.cobblemoneconomy.config;

import net.minecraft.class_124;

public class ColorUtil {
    /** Parse a {@link class_124} by name (case-insensitive); fall back to {@code fallback}. */
    public static class_124 parse(String name, class_124 fallback) {
        if (name == null || name.isBlank()) return fallback;
        try {
            // Enum constants are upper case, so " dark_red " resolves to DARK_RED.
            return class_124.valueOf(name.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
