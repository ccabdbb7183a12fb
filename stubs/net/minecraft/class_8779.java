// Stand-in for Minecraft 1.21.1 (net.minecraft.advancement.AdvancementEntry).
package net.minecraft;

/**
 * Only the id; the game's entry also carries the advancement itself.
 */
public record class_8779(class_2960 id) {
}
