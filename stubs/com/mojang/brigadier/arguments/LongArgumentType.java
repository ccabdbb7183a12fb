// Stand-in for Brigadier (com.mojang.brigadier.arguments.LongArgumentType): a bounded long argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class LongArgumentType implements ArgumentType<Long> {
    private final long min;
    private final long max;

    private LongArgumentType(long min, long max) {
        this.min = min;
        this.max = max;
    }

    public static LongArgumentType longArg(long min) {
        return new LongArgumentType(min, Long.MAX_VALUE);
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        long value = reader.readLong();
        if (value >= min && value <= max) return value;
        String message = "Long must not be " + (value < min ? "less than " + min : "more than " + max) + ", found " + value;
        // On an out-of-range value the reader stays after the number; Brigadier resets the cursor
        // to the start before throwing.
        throw new CommandSyntaxException(() -> message, reader.getString(), start);
    }
}
