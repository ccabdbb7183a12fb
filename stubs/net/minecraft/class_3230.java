// Stand-in for Minecraft 1.21.1 (net.minecraft.server.world.ChunkTicketType).
package net.minecraft;

public final class class_3230<T> {
    /** PORTAL */ public static final class_3230<class_2338> field_19280 = new class_3230<>();
}
