// Stand-in for Brigadier (com.mojang.brigadier.suggestion.Suggestions): a finished (here empty) list of completions.
package com.mojang.brigadier.suggestion;

public class Suggestions {
}
