// Stand-in for Cobblemon (com.cobblemon.mod.common.client.gui.ProfileTransformType): which model transform a GUI uses.
package com.cobblemon.mod.common.client.gui;

public enum ProfileTransformType {
    PROFILE
}
