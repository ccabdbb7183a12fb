// Stand-in for Brigadier (com.mojang.brigadier.tree.CommandNode): a node of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final String name;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private Predicate<S> requirement;
    private CommandNode<S> redirect;

    protected CommandNode(String name, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        this.name = name;
        this.command = command;
        this.requirement = requirement;
        this.redirect = redirect;
    }

    public String getName() {
        return name;
    }

    public Command<S> getCommand() {
        return command;
    }

    public CommandNode<S> getRedirect() {
        return redirect;
    }

    /** False when a requirement is set and the source fails it: the node is then treated as absent. */
    public boolean canUse(S source) {
        return requirement == null || requirement.test(source);
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    /** Adds a child, or merges it into the one of the same name: the newer command, requirement and redirect win. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> old = children.get(node.name);
        // A RootCommandNode is accepted as a child here; Brigadier throws
        // UnsupportedOperationException for it.
        if (old == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) old.command = node.command;
        // Brigadier's merge takes only the newer command and keeps the old requirement and
        // redirect.
        if (node.requirement != null) old.requirement = node.requirement;
        if (node.redirect != null) old.redirect = node.redirect;
        node.children.values().forEach(old::addChild);
    }

    /** Consumes this node's text at the reader's cursor, storing any parsed argument in {@code arguments}. */
    public abstract void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;
}
