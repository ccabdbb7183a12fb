// Stand-in for Brigadier (com.mojang.brigadier.suggestion.SuggestionsBuilder): completions are not listed here.
package com.mojang.brigadier.suggestion;

import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    public SuggestionsBuilder suggest(String text) {
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions());
    }
}
