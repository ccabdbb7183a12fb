// Stand-in for Fabric Loader (net.fabricmc.loader.api.Version).
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
