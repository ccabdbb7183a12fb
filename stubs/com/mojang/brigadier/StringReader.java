// Stand-in for Brigadier (com.mojang.brigadier.StringReader): a cursor over command input.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Function;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    /** Reads letters, digits and {@code _-.+}. */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isUnquoted(peek())) cursor++;
        return string.substring(start, cursor);
    }

    /** A quoted string (backslash escapes) when it starts with a quote, else an unquoted one. */
    public String readString() throws CommandSyntaxException {
        char quote = canRead() ? peek() : ' ';
        if (quote != '"' && quote != '\'') return readUnquotedString();
        StringBuilder out = new StringBuilder();
        for (cursor++; canRead(); ) {
            char c = string.charAt(cursor++);
            if (c == quote) return out.toString();
            if (c == '\\' && canRead()) {
                c = peek();
                if (c != quote && c != '\\') throw error("Invalid escape sequence '" + c + "' in quoted string");
                cursor++;
            }
            out.append(c);
        }
        throw error("Unclosed quoted string");
    }

    public int readInt() throws CommandSyntaxException {
        return readNumber("integer", Integer::valueOf);
    }

    public long readLong() throws CommandSyntaxException {
        return readNumber("long", Long::valueOf);
    }

    public double readDouble() throws CommandSyntaxException {
        return readNumber("double", Double::valueOf);
    }

    public float readFloat() throws CommandSyntaxException {
        return readNumber("float", Float::valueOf);
    }

    private <N> N readNumber(String kind, Function<String, N> parser) throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && "0123456789.-".indexOf(peek()) >= 0) cursor++;
        String text = string.substring(start, cursor);
        if (text.isEmpty()) throw error("Expected " + kind);
        try {
            return parser.apply(text);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error("Invalid " + kind + " '" + text + "'");
        }
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(() -> message, string, cursor);
    }

    private static boolean isUnquoted(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }
}
