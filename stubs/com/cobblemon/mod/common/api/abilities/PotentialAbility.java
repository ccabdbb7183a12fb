// Stand-in for Cobblemon (com.cobblemon.mod.common.api.abilities.PotentialAbility): an ability a form may have.
package com.cobblemon.mod.common.api.abilities;

public interface PotentialAbility {
    AbilityTemplate getTemplate();
}
