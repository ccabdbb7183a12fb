// Stand-in for Minecraft 1.21.1 (net.minecraft.entity.effect.StatusEffects): the effects the mod applies, by id.
package net.minecraft;

public final class class_1294 {
    /** SLOW_FALLING */ public static final class_6880<String> field_5906 = effect("slow_falling");
    /** SLOWNESS */ public static final class_6880<String> field_5909 = effect("slowness");

    private class_1294() {
    }

    private static class_6880<String> effect(String id) {
        return new class_6880.class_6883<>(null, "minecraft:" + id);
    }
}
