// Stand-in for Cobblemon (com.cobblemon.mod.common.api.Priority): event handler order, HIGHEST first.
package com.cobblemon.mod.common.api;

public enum Priority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
