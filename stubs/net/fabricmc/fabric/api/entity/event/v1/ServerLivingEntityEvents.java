// Stand-in for Fabric API (net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents).
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1309;

public final class ServerLivingEntityEvents {
    public static final Event<AllowDamage> ALLOW_DAMAGE = new Event<>(ls -> (e, s, a) -> ls.stream().allMatch(l -> l.allowDamage(e, s, a)));
    public static final Event<AfterDeath> AFTER_DEATH = new Event<>(ls -> (e, s) -> ls.forEach(l -> l.afterDeath(e, s)));

    private ServerLivingEntityEvents() {
    }

    /** The damage source is not simulated. */
    public interface AllowDamage {
        boolean allowDamage(class_1309 entity, Object source, float amount);
    }

    public interface AfterDeath {
        void afterDeath(class_1309 entity, Object damageSource);
    }
}
