// Stand-in for Cobblemon (com.cobblemon.mod.common.entity.PoseType): the pose a model is drawn in.
package com.cobblemon.mod.common.entity;

public enum PoseType {
    PROFILE
}
