// The stand-in host: does the Fabric server's part for the mod and nothing more. It reads fabric.mod.json,
// creates the main entrypoint and calls onInitialize, builds the command dispatcher, fires the lifecycle
// events, then reads lines from standard input until "stop" or the end of input (verbs in README.md).
package standin;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.economy.EconomyManager;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_7471;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

/**
 * Drives the mod through Fabric's server callbacks in a dedicated server's order (command
 * registration, starting, started, joins, ticks, stopping), but several arguments a real Fabric
 * server supplies are null here, and a tick only fires the tick events and two calls per player
 * before running queued tasks, with no world or entity ticking.
 */
public final class Host {
    public static MinecraftServer server;
    private static DiscordWebhookReceiver webhook;
    private static int webhookSeen;

    private Host() {
    }

    public static void main(String[] args) throws Exception {
        // Without Open Parties and Claims (-Dstandin.without) its classes are absent too, as on a server without that mod:
        // the host starts again in a class loader that lacks them.
        if (!FabricLoader.getInstance().isModLoaded("openpartiesandclaims") && Host.class.getResource("/xaero") != null) {
            List<URL> path = new ArrayList<>();
            if (Host.class.getClassLoader() instanceof URLClassLoader loader) path.addAll(List.of(loader.getURLs()));
            else for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) path.add(Path.of(entry).toUri().toURL());
            ClassLoader without = new URLClassLoader(path.toArray(URL[]::new), ClassLoader.getPlatformClassLoader()) {
                @Override
                protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                    if (name.startsWith("xaero.")) throw new ClassNotFoundException(name);
                    return super.loadClass(name, resolve);
                }

                @Override
                public URL findResource(String name) {
                    return name.startsWith("xaero") ? null : super.findResource(name);
                }
            };
            Thread.currentThread().setContextClassLoader(without);
            without.loadClass(Host.class.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
            return;
        }
        boot();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && run(line)) {
            // next line
        }
        stop();
    }

    /** Loads the mod and starts the server, once per JVM. */
    public static synchronized void boot() {
        if (server != null) return;
        if (FabricLoader.getInstance().isModLoaded("luckperms")) LuckPermsStandIn.install();
        for (ModInitializer init : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) init.onInitialize();
        server = new MinecraftServer();
        // Fabric's real server passes a CommandRegistryAccess and a RegistrationEnvironment to
        // this callback; both are null here, so a command registration that reads either one fails
        // with a NullPointerException.
        CommandRegistrationCallback.EVENT.invoker().register(server.method_3734().method_9235(), null, null);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
    }

    /** Fires SERVER_STOPPING, once. */
    public static synchronized void stop() {
        if (server == null) return;
        for (class_3222 p : List.copyOf(server.method_3760().players)) run("leave " + p.method_7334().getName());
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        if (webhook != null) webhook.stop();
        server = null;
    }

    /** Runs one input line and returns the lines it printed. */
    public static synchronized List<String> exec(String line) {
        int from = MinecraftServer.OUTPUT.size();
        run(line);
        return new ArrayList<>(MinecraftServer.OUTPUT.subList(from, MinecraftServer.OUTPUT.size()));
    }

    /** Runs one input line, then lets the mod's background work finish; false when it was "stop". */
    public static boolean run(String line) {
        try {
            return dispatch(line);
        } finally {
            settle();
        }
    }

    /**
     * Waits until the mod's worker threads (named "cobblemoneconomy-...") sit idle on their queue and the tasks they
     * handed to the server have run, so every line's output is complete before the next line. A no-op task queued
     * first makes sure a worker that was handed work has woken to it.
     */
    private static void settle() {
        if (server == null) return;
        do {
            try {
                Field io = EconomyManager.class.getDeclaredField("ioExecutor");
                io.setAccessible(true);
                if (CobblemonEconomy.economy() != null) ((ExecutorService) io.get(CobblemonEconomy.economy())).submit(() -> { }).get();
                while (Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getName().startsWith("cobblemoneconomy-")
                        && e.getKey().isAlive() && !(e.getKey().getState() == Thread.State.WAITING
                        && java.util.Arrays.stream(e.getValue()).anyMatch(f -> f.getMethodName().equals("take"))))) Thread.sleep(1);
            } catch (RejectedExecutionException e) {
                // shut down: nothing more runs there
            } catch (ReflectiveOperationException | ExecutionException e) {
                throw new IllegalStateException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (server.runTasks());
    }

    private static boolean dispatch(String line) {
        String[] w = line.trim().split("\\s+", 3);
        if (w[0].isEmpty() || w[0].startsWith("#")) return true;
        try {
            switch (w[0]) {
                case "stop" -> { return false; }
                case "join" -> join(w[1], w.length > 2 && w[2].equals("op"));
                case "leave" -> leave(player(w[1]));
                case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "console" -> server.method_3734().method_44252(server.method_3739(), line.trim().substring(7).trim());
                case "menu", "slot" -> playerVerb(clientPlayer(), line.trim());
                case "close" -> {
                    if (Client.screenOpen()) Client.run("close", "");
                    else playerVerb(clientPlayer(), "close");
                }
                case "screen", "click", "drag", "scroll", "key", "type", "hud" -> Client.run(w[0], line.trim().substring(w[0].length()).trim());
                case "displays" -> displays();
                case "weather" -> GameEvents.weather(w[1]);
                case "bossbar" -> bossBars(player(w[1]));
                case "webhook" -> webhook(w.length > 1 ? Integer.parseInt(w[1]) : 0);
                default -> {
                    if (server.method_3760().method_14566(w[0]) != null) {
                        playerVerb(player(w[0]), line.trim().substring(w[0].length()).trim());
                    } else {
                        GameEvents.run(w[0], player(w.length > 1 ? w[1] : ""), w.length > 2 ? w[2].split("\\s+") : new String[0]);
                    }
                }
            }
        } catch (RuntimeException e) {
            MinecraftServer.print("[host] " + e.getMessage());
            e.printStackTrace();
        }
        return true;
    }

    private static void playerVerb(class_3222 p, String rest) {
        if (rest.startsWith("/")) {
            server.method_3734().method_44252(new class_2168(server, p, p.method_7334().getName(), p.permissionLevel, false), rest);
        } else if (rest.startsWith("say ")) {
            chat(p, rest.substring(4));
        } else if (rest.startsWith("menu") || rest.startsWith("slot") || rest.startsWith("close")) {
            Menus.run(p, rest.split("\\s+"));
        } else {
            throw new IllegalArgumentException("unknown input: " + rest);
        }
    }

    /** The local client's player: the first one online. */
    static class_3222 clientPlayer() {
        if (server.method_3760().players.isEmpty()) throw new IllegalArgumentException("nobody is online");
        return server.method_3760().players.get(0);
    }

    static class_3222 player(String name) {
        class_3222 p = server.method_3760().method_14566(name);
        if (p == null) throw new IllegalArgumentException("no player " + name);
        return p;
    }

    private static void join(String name, boolean op) {
        if (server.method_3760().method_14566(name) != null) throw new IllegalArgumentException(name + " is already online");
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(id, name);
        class_3222 p = new class_3222(server, server.method_30002(), profile);
        p.permissionLevel = op ? 4 : 0;
        p.method_5808(0.5, 64, 0.5, 0, 0);
        p.attributes.putAll(server.method_3760().savedAttributes.getOrDefault(id, java.util.Map.of()));
        server.method_3793().method_14508(profile);
        server.method_30002().method_8649(p);
        server.method_3760().players.add(p);
        Client.joined(p);
        // Fabric passes a PacketSender as the second argument to onPlayReady; it is null here, so
        // a JOIN handler that sends through it fails.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(p.field_13987, null, server);
    }

    private static void leave(class_3222 p) {
        Client.left(p);
        // Fabric fires DISCONNECT while the connection is being torn down; here the connection is
        // still marked open and the player is still in the list when handlers run, and both change
        // only afterwards.
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(p.field_13987, server);
        p.field_13987.open = false;
        server.method_3760().players.remove(p);
        server.method_3760().savedAttributes.put(p.method_5667(), p.attributes);
        p.method_31472();
    }

    private static void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.ticks++;
            ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(server);
            for (class_3222 p : server.method_3760().players) {
                p.method_14248().increase(class_3468.field_15417, 1);
                p.method_31548().method_7381();
            }
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            server.runTasks();
        }
    }

    /** Prints every text display in the worlds: position, yaw and text (its lines joined by " | "). */
    private static void displays() {
        for (class_3218 w : server.method_3738()) {
            for (class_1297 e : w.method_27909()) {
                if (e instanceof class_8113.class_8123 d) MinecraftServer.print(String.format("[display] %.1f %.1f %.1f yaw %.0f: %s",
                        d.method_23317(), d.method_23318(), d.method_23321(), d.method_36454(), d.method_48913().getString().replace("\n", " | ")));
            }
        }
    }

    private static void chat(class_3222 p, String text) {
        // Fabric passes the message type parameters as the third argument; it is null here, and
        // the CHAT_MESSAGE event that Fabric fires after a message is broadcast is never fired, so
        // only ALLOW_CHAT_MESSAGE handlers see chat.
        if (ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(new class_7471(text), p, null)) {
            server.method_3760().method_43514(class_2561.method_43470("<" + p.method_7334().getName() + "> " + text), false);
        }
    }

    /** Prints the boss bars the player sees. */
    private static void bossBars(class_3222 p) {
        for (class_3213 bar : List.copyOf(class_3213.ALL)) {
            if (bar.shows(p)) MinecraftServer.print("[" + p.method_7334().getName() + " bossbar] " + bar.describe());
        }
    }

    /** Starts the Discord stand-in on first use (port 0: any free one) and prints its URL; later, the requests since. */
    private static void webhook(int port) {
        if (webhook == null) {
            webhook = new DiscordWebhookReceiver(port);
            try {
                MinecraftServer.print("[webhook] " + webhook.start());
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        List<DiscordWebhookReceiver.Request> got = webhook.received();
        for (; webhookSeen < got.size(); webhookSeen++) {
            DiscordWebhookReceiver.Request r = got.get(webhookSeen);
            MinecraftServer.print("[webhook] " + r.method() + " " + r.path() + " " + r.body());
        }
    }
}
