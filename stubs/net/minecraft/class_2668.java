// Stand-in for Minecraft 1.21.1 (net.minecraft.network.packet.s2c.play.GameStateChangeS2CPacket).
package net.minecraft;

public record class_2668(class_2668.Reason reason, float value) implements class_2596 {
    /** RAIN_STARTED */ public static final Reason field_25646 = new Reason(1);
    /** RAIN_STOPPED */ public static final Reason field_25647 = new Reason(2);
    /** RAIN_GRADIENT_CHANGED */ public static final Reason field_25652 = new Reason(7);
    /** THUNDER_GRADIENT_CHANGED */ public static final Reason field_25653 = new Reason(8);

    /** GameStateChangeS2CPacket.Reason */
    public record Reason(int id) {
    }
}
