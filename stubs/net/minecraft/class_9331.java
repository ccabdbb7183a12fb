// Stand-in for Minecraft 1.21.1 (net.minecraft.component.ComponentType): a data component id with its NBT form.
package net.minecraft;

import java.util.function.Function;

/**
 * The game's ComponentType is an interface built on codecs; this one holds only two plain NBT
 * converters.
 */
public final class class_9331<T> {
    final String id;
    final Function<T, class_2520> encoder;
    final Function<class_2520, T> decoder;

    class_9331(String id, Function<T, class_2520> encoder, Function<class_2520, T> decoder) {
        this.id = id;
        this.encoder = encoder;
        this.decoder = decoder;
    }

    @Override
    public String toString() {
        return id;
    }
}
