// Stand-in for Minecraft 1.21.1 (net.minecraft.command.argument.EntityArgumentType): a player argument, by name
// or @s / @p (the source itself).
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class class_2186 implements ArgumentType<String> {

    private class_2186() {
    }

    /** player */
    public static class_2186 method_9305() {
        return new class_2186();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') reader.skip();
        String name = reader.getString().substring(start, reader.getCursor()) + reader.readUnquotedString();
        if (name.isEmpty() || name.equals("@")) {
            throw new CommandSyntaxException(class_2561.method_43470("Invalid name or UUID"), reader.getString(), start);
        }
        return name;
    }

    /** getPlayer */
    public static class_3222 method_9315(CommandContext<class_2168> ctx, String name) throws CommandSyntaxException {
        String selector = ctx.getArgument(name, String.class);
        class_2168 source = ctx.getSource();
        // @p here always means the source's own player, while the game picks the player nearest to
        // the source.
        class_3222 player = selector.equals("@s") || selector.equals("@p") ? source.method_44023()
                : source.method_9211().method_3760().method_14566(selector);
        if (player == null) throw new CommandSyntaxException(class_2561.method_43470("No player was found"));
        return player;
    }
}
