// Stand-in for Minecraft 1.21.1 (net.minecraft.client.render.entity.model.BipedEntityModel): a humanoid model; the
// host renders no models.
package net.minecraft;

public class class_572<T extends class_1309> {
}
