// Stand-in for Minecraft 1.21.1 (net.minecraft.server.world.ServerChunkManager): chunks never unload here.
package net.minecraft;

public class class_3215 {

    /** addTicket */
    public <T> void method_17297(class_3230<T> type, class_1923 pos, int radius, T argument) {
    }
}
