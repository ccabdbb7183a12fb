// Stand-in for Minecraft 1.21.1 (net.minecraft.server.command.CommandManager): the command dispatcher and how a
// typed command runs; a bad command answers the source with Brigadier's error text.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.server.MinecraftServer;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    /** literal */
    public static LiteralArgumentBuilder<class_2168> method_9247(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** getDispatcher */
    public CommandDispatcher<class_2168> method_9235() {
        return dispatcher;
    }

    /** executeWithPrefix: runs "/command" or "command" for that source. */
    public void method_44252(class_2168 source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            MinecraftServer.LOGGER.error("Command exception: /{}", input, e);
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
        }
    }
}
