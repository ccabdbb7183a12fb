// Stand-in for Brigadier (com.mojang.brigadier.arguments.FloatArgumentType): a bounded float argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class FloatArgumentType implements ArgumentType<Float> {
    private final float min;
    private final float max;

    private FloatArgumentType(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public static FloatArgumentType floatArg(float min, float max) {
        return new FloatArgumentType(min, max);
    }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    @Override
    public Float parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        float value = reader.readFloat();
        if (value >= min && value <= max) return value;
        String message = "Float must not be " + (value < min ? "less than " + min : "more than " + max) + ", found " + value;
        // On an out-of-range value the reader stays after the number; Brigadier resets the cursor
        // to the start before throwing.
        throw new CommandSyntaxException(() -> message, reader.getString(), start);
    }
}
