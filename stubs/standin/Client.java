// Part of the stand-in host: the local client. The first player to join (or the next to join after that player
// left) is the client's player; on the first such join the host creates the "client" entrypoints and calls
// onInitializeClient. Payloads travel both ways through their codecs, and a menu the server opens for the client's
// player shows the screen bound to its type. Verbs: screen, click, drag, scroll, key, type, close, hud (README.md).
package standin;

import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3222;
import net.minecraft.class_3929;
import net.minecraft.class_437;
import net.minecraft.class_9779;
import net.minecraft.server.MinecraftServer;

import org.lwjgl.glfw.GLFW;

final class Client {
    private static final class_310 CLIENT = class_310.method_1551();
    private static boolean started;
    /** The screen the mouse position belongs to: a newly opened screen puts the mouse in the middle, as the game does. */
    private static class_437 mouseScreen;
    private static double mouseX, mouseY;

    private Client() {
    }

    /** A player joined: if the client has no player yet, this is the client's player. */
    static void joined(class_3222 player) {
        if (CLIENT.field_1724 != null) return;
        // In the game the client holds its own player entity. Here the client's player is the
        // server's player object itself.
        CLIENT.field_1724 = player;
        ClientPlayNetworking.toServer = payload -> ServerPlayNetworking.receive(player, payload);
        if (started) return;
        started = true;
        ServerPlayNetworking.clientAccepts = (p, id) -> p == CLIENT.field_1724 && ClientPlayNetworking.getGlobalReceivers().contains(id);
        ServerPlayNetworking.toClient = (p, payload) -> ClientPlayNetworking.receive(payload);
        // A menu type without a bound screen is a vanilla one: the host views those through "menu".
        class_3222.openToClient = (p, handler) -> {
            if (p == CLIENT.field_1724 && !class_3929.open(handler.method_17358(), CLIENT, handler.field_7763, handler.title)) CLIENT.method_1507(null);
        };
        for (ClientModInitializer init : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) init.onInitializeClient();
    }

    /** A player left: if it was the client's player, the client leaves the game. */
    static void left(class_3222 player) {
        if (CLIENT.field_1724 != player) return;
        CLIENT.method_1507(null);
        CLIENT.field_1724 = null;
        ClientPlayNetworking.toServer = null;
    }

    static boolean screenOpen() {
        return CLIENT.field_1755 != null;
    }

    static void run(String verb, String rest) {
        if (verb.equals("hud")) {
            print("[hud] ", c -> HudRenderCallback.EVENT.invoker().onHudRender(c, new class_9779() { }));
            return;
        }
        class_437 screen = CLIENT.field_1755;
        if (screen == null) throw new IllegalArgumentException("no screen is open");
        if (screen != mouseScreen) {
            mouseScreen = screen;
            mouseX = CLIENT.method_22683().method_4486() / 2.0;
            mouseY = CLIENT.method_22683().method_4502() / 2.0;
        }
        String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        if (verb.equals("screen") || verb.equals("click") || verb.equals("drag") || verb.equals("scroll")) {
            if (a.length >= 2) {
                mouseX = Double.parseDouble(a[0]);
                mouseY = Double.parseDouble(a[1]);
            }
        }
        switch (verb) {
            case "screen" -> {
                MinecraftServer.print("[screen] " + screen.getClass().getSimpleName() + " \"" + screen.method_25440().getString() + "\"");
                print("[screen] ", c -> screen.method_25394(c, (int) mouseX, (int) mouseY, 0.0F));
            }
            case "click" -> {
                boolean shift = a[a.length - 1].equals("shift");
                int button = a.length > 2 && !a[2].equals("shift") ? Integer.parseInt(a[2]) : 0;
                class_437.shiftDown = shift;
                try {
                    // Press and release arrive back to back at the same point, with no frames
                    // between them as there would be in the game.
                    screen.method_25402(mouseX, mouseY, button);
                    if (CLIENT.field_1755 == screen) screen.method_25406(mouseX, mouseY, button);
                } finally {
                    class_437.shiftDown = false;
                }
            }
            case "drag" -> {
                // Press at x1 y1, one drag event to x2 y2, release there.
                double toX = Double.parseDouble(a[2]), toY = Double.parseDouble(a[3]);
                int button = a.length > 4 ? Integer.parseInt(a[4]) : 0;
                screen.method_25402(mouseX, mouseY, button);
                // A single drag event covers the whole move, where the game sends one for each
                // mouse movement.
                screen.method_25403(toX, toY, button, toX - mouseX, toY - mouseY);
                screen.method_25406(toX, toY, button);
                mouseX = toX;
                mouseY = toY;
            }
            case "scroll" -> screen.method_25401(mouseX, mouseY, 0.0, Double.parseDouble(a[2]));
            // Scancode and modifiers are always 0, unlike the game, which passes the key's real
            // scancode and the held modifiers.
            case "key" -> screen.method_25404(key(a[0]), 0, 0);
            case "type" -> {
                // Characters are sent one at a time with modifiers 0, whatever keys a player would
                // be holding.
                for (char ch : rest.toCharArray()) if (CLIENT.field_1755 != null) CLIENT.field_1755.method_25400(ch, 0);
            }
            default -> screen.method_25419();
        }
    }

    /** The GLFW key code of a key name: escape, enter, backspace, delete, tab, the arrows, home, end, a letter or digit. */
    private static int key(String name) {
        return switch (name.toLowerCase()) {
            case "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "delete" -> GLFW.GLFW_KEY_DELETE;
            case "tab" -> GLFW.GLFW_KEY_TAB;
            case "up" -> GLFW.GLFW_KEY_UP;
            case "down" -> GLFW.GLFW_KEY_DOWN;
            case "left" -> GLFW.GLFW_KEY_LEFT;
            case "right" -> GLFW.GLFW_KEY_RIGHT;
            case "home" -> GLFW.GLFW_KEY_HOME;
            case "end" -> GLFW.GLFW_KEY_END;
            default -> {
                // GLFW numbers letter and digit keys by their upper-case character.
                if (name.length() != 1 || !Character.isLetterOrDigit(name.charAt(0))) throw new IllegalArgumentException("unknown key: " + name);
                yield Character.toUpperCase(name.charAt(0));
            }
        };
    }

    private static void print(String prefix, Consumer<class_332> draw) {
        class_332 context = new class_332();
        draw.accept(context);
        for (String line : context.drawn) MinecraftServer.print(prefix + line);
    }
}
