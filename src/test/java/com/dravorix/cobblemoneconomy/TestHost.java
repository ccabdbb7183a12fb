/*
 * Boots the Host once per JVM and runs text lines against it. boot is synchronized and returns at
 * once when Host.server is already set, so every test after the first reuses the same server. The
 * first call deletes the game directory so no files from an earlier run survive.
 */
package com.dravorix.cobblemoneconomy;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import standin.Host;

/** Boots the mod in the stand-in host once per test JVM, on a fresh game directory, and feeds it input lines. */
public final class TestHost {

    private TestHost() {
    }

    public static synchronized void boot() {
        if (Host.server != null) return;
        Path dir = FabricLoader.getInstance().getGameDir();
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                // Reverse order visits children before their parents, so each directory is already
                // empty when its own delete runs.
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        Host.boot();
    }

    /** Runs the lines in order and returns everything they printed. */
    public static List<String> run(String... lines) {
        boot();
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(Host.exec(line));
        return out;
    }
}
