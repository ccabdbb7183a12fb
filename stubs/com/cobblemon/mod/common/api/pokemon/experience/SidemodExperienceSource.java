// Stand-in for Cobblemon (com.cobblemon.mod.common.api.pokemon.experience.SidemodExperienceSource): experience granted by another mod.
package com.cobblemon.mod.common.api.pokemon.experience;

public class SidemodExperienceSource {
    private final String sidemodId;

    public SidemodExperienceSource(String sidemodId) { this.sidemodId = sidemodId; }
}
