// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.NbtCompound): named NBT values; toString gives SNBT.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2487 implements class_2520 {
    /**
     * Insertion order is kept here in keys and SNBT; the game's compound uses a hash map with no
     * set order.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    @Override
    public byte type() {
        return 10;
    }

    /** put */
    public class_2520 method_10566(String key, class_2520 value) {
        return entries.put(key, value);
    }

    /** putString */
    public void method_10582(String key, String value) { entries.put(key, class_2519.method_23256(value)); }

    /** putInt */
    public void method_10569(String key, int value) { entries.put(key, new Num(value)); }

    /** putLong */
    public void method_10544(String key, long value) { entries.put(key, new Num(value)); }

    /** putBoolean */
    public void method_10556(String key, boolean value) { entries.put(key, new Num((byte) (value ? 1 : 0))); }

    /** get */
    public class_2520 method_10580(String key) { return entries.get(key); }

    /** contains */
    public boolean method_10545(String key) { return entries.containsKey(key); }

    /** getKeys */
    public Set<String> method_10541() { return entries.keySet(); }

    private Number num(String key) {
        return entries.get(key) instanceof Num n ? n.value() : 0;
    }

    /** getInt */
    public int method_10550(String key) { return num(key).intValue(); }

    /** getLong */
    public long method_10537(String key) { return num(key).longValue(); }

    /** getBoolean */
    public boolean method_10577(String key) { return num(key).byteValue() != 0; }

    /** getString: "" when absent or not a string. */
    public String method_10558(String key) {
        return entries.get(key) instanceof class_2519 s ? s.value() : "";
    }

    /** getCompound: an empty compound when absent. */
    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    /** getList: the list when its elements have that type (or it is empty), else an empty list. */
    public class_2499 method_10554(String key, int type) {
        if (entries.get(key) instanceof class_2499 l && (l.isEmpty() || l.elementType() == type)) return l;
        return new class_2499();
    }

    /** copy (deep) */
    public class_2487 method_10553() {
        // Deep copy by printing SNBT and parsing it again, where the game copies each tag
        // directly.
        try {
            return class_2522.method_10718(toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            String k = e.getKey();
            sb.append(k.matches("[A-Za-z0-9._+-]+") ? k : class_2519.quote(k)).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
