// Stand-in for Minecraft 1.21.1 (net.minecraft.client.render.RenderTickCounter): frame timing, which the mod's HUDs
// do not read.
package net.minecraft;

/**
 * The game's interface has timing methods; this one declares none.
 */
public interface class_9779 {
}
