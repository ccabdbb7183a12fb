// Stand-in for GeckoLib (software.bernie.geckolib.animatable.instance.AnimatableInstanceCache): per-animatable animation state (none here).
package software.bernie.geckolib.animatable.instance;

/**
 * An empty concrete class here; GeckoLib's is abstract and keeps an animation manager per id.
 */
public class AnimatableInstanceCache { }
