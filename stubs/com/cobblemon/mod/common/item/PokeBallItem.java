// Stand-in for Cobblemon (com.cobblemon.mod.common.item.PokeBallItem): the item of a Poké Ball.
package com.cobblemon.mod.common.item;

import net.minecraft.class_1792;

public class PokeBallItem extends class_1792 {
    public PokeBallItem(class_1793 settings) { super(settings); }
}
