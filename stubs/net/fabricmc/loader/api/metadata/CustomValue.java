// Stand-in for Fabric Loader (net.fabricmc.loader.api.metadata.CustomValue): here only string values.
package net.fabricmc.loader.api.metadata;

public interface CustomValue {
    String getAsString();
}
