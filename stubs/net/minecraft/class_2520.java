// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.NbtElement): an NBT value; toString gives its SNBT.
package net.minecraft;

public interface class_2520 {

    /** Type id as the game numbers them (1 byte .. 6 double, 8 string, 9 list, 10 compound). */
    byte type();

    /** A number tag (byte, short, int, long, float, double by the boxed type). */
    record Num(Number value) implements class_2520 {
        @Override
        public byte type() {
            return value instanceof Byte ? 1 : value instanceof Short ? 2 : value instanceof Integer ? 3
                    : value instanceof Long ? 4 : value instanceof Float ? 5 : (byte) 6;
        }

        @Override
        public String toString() {
            String suffix = switch (type()) { case 1 -> "b"; case 2 -> "s"; case 4 -> "L"; case 5 -> "f"; case 6 -> "d"; default -> ""; };
            return value + suffix;
        }
    }
}
