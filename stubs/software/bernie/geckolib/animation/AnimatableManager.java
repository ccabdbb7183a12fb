// Stand-in for GeckoLib (software.bernie.geckolib.animation.AnimatableManager): animation controllers (none here).
package software.bernie.geckolib.animation;

/**
 * GeckoLib's ControllerRegistrar has methods to add controllers; this one has none.
 */
public final class AnimatableManager {

    private AnimatableManager() { }

    /** Collects an animatable's controllers. */
    public static final class ControllerRegistrar { }
}
