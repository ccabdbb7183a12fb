// Stand-in for Minecraft 1.21.1 (net.minecraft.server.network.ServerPlayerEntity): a connected player; what it
// is sent goes to the host's output as "[name] text" (action bar: "[name actionbar] text").
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;
import java.util.function.BiConsumer;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    /** networkHandler */
    public final class_3244 field_13987 = new class_3244(this);
    /** Operator permission level (0 for a plain player). */
    public int permissionLevel;
    private final class_2985 advancements = new class_2985();
    private final class_3442 stats = new class_3442();
    /** The host's client side: a menu opened for a player goes to that player's client (the open-screen packet). */
    public static BiConsumer<class_3222, class_1703> openToClient = (p, handler) -> { };

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
    }

    @Override
    public MinecraftServer method_5682() { return server; }

    /** getServerWorld */
    public class_3218 method_51469() { return (class_3218) world; }

    /** getAdvancementTracker */ public class_2985 method_14236() { return advancements; }
    /** getStatHandler */ public class_3442 method_14248() { return stats; }

    /**
     * Reads the plain permissionLevel field here; the game looks the level up from the server's
     * operator list.
     */
    @Override
    public boolean method_5687(int level) { return permissionLevel >= level; }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        MinecraftServer.print("[" + method_7334().getName() + (overlay ? " actionbar" : "") + "] " + class_2561.shown(message));
    }

    @Override
    public OptionalInt method_17355(class_3908 factory) {
        OptionalInt syncId = super.method_17355(factory);
        if (syncId.isPresent()) openToClient.accept(this, field_7512);
        return syncId;
    }
}
