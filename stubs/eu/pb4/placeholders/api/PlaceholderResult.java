// Stand-in for Placeholder API (eu.pb4.placeholders.api.PlaceholderResult): a resolved text, or why there is none.
package eu.pb4.placeholders.api;

import net.minecraft.class_2561;

/**
 * @param text   the resolved text, null when invalid
 * @param reason why it is invalid, null when valid
 */
public record PlaceholderResult(boolean isValid, class_2561 text, String reason) {

    public static PlaceholderResult value(class_2561 text) {
        return new PlaceholderResult(true, text, null);
    }

    public static PlaceholderResult invalid(String reason) {
        return new PlaceholderResult(false, null, reason);
    }
}
