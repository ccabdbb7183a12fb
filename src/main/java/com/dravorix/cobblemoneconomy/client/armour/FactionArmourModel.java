package com.dravorix.cobblemoneconomy.client.armour;

import com.dravorix.cobblemoneconomy.faction.armour.FactionArmourItem;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

/** Resolves a faction armour piece's geometry, texture and animation by id. */
public class FactionArmourModel extends GeoModel<FactionArmourItem> {

    /**
     * Used for every tier except PREMIUM.
     */
    private static final class_2960 MODEL =
            class_2960.method_60655("conquestadditions", "geo/armor/base.geo.json");
    private static final class_2960 PREMIUM_MODEL =
            class_2960.method_60655("conquestadditions", "geo/armor/premium.geo.json");
    /**
     * One animation file serves both tiers.
     */
    private static final class_2960 ANIMATION =
            class_2960.method_60655("conquestadditions", "animations/armor/armor.animation.json");

    @Override
    public class_2960 getModelResource(FactionArmourItem animatable) {
        // Premium tier swaps to the premium model.
        return animatable.tier() == FactionArmourItem.Tier.PREMIUM ? PREMIUM_MODEL : MODEL;
    }

    @Override
    public class_2960 getTextureResource(FactionArmourItem animatable) {
        // Premium textures carry a "premium_" prefix before the faction id.
        String prefix = animatable.tier() == FactionArmourItem.Tier.PREMIUM ? "premium_" : "";
        // For example, faction id "north" gives textures/armor/north.png, or
        // textures/armor/premium_north.png for the premium tier.
        return class_2960.method_60655("conquestadditions",
                "textures/armor/" + prefix + animatable.faction().id() + ".png");
    }

    @Override
    public class_2960 getAnimationResource(FactionArmourItem animatable) {
        return ANIMATION;
    }
}
