// Stand-in for Cobblemon (com.cobblemon.mod.common.pokeball.PokeBall): a kind of Poké Ball, named by its item's id.
package com.cobblemon.mod.common.pokeball;

import com.cobblemon.mod.common.item.PokeBallItem;

import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class PokeBall {
    private final class_2960 name;

    public PokeBall(class_2960 name) { this.name = name; }

    /** The ball's id, e.g. cobblemon:safari_ball. */
    public class_2960 getName() { return name; }

    /** The registered item of that id, null unless it is a PokeBallItem. */
    public PokeBallItem item() {
        return class_7923.field_41178.method_10223(name) instanceof PokeBallItem item ? item : null;
    }
}
