// Stand-in for Minecraft 1.21.1 (net.minecraft.entity.boss.ServerBossBar): a boss bar and the players who see it.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.WeakHashMap;

public class class_3213 extends class_1259 {
    /** Every bar in use, for the host. */
    public static final Set<class_3213> ALL = Collections.newSetFromMap(new WeakHashMap<>());
    private final Set<class_3222> players = new LinkedHashSet<>();
    /**
     * Here visibility only gates shows(); the game's bar also sends add or remove packets to its
     * players when it changes.
     */
    private boolean visible = true;

    public class_3213(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 style) {
        super(name, color, style);
        ALL.add(this);
    }

    /** addPlayer */ public void method_14088(class_3222 player) { players.add(player); }
    /** removePlayer */ public void method_14089(class_3222 player) { players.remove(player); }
    /** setVisible */ public void method_14091(boolean visible) { this.visible = visible; }
    /** clearPlayers */ public void method_14094() { players.clear(); }

    /** What a player who sees it reads: "name [NN%]". */
    public String describe() {
        return name.getString() + " [" + Math.round(percent * 100) + "%]";
    }

    /** Whether that player sees it. */
    public boolean shows(class_3222 player) {
        return visible && players.contains(player);
    }
}
