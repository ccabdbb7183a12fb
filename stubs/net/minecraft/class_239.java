// Stand-in for Minecraft 1.21.1 (net.minecraft.util.hit.HitResult).
package net.minecraft;

/**
 * Holds only a type and no hit position; the game's Type also has ENTITY.
 */
public class class_239 {
    private final class_240 type;

    public class_239(class_240 type) {
        this.type = type;
    }

    /** getType */
    public class_240 method_17783() { return type; }

    /** HitResult.Type */
    public enum class_240 {
        /** MISS */ field_1333, /** BLOCK */ field_1332
    }
}
