// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.StringNbtReader): parses SNBT back into NBT.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class class_2522 {
    private final StringReader in;

    private class_2522(String s) {
        this.in = new StringReader(s);
    }

    /** parse: the text must be one compound. */
    public static class_2487 method_10718(String snbt) throws CommandSyntaxException {
        class_2522 r = new class_2522(snbt);
        class_2520 v = r.value();
        r.ws();
        if (!(v instanceof class_2487 c) || r.in.canRead()) throw r.error("Expected a single compound");
        return c;
    }

    private CommandSyntaxException error(String msg) {
        return new CommandSyntaxException(class_2561.method_43470(msg), in.getString(), in.getCursor());
    }

    private void ws() {
        while (in.canRead() && Character.isWhitespace(in.peek())) in.skip();
    }

    private void expect(char c) throws CommandSyntaxException {
        ws();
        if (!in.canRead() || in.peek() != c) throw error("Expected '" + c + "'");
        in.skip();
    }

    private class_2520 value() throws CommandSyntaxException {
        ws();
        if (!in.canRead()) throw error("Expected value");
        char c = in.peek();
        if (c == '{') {
            in.skip();
            class_2487 nbt = new class_2487();
            ws();
            while (in.canRead() && in.peek() != '}') {
                ws();
                String key = in.readString();
                if (key.isEmpty()) throw error("Expected key");
                expect(':');
                nbt.method_10566(key, value());
                ws();
                if (in.canRead() && in.peek() == ',') in.skip();
                else break;
                ws();
            }
            expect('}');
            return nbt;
        }
        // Only plain lists are read: typed arrays such as [I;1,2] fail here, and mixed element
        // types pass where the game reports an error.
        if (c == '[') {
            in.skip();
            class_2499 list = new class_2499();
            ws();
            while (in.canRead() && in.peek() != ']') {
                list.add(value());
                ws();
                if (in.canRead() && in.peek() == ',') in.skip();
                else break;
                ws();
            }
            expect(']');
            return list;
        }
        if (c == '"' || c == '\'') return class_2519.method_23256(in.readString());
        int start = in.getCursor();
        while (in.canRead() && String.valueOf(in.peek()).matches("[A-Za-z0-9._+-]")) in.skip();
        String tok = in.getString().substring(start, in.getCursor());
        if (tok.isEmpty()) throw error("Expected value");
        return scalar(tok);
    }

    private static class_2520 scalar(String tok) {
        if (tok.equals("true") || tok.equals("false")) return new class_2520.Num((byte) (tok.equals("true") ? 1 : 0));
        try {
            char suffix = Character.toLowerCase(tok.charAt(tok.length() - 1));
            String body = tok.substring(0, tok.length() - 1);
            switch (suffix) {
                case 'b': return new class_2520.Num(Byte.parseByte(body));
                case 's': return new class_2520.Num(Short.parseShort(body));
                case 'l': return new class_2520.Num(Long.parseLong(body));
                case 'f': return new class_2520.Num(Float.parseFloat(body));
                case 'd': return new class_2520.Num(Double.parseDouble(body));
                default:
                    // Number forms differ from the game's patterns: "007" becomes the int 7 and
                    // "NaNd" a NaN double here, where the game keeps both as strings, and "1."
                    // stays a string here but is a double in the game.
                    if (tok.matches("-?\\d+")) return new class_2520.Num(Integer.parseInt(tok));
                    if (tok.matches("-?\\d*\\.\\d+([eE]-?\\d+)?")) return new class_2520.Num(Double.parseDouble(tok));
            }
        } catch (NumberFormatException ignored) {
            // not a number: a plain string
        }
        return class_2519.method_23256(tok);
    }
}
