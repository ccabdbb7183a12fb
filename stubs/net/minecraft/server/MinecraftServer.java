// Stand-in for Minecraft 1.21.1 (net.minecraft.server.MinecraftServer): the server the host runs, with a flat
// dimension per world key (the three vanilla ones from the start), the player list, commands and the output every
// message ends up in.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2960;
import net.minecraft.class_2989;
import net.minecraft.class_3218;
import net.minecraft.class_3312;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7924;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer implements Executor {
    public static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    /** Every line players and the console have been sent, in order. */
    public static final List<String> OUTPUT = new ArrayList<>();

    /**
     * Keys come from the constructor and from method_3847. Unlike the game's getWorld, which
     * returns null for an unknown key, method_3847 creates a new world for that key.
     */
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager = new class_2170();
    private final class_3312 userCache = new class_3312();
    private final class_5455 registries = new class_5455();
    private final class_2989 advancements = new class_2989();
    /** Ticks run so far. */
    public int ticks;
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public MinecraftServer() {
        // The game builds its worlds from the dimension registry at startup. Here only these three
        // keys exist until method_3847 adds more.
        for (String dim : new String[] {"overworld", "the_nether", "the_end"}) {
            class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(dim));
            worlds.put(key, new class_3218(this, key));
        }
    }

    /** Writes one line of output (a message someone received). */
    public static synchronized void print(String line) {
        OUTPUT.add(line);
        System.out.println(line);
    }

    /** getCommandManager */ public class_2170 method_3734() { return commandManager; }
    /** getWorlds */ public Iterable<class_3218> method_3738() { return worlds.values(); }
    /** getWorld: a modded world key names a flat dimension of its own, made on first use. */
    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.computeIfAbsent(key, k -> new class_3218(this, k)); }
    /** getOverworld */ public class_3218 method_30002() { return worlds.get(class_1937.field_25179); }
    /** getPlayerManager */ public class_3324 method_3760() { return playerManager; }
    /** getCurrentPlayerCount */ public int method_3788() { return playerManager.method_14574(); }
    /** getUserCache */ public class_3312 method_3793() { return userCache; }
    /** getRegistryManager */ public class_5455 method_30611() { return registries; }
    /** getAdvancementLoader */ public class_2989 method_3851() { return advancements; }

    /** getCommandSource: the console, at operator level 4. */
    public class_2168 method_3739() {
        return new class_2168(this, null, "Server", 4, false);
    }

    /** On the server thread the task runs now; from another thread it waits for {@link #runTasks}. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }

    /** Runs the tasks other threads handed to the server; false when there were none. */
    public boolean runTasks() {
        boolean ran = false;
        for (Runnable task; (task = tasks.poll()) != null; ran = true) task.run();
        return ran;
    }
}
