// Stand-in for Brigadier (com.mojang.brigadier.tree.LiteralCommandNode): a fixed word in a command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;

import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        super(literal, command, requirement, redirect);
    }

    /** The dispatcher picks this node only when the next word is the literal, so it just steps over it. */
    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) {
        // No match check is made here; Brigadier's node throws when the input is not this literal.
        reader.setCursor(reader.getCursor() + getName().length());
    }
}
