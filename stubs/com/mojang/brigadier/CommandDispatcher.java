// Stand-in for Brigadier (com.mojang.brigadier.CommandDispatcher): holds the command tree, parses and runs input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the command; one already registered under the same literal is merged with it. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the tree's node for this literal, which after a merge is the earlier one;
        // Brigadier instead returns the newly built node.
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Parses space-separated input (no leading slash) and runs the command of the last node reached. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = parse(root, new StringReader(input), source, arguments);
        return command.run(new CommandContext<>(source, arguments));
    }

    /** Matches the next word against the usable children of {@code node}: the equal literal, else each argument. */
    private Command<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandNode<S> literal = node.getChild(reader.getRemaining().split(" ", 2)[0]);
        List<CommandNode<S>> candidates = new ArrayList<>();
        if (literal instanceof LiteralCommandNode && literal.canUse(source)) {
            candidates.add(literal);
        } else {
            for (CommandNode<S> child : node.getChildren()) {
                if (child instanceof ArgumentCommandNode && child.canUse(source)) candidates.add(child);
            }
        }
        List<CommandSyntaxException> errors = new ArrayList<>();
        for (CommandNode<S> child : candidates) {
            reader.setCursor(start);
            Map<String, Object> parsed = new HashMap<>(arguments);
            try {
                child.parse(reader, parsed);
                Command<S> command = child.getCommand();
                if (reader.canRead() && reader.peek() != ' ') {
                    throw error("Expected whitespace to end one argument, but found trailing data", reader, reader.getCursor());
                } else if (reader.canRead()) {
                    reader.skip();
                    command = parse(child.getRedirect() != null ? child.getRedirect() : child, reader, source, parsed);
                } else if (command == null) {
                    throw error("Unknown or incomplete command", reader, reader.getCursor());
                }
                arguments.putAll(parsed);
                return command;
            } catch (CommandSyntaxException e) {
                errors.add(e);
            }
        }
        if (errors.size() == 1) throw errors.get(0);
        throw error(start == 0 ? "Unknown or incomplete command" : "Incorrect argument for command", reader, start);
    }

    private static CommandSyntaxException error(String message, StringReader reader, int cursor) {
        return new CommandSyntaxException(() -> message, reader.getString(), cursor);
    }
}
