// Stand-in for Placeholder API (eu.pb4.placeholders.api.PlaceholderHandler): resolves one placeholder.
package eu.pb4.placeholders.api;

@FunctionalInterface
public interface PlaceholderHandler {
    PlaceholderResult onPlaceholderRequest(PlaceholderContext context, String argument);
}
