// Stand-in for Minecraft 1.21.1 (net.minecraft.entity.effect.StatusEffectInstance).
package net.minecraft;

public record class_1293(class_6880<?> type, int duration, int amplifier) {

    public class_1293(class_6880<?> type, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        // ambient, showParticles and showIcon are dropped here, unlike Minecraft, which keeps them
        // on the instance.
        this(type, duration, amplifier);
    }
}
