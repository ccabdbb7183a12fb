// Stand-in for Minecraft 1.21.1 (net.minecraft.util.math.AffineTransformation).
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Null parts stay null here; the game replaces them with identity parts.
 */
public record class_4590(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
}
