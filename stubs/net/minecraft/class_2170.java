// Stand-in for Minecraft 1.21.1 (net.minecraft.server.command.CommandManager): the command dispatcher and how a
// typed command runs; a bad command answers the source with Brigadier's error text. Of the vanilla commands it holds
// those the mod runs: execute in <dimension> run <command>, tp <player> <x> <y> <z> [<yaw> <pitch>],
// give <player> <item> [<count>].
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;
import java.util.Set;

import net.minecraft.server.MinecraftServer;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170() {
        ArgumentType<String> id = r -> {
            int start = r.getCursor();
            while (r.canRead() && r.peek() != ' ') r.skip();
            return r.getString().substring(start, r.getCursor());
        };
        dispatcher.register(method_9247("execute").requires(s -> s.method_9259(2)).then(method_9247("in").then(method_9244("dimension", id)
                .then(method_9247("run").then(method_9244("command", StringArgumentType.greedyString()).executes(ctx -> {
                    class_2168 source = ctx.getSource();
                    class_2960 dim = class_2960.method_60654(StringArgumentType.getString(ctx, "dimension"));
                    method_44252(source.method_9227(source.method_9211().method_3847(class_5321.method_29179(class_7924.field_41223, dim))),
                            StringArgumentType.getString(ctx, "command"));
                    return 1;
                }))))));
        // Coordinates are plain numbers here, whereas Minecraft's position argument also takes
        // relative ~ and local ^ forms and centres whole x and z values on the block.
        DoubleArgumentType coordinate = DoubleArgumentType.doubleArg(-3.0E7, 3.0E7);
        FloatArgumentType angle = FloatArgumentType.floatArg(-Float.MAX_VALUE, Float.MAX_VALUE);
        // The target is a single player here, whereas Minecraft's tp moves any selected entities.
        dispatcher.register(method_9247("tp").requires(s -> s.method_9259(2)).then(method_9244("target", class_2186.method_9305())
                .then(method_9244("x", coordinate).then(method_9244("y", coordinate).then(method_9244("z", coordinate)
                .executes(ctx -> teleport(ctx, null, null))
                .then(method_9244("yaw", angle).then(method_9244("pitch", angle)
                        .executes(ctx -> teleport(ctx, FloatArgumentType.getFloat(ctx, "yaw"), FloatArgumentType.getFloat(ctx, "pitch"))))))))));
        dispatcher.register(method_9247("give").requires(s -> s.method_9259(2)).then(method_9244("target", class_2186.method_9305())
                .then(method_9244("item", id).executes(ctx -> give(ctx, 1))
                .then(method_9244("count", IntegerArgumentType.integer(1)).executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "count")))))));
    }

    /** Puts count of the item into the player's inventory in full stacks; what does not fit drops at their feet. */
    private static int give(CommandContext<class_2168> ctx, int count) throws CommandSyntaxException {
        class_3222 p = class_2186.method_9315(ctx, "target");
        String name = StringArgumentType.getString(ctx, "item");
        class_2960 id = class_2960.method_12829(name);
        // Only a bare item id is read here; Minecraft's item argument also takes components in
        // brackets after the id.
        class_1792 item = id == null ? class_1802.field_8162 : class_7923.field_41178.method_10223(id);
        if (item == class_1802.field_8162) throw new CommandSyntaxException(class_2561.method_43470("Unknown item '" + name + "'"));
        class_1799 shown = new class_1799(item);
        // No upper limit is checked here, whereas Minecraft refuses a count above one hundred full
        // stacks of the item.
        for (int left = count; left > 0; left -= shown.method_7914()) {
            class_1799 stack = new class_1799(item, Math.min(left, shown.method_7914()));
            p.method_31548().method_7394(stack);
            if (!stack.method_7960()) p.method_7328(stack, false);
        }
        ctx.getSource().method_9226(() -> class_2561.method_43470("Gave " + count + " [" + shown.method_7964().getString() + "] to "
                + p.method_7334().getName()), true);
        return 1;
    }

    /** Moves the player into the source's world at x y z, facing yaw and pitch (unchanged when null). */
    private static int teleport(CommandContext<class_2168> ctx, Float yaw, Float pitch) throws CommandSyntaxException {
        class_3222 p = class_2186.method_9315(ctx, "target");
        double x = DoubleArgumentType.getDouble(ctx, "x"), y = DoubleArgumentType.getDouble(ctx, "y"), z = DoubleArgumentType.getDouble(ctx, "z");
        p.method_48105(ctx.getSource().method_9225(), x, y, z, Set.of(), yaw != null ? yaw : p.method_36454(), pitch != null ? pitch : p.method_36455());
        ctx.getSource().method_9226(() -> class_2561.method_43470(String.format(Locale.ROOT, "Teleported %s to %f, %f, %f",
                p.method_7334().getName(), x, y, z)), true);
        return 1;
    }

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
            // Brigadier's full message, position context included, goes out as one line; Minecraft
            // sends the raw message and then a separate line marking where the input went wrong.
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            MinecraftServer.LOGGER.error("Command exception: /{}", input, e);
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
        }
    }
}
