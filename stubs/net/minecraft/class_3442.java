// Stand-in for Minecraft 1.21.1 (net.minecraft.stat.ServerStatHandler): a player's stat counters.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3442 {
    private final Map<class_2960, Integer> values = new HashMap<>();

    /** getStat */
    public int method_15025(class_2960 stat) {
        return values.getOrDefault(stat, 0);
    }

    /** increaseStat */
    public void increase(class_2960 stat, int by) {
        values.merge(stat, by, Integer::sum);
    }
}
