// Stand-in for Minecraft 1.21.1 (net.minecraft.client.MinecraftClient): the local client, its player, open screen,
// text renderer and window. Here the client's player is the server's player object of the same person.
package net.minecraft;

public final class class_310 {
    private static final class_310 INSTANCE = new class_310();

    /** player */
    public class_1657 field_1724;
    /** currentScreen */
    public class_437 field_1755;
    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    /**
     * Fixed at 960 x 540 here; the game's window follows the real display and can be resized.
     */
    private final class_1041 window = new class_1041(960, 540);
    private final class_1144 soundManager = new class_1144();

    private class_310() {
    }

    /** getInstance */
    public static class_310 method_1551() { return INSTANCE; }

    /** getWindow */
    public class_1041 method_22683() { return window; }

    /** getSoundManager */
    public class_1144 method_1483() { return soundManager; }

    /** setScreen: the old screen is removed, the new one is initialised at the window's scaled size. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    /** Runs a task on the client thread: the host runs the client on its own thread, so at once, in order. */
    public void execute(Runnable task) {
        task.run();
    }
}
