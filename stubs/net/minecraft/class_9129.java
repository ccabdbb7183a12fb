// Stand-in for Minecraft 1.21.1 (net.minecraft.network.RegistryByteBuf): the buffer play payloads use.
package net.minecraft;

/**
 * No registry manager is held here, unlike the game's buffer.
 */
public class class_9129 extends class_2540 {
}
