// Stand-in for Fabric Loader (net.fabricmc.loader.api.metadata.ModMetadata).
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    Version getVersion();

    /** A custom value of fabric.mod.json, null when absent. */
    CustomValue getCustomValue(String key);
}
