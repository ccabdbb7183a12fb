// Part of the stand-in host: the view of vanilla chest menus the server opens. "menu" prints the slots (item,
// count, name, tooltip and lore) and "slot <n> [button|shift]" clicks one through the server-side handler.
package standin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

final class Menus {

    private Menus() {
    }

    static void run(class_3222 player, String[] w) {
        class_1703 open = player.field_7512;
        if (open == null) throw new IllegalArgumentException("no menu is open");
        switch (w[0]) {
            case "menu" -> print(open);
            case "slot" -> {
                boolean shift = w.length > 2 && w[2].equals("shift");
                int button = w.length > 2 && !shift ? Integer.parseInt(w[2]) : 0;
                open.method_7593(Integer.parseInt(w[1]), button, shift ? class_1713.field_7794 : class_1713.field_7790, player);
            }
            default -> {
                open.method_7595(player);
                player.field_7512 = null;
            }
        }
    }

    private static void print(class_1703 open) {
        if (!(open instanceof class_1707 chest)) {
            MinecraftServer.print("[menu] " + title(open) + " (no slots)");
            return;
        }
        MinecraftServer.print("[menu] " + title(open) + " (" + chest.method_17388() + " rows)");
        for (int i = 0; i < chest.method_7629().method_5439(); i++) {
            class_1799 s = chest.method_7629().method_5438(i);
            if (!s.method_7960()) MinecraftServer.print("[menu] " + i + ": " + describe(s));
        }
    }

    private static String title(class_1703 open) {
        return open.title == null ? "" : open.title.getString();
    }

    /** "id xN \"name\" | tooltip | lore": the item's own tooltip lines, then the lore, as the client shows them. */
    static String describe(class_1799 s) {
        StringBuilder sb = new StringBuilder(class_7923.field_41178.method_10221(s.method_7909()) + " x" + s.method_7947()
                + " \"" + s.method_7964().getString() + "\"");
        List<class_2561> lines = new ArrayList<>();
        s.method_7909().method_7851(s, null, lines, null);
        class_9290 lore = s.method_57824(class_9334.field_49632);
        if (lore != null) lines.addAll(lore.lines());
        for (class_2561 l : lines) sb.append(" | ").append(l.getString());
        return sb.toString();
    }
}
