// Stand-in for Brigadier (com.mojang.brigadier.arguments.DoubleArgumentType): a bounded double argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double min;
    private final double max;

    private DoubleArgumentType(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double value = reader.readDouble();
        if (value >= min && value <= max) return value;
        String message = "Double must not be " + (value < min ? "less than " + min : "more than " + max) + ", found " + value;
        // On an out-of-range value the reader stays after the number; Brigadier resets the cursor
        // to the start before throwing.
        throw new CommandSyntaxException(() -> message, reader.getString(), start);
    }
}
