// Stand-in for Brigadier (com.mojang.brigadier.tree.ArgumentCommandNode): a named, typed argument in a command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement,
                               CommandNode<S> redirect) {
        super(name, command, requirement, redirect);
        this.type = type;
    }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        // Keeps only the parsed value, while Brigadier also records the argument's input range.
        arguments.put(getName(), type.parse(reader));
    }
}
