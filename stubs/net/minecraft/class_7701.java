// Stand-in for Minecraft 1.21.1 (net.minecraft.resource.featuretoggle.FeatureFlags).
package net.minecraft;

public final class class_7701 {
    /** VANILLA_FEATURES */
    public static final Object field_40182 = "vanilla";

    private class_7701() {
    }
}
