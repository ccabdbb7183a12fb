// Stand-in for Minecraft 1.21.1 (net.minecraft.client.util.math.MatrixStack): the pose stack, kept as the 2D scale
// and offset that GUI drawing uses (z and rotations do not move what a screen shows). It carries its DrawContext's list
// of drawn lines, so a model drawn through the pose stack alone is recorded too.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public final class class_4587 {
    /** The lines its DrawContext records. */
    public final List<String> drawn;
    private final Deque<float[]> stack = new ArrayDeque<>();
    /** scale x, scale y, offset x, offset y */
    private float[] top = {1, 1, 0, 0};

    public class_4587(List<String> drawn) {
        this.drawn = drawn;
    }

    /** push */
    public void method_22903() {
        stack.push(top.clone());
    }

    /** pop */
    public void method_22909() {
        top = stack.pop();
    }

    /** translate */
    public void method_46416(float x, float y, float z) {
        top[2] += top[0] * x;
        top[3] += top[1] * y;
    }

    /** scale */
    public void method_22905(float x, float y, float z) {
        top[0] *= x;
        top[1] *= y;
    }

    /** Where a point of the current pose lands on the window. */
    public float[] apply(float x, float y) {
        return new float[] {top[0] * x + top[2], top[1] * y + top[3], top[0], top[1]};
    }
}
