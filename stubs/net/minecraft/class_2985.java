// Stand-in for Minecraft 1.21.1 (net.minecraft.advancement.PlayerAdvancementTracker): no advancement is done here.
package net.minecraft;

public class class_2985 {

    /** getProgress */
    public class_167 method_12882(class_8779 advancement) {
        return new class_167();
    }
}
