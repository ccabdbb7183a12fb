// Stand-in for Brigadier (com.mojang.brigadier.exceptions.CommandSyntaxException): bad command input.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    /** {@code input} and {@code cursor} say where in the command the problem is. */
    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString());
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message, then the input up to the error, e.g. {@code ... at position 8: pay Bob <--[HERE]}. */
    @Override
    public String getMessage() {
        // A cursor below zero or past the input's end throws here; Brigadier returns the bare
        // message or clamps the cursor.
        if (input == null) return message.getString();
        int from = Math.max(0, cursor - 10);
        return message.getString() + " at position " + cursor + ": " + (from > 0 ? "..." : "")
                + input.substring(from, cursor) + "<--[HERE]";
    }
}
