// Stand-in for Minecraft 1.21.1 (net.minecraft.network.packet.s2c.play.GameStateChangeS2CPacket).
package net.minecraft;

/**
 * The name exists only in this stub; the game's Reason carries just the numeric id.
 */
public record class_2668(class_2668.Reason reason, float value) implements class_2596 {
    /** RAIN_STARTED */ public static final Reason field_25646 = new Reason(1, "rain started");
    /** RAIN_STOPPED */ public static final Reason field_25647 = new Reason(2, "rain stopped");
    /** RAIN_GRADIENT_CHANGED */ public static final Reason field_25652 = new Reason(7, "rain level");
    /** THUNDER_GRADIENT_CHANGED */ public static final Reason field_25653 = new Reason(8, "thunder level");

    /** GameStateChangeS2CPacket.Reason */
    public record Reason(int id, String name) {
    }
}
