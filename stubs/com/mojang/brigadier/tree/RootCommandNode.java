// Stand-in for Brigadier (com.mojang.brigadier.tree.RootCommandNode): the nameless top of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;

import java.util.Map;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super("", null, null, null);
    }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) {
    }
}
