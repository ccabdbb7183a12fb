// Stand-in for GeckoLib (software.bernie.geckolib.animatable.client.GeoRenderProvider): supplies an item's renderers.
package software.bernie.geckolib.animatable.client;

public interface GeoRenderProvider { }
