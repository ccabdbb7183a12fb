// Stand-in for Minecraft 1.21.1 (net.minecraft.registry.RegistryWrapper).
package net.minecraft;

public interface class_7225 {

    /** RegistryWrapper.WrapperLookup: what item stacks are encoded with. */
    interface class_7874 {
    }
}
