// Stand-in for Fabric API (net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents).
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

public final class PlayerBlockBreakEvents {
    public static final Event<Before> BEFORE = new Event<>(ls -> (w, p, pos, s, be) -> ls.stream().allMatch(l -> l.beforeBlockBreak(w, p, pos, s, be)));

    private PlayerBlockBreakEvents() {
    }

    /** Block entities are not simulated (null). */
    public interface Before {
        boolean beforeBlockBreak(class_1937 world, class_1657 player, class_2338 pos, class_2680 state, Object blockEntity);
    }
}
