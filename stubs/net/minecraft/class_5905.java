// Stand-in for Minecraft 1.21.1 (net.minecraft.network.packet.s2c.play.TitleFadeS2CPacket).
package net.minecraft;

public record class_5905(int fadeIn, int stay, int fadeOut) implements class_2596 {
}
