// Stand-in for Minecraft 1.21.1 (net.minecraft.network.packet.CustomPayload): a mod's payload and its id.
package net.minecraft;

public interface class_8710 {

    /** getId */
    class_9154<? extends class_8710> method_56479();

    /** CustomPayload.Id */
    record class_9154<T extends class_8710>(class_2960 id) {
    }
}
