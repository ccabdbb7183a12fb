// Stand-in for Cobblemon (com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection): the battle
// screen's move picker, one tile per move.
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.Targetable;

import java.util.List;

import net.minecraft.class_332;

public class BattleMoveSelection {

    /** One move's tile: the move, its type, whom it hits and where the tile sits. */
    public static class MoveTile {
        private final MoveTemplate moveTemplate;
        private final ElementalType elementalType;
        private final List<Targetable> targetList;
        private final float x;
        private final float y;

        public MoveTile(MoveTemplate moveTemplate, ElementalType elementalType, List<Targetable> targetList, float x, float y) {
            this.moveTemplate = moveTemplate;
            this.elementalType = elementalType;
            this.targetList = targetList;
            this.x = x;
            this.y = y;
        }

        public MoveTemplate getMoveTemplate() { return moveTemplate; }

        public ElementalType getElementalType() { return elementalType; }

        public List<Targetable> getTargetList() { return targetList; }

        public float getX() { return x; }

        public float getY() { return y; }

        /** Draws the tile: MoveEffectivenessMixin's target; the host draws no battle screen. */
        public void render(class_332 context, int mouseX, int mouseY, float delta) { }
    }
}
