// Stand-in for Minecraft 1.21.1 (net.minecraft.text.RawFilteredPair): a raw value and an optional filtered one.
package net.minecraft;

import java.util.Optional;

public record class_9262<T>(T raw, Optional<T> filtered) {

    /** of */
    public static <T> class_9262<T> method_57137(T raw) {
        return new class_9262<>(raw, Optional.empty());
    }
}
