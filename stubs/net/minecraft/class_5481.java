// Stand-in for Minecraft 1.21.1 (net.minecraft.text.OrderedText): a line of characters with their styles.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    boolean accept(class_5224 visitor);
}
