// Stand-in for Minecraft 1.21.1 (net.minecraft.block.Block): a block kind with its one state.
package net.minecraft;

public class class_2248 {
    final String id;
    final class_2680 state;

    class_2248(String id) {
        this.id = id;
        this.state = new class_2680(this);
    }

    @Override
    public String toString() {
        return "Block{minecraft:" + id + "}";
    }
}
