// Stand-in for Minecraft 1.21.1 (net.minecraft.text.CharacterVisitor): visits one character of an OrderedText.
package net.minecraft;

@FunctionalInterface
public interface class_5224 {
    boolean accept(int index, class_2583 style, int codePoint);
}
