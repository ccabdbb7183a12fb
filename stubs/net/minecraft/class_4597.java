// Stand-in for Minecraft 1.21.1 (net.minecraft.client.render.VertexConsumerProvider): where models draw; the host
// draws no models.
package net.minecraft;

public interface class_4597 { }
