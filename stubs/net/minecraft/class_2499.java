// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.NbtList).
package net.minecraft;

import java.util.ArrayList;

/**
 * Any tags can be mixed here, and elementType looks only at the first; the game's list refuses an
 * element of another type.
 */
public class class_2499 extends ArrayList<class_2520> implements class_2520 {

    @Override
    public byte type() {
        return 9;
    }

    /** The type of the elements, 0 when empty. */
    public byte elementType() {
        return isEmpty() ? 0 : get(0).type();
    }

    /** getCompound: an empty compound when that element is not one. */
    public class_2487 method_10602(int i) {
        return i >= 0 && i < size() && get(i) instanceof class_2487 c ? c : new class_2487();
    }

    /** getString: "" when that element is not a string. */
    public String method_10608(int i) {
        return i >= 0 && i < size() && get(i) instanceof class_2519 s ? s.value() : "";
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < size(); i++) sb.append(i > 0 ? "," : "").append(get(i));
        return sb.append(']').toString();
    }
}
