// Stand-in for Minecraft 1.21.1 (net.minecraft.server.network.ServerPlayNetworkHandler): a player's connection.
// Titles, subtitles and game state changes it is sent reach the host's output as "[name title] text".
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3244 {
    /** player */
    public final class_3222 field_14140;
    /** False once the player has left. */
    public boolean open = true;

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    /** getPlayer */ public class_3222 method_32311() { return field_14140; }
    /** isConnectionOpen */ public boolean method_48106() { return open; }

    /** sendPacket */
    public void method_14364(class_2596 packet) {
        String name = field_14140.method_7334().getName();
        // Other packet types print nothing here, where the game would send them over the
        // connection.
        if (packet instanceof class_5904 t) MinecraftServer.print("[" + name + " title] " + t.text().getString());
        else if (packet instanceof class_5903 t) MinecraftServer.print("[" + name + " subtitle] " + t.text().getString());
        else if (packet instanceof class_2668 g) MinecraftServer.print("[" + name + " game state] " + g.reason().name() + " " + g.value());
    }
}
