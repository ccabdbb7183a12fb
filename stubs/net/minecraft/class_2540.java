// Stand-in for Minecraft 1.21.1 (net.minecraft.network.PacketByteBuf): a growable byte buffer with the game's
// wire forms (VarInt/VarLong, length-prefixed UTF-8 strings).
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class class_2540 {
    private byte[] data = new byte[64];
    private int writeIndex;
    private int readIndex;

    private void put(int b) {
        if (writeIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writeIndex++] = (byte) b;
    }

    private int take() {
        if (readIndex >= writeIndex) throw new IndexOutOfBoundsException("read past the end of the buffer");
        return data[readIndex++] & 0xFF;
    }

    /** The bytes written so far and not yet read. */
    public byte[] bytes() {
        return Arrays.copyOfRange(data, readIndex, writeIndex);
    }

    /** The unread byte count (ByteBuf.readableBytes). */
    public int readableBytes() {
        return writeIndex - readIndex;
    }

    /** writeVarLong */
    public class_2540 method_10791(long v) {
        while ((v & ~0x7FL) != 0) {
            put((int) ((v & 0x7F) | 0x80));
            v >>>= 7;
        }
        put((int) v);
        return this;
    }

    /** readVarLong */
    public long method_10792() {
        long v = 0;
        for (int shift = 0; shift < 70; shift += 7) {
            int b = take();
            v |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
        throw new IllegalStateException("VarLong too big");
    }

    /** writeVarInt */
    public class_2540 method_10804(int v) {
        return method_10791(v & 0xFFFFFFFFL);
    }

    /** readVarInt */
    public int method_10816() {
        // Up to ten bytes are accepted and the low 32 bits kept, while the game's readVarInt
        // throws after five bytes.
        return (int) method_10792();
    }

    /** writeString */
    public class_2540 method_10814(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        method_10804(b.length);
        for (byte x : b) put(x);
        return this;
    }

    /** readString */
    public String method_19772() {
        // No length limit here; the game's readString and writeString reject strings over 32767
        // characters.
        int n = method_10816();
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) take();
        return new String(b, StandardCharsets.UTF_8);
    }

    /** writeBoolean */
    public class_2540 method_52964(boolean v) {
        put(v ? 1 : 0);
        return this;
    }

    public boolean readBoolean() {
        return take() != 0;
    }

    public class_2540 writeFloat(float v) {
        int bits = Float.floatToIntBits(v);
        for (int i = 24; i >= 0; i -= 8) put(bits >>> i);
        return this;
    }

    public float readFloat() {
        int bits = 0;
        for (int i = 0; i < 4; i++) bits = bits << 8 | take();
        return Float.intBitsToFloat(bits);
    }
}
