// Stand-in for Minecraft 1.21.1 (net.minecraft.network.packet.Packet).
package net.minecraft;

/**
 * An empty marker; the game's Packet is generic over its listener and declares apply.
 */
public interface class_2596 {
}
