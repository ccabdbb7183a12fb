// Stand-in for Minecraft 1.21.1 (net.minecraft.util.ActionResult).
package net.minecraft;

public enum class_1269 {
    /** SUCCESS */ field_5812,
    /** PASS */ field_5811,
    /** FAIL */ field_5814
}
