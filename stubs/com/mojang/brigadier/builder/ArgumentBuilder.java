// Stand-in for Brigadier (com.mojang.brigadier.builder.ArgumentBuilder): fluent builder of a command node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    protected Command<S> command;
    protected Predicate<S> requirement;
    protected CommandNode<S> target;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> argument) {
        // Children are only collected here and built later in build(), and a redirect set earlier
        // is not checked; Brigadier builds the child at once and throws IllegalStateException once
        // a redirect is set.
        arguments.add(argument);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    /** Input after this node continues with the children of {@code target}. */
    public T redirect(CommandNode<S> target) {
        this.target = target;
        return getThis();
    }

    public abstract CommandNode<S> build();

    protected <N extends CommandNode<S>> N withChildren(N node) {
        for (ArgumentBuilder<S, ?> argument : arguments) node.addChild(argument.build());
        return node;
    }
}
