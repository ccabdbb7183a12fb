// Stand-in for Placeholder API (eu.pb4.placeholders.api.PlaceholderContext): whom a placeholder is resolved for.
package eu.pb4.placeholders.api;

import net.minecraft.class_3222;

/** @param player the player, or null when resolved without one */
public record PlaceholderContext(class_3222 player) {

    public boolean hasPlayer() {
        return player != null;
    }
}
