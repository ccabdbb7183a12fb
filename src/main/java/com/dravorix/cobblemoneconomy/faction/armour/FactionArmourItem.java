package com.dravorix.cobblemoneconomy.faction.armour;

import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.faction.Faction;
import com.dravorix.cobblemoneconomy.faction.FactionBypass;
import com.dravorix.cobblemoneconomy.faction.FactionManager;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1738;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A faction armour piece with diamond-equivalent protection. If a player outside
 * the owning faction wears it, it is moved out of the armour slot into the
 * inventory (or dropped when the inventory is full).
 */
public class FactionArmourItem extends class_1738 implements GeoItem {

    public enum Tier {
        /** Faction-coloured variant. */
        BASE,
        /** Premium variant, registered under a {@code premium_} prefix. */
        PREMIUM
    }

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final Faction faction;
    private final Tier tier;

    /**
     * Pieces built without a tier are BASE.
     */
    public FactionArmourItem(Faction faction, class_1738.class_8051 type, class_1792.class_1793 settings) {
        this(faction, type, Tier.BASE, settings);
    }

    public FactionArmourItem(Faction faction, class_1738.class_8051 type, Tier tier, class_1792.class_1793 settings) {
        // The material comes from the per-faction registry, so FactionArmourMaterials.register()
        // must already have run.
        super(FactionArmourMaterials.of(faction), type, settings);
        this.faction = faction;
        this.tier = tier;
    }

    public Faction faction() {
        return faction;
    }

    public Tier tier() {
        return tier;
    }

    @Override
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
        super.method_7888(stack, world, entity, slot, selected);
        // Stripping applies only to class_3222 entities, so other holders keep the piece.
        if (world.method_8608() || !(entity instanceof class_3222 player)) return;
        // Only worn pieces matter (carried in inventory is fine to keep). Strip only
        // the moment it's equipped in the matching armour slot.
        if (!isWorn(stack, player)) return;
        // Admins bypass the faction gate.
        if (FactionBypass.active(player)) return;
        FactionManager factions = CobblemonEconomy.factions();
        // Without a faction manager, nothing is enforced and the piece stays worn.
        if (factions == null) return;
        Faction theirs = factions.of(player);
        // Identity comparison on the enum. A null faction from of(player) counts as a mismatch, so
        // players without a faction are stripped too.
        if (theirs == faction) return;
        // Move it from the armour slot into the main inventory (drop if full).
        if (!player.method_31548().method_7394(stack.method_7972())) {
            player.method_7329(stack.method_7972(), false, false);
        }
        // Zeroing the count empties the stack left in the armour slot.
        stack.method_7939(0);
        player.method_7353(class_2561.method_43470("Only " + faction.fullName() + " may wear that.")
                .method_27692(class_124.field_1061), true);
    }

    private boolean isWorn(class_1799 stack, class_3222 player) {
        // Reference comparison, not equality. An identical stack carried elsewhere is not the worn
        // one; only the exact instance in this item's equipment slot counts.
        return player.method_6118(method_7685()) == stack;
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        super.method_7851(stack, context, tooltip, type);
        tooltip.add(class_2561.method_43470(faction.fullName()).method_27692(faction.colour()));
        tooltip.add(class_2561.method_43470("Same protection as diamond").method_27692(class_124.field_1063));
        tooltip.add(class_2561.method_43473());
        tooltip.add(class_2561.method_43470("Cosmetic").method_27695(class_124.field_1075, class_124.field_1067));
        tooltip.add(class_2561.method_43470("  Put this in a Cosmetic slot to be SEEN wearing it")
                .method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43470("  while keeping your own armour on.")
                .method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43470("  Open your inventory and click the Accessories button.")
                .method_27692(class_124.field_1063));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Static model — no animations to register.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * The renderer comes through the hook so this class never needs client-only renderer code
     * itself.
     */
    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        // Delegates to the renderer supplier installed by client code; no-op until one is installed.
        FactionArmourRendererHook.supply(this, consumer);
    }
}
