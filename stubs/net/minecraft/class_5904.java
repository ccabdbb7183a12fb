// Stand-in for Minecraft 1.21.1 (net.minecraft.network.packet.s2c.play.TitleS2CPacket).
package net.minecraft;

public record class_5904(class_2561 text) implements class_2596 {
}
