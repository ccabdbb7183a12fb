// Stand-in for Minecraft 1.21.1 (net.minecraft.network.codec.PacketCodecs): the basic codecs.
package net.minecraft;

/**
 * Holds only five of the real PacketCodecs fields; others, such as BYTE and DOUBLE, are absent.
 */
public final class class_9135 {
    /** BOOL */ public static final class_9139<class_2540, Boolean> field_48547 = class_9139.method_56438((v, b) -> b.method_52964(v), class_2540::readBoolean);
    /** VAR_INT */ public static final class_9139<class_2540, Integer> field_48550 = class_9139.method_56438((v, b) -> b.method_10804(v), class_2540::method_10816);
    /** VAR_LONG */ public static final class_9139<class_2540, Long> field_48551 = class_9139.method_56438((v, b) -> b.method_10791(v), class_2540::method_10792);
    /** FLOAT */ public static final class_9139<class_2540, Float> field_48552 = class_9139.method_56438((v, b) -> b.writeFloat(v), class_2540::readFloat);
    /** STRING */ public static final class_9139<class_2540, String> field_48554 = class_9139.method_56438((v, b) -> b.method_10814(v), class_2540::method_19772);

    private class_9135() {
    }
}
