// Stand-in for Minecraft 1.21.1 (net.minecraft.item.ItemStack): an item, a count and its data components.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_1799 {
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    /** getItem: air when empty. */
    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    /** isEmpty */
    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    /** getCount */
    public int method_7947() { return method_7960() ? 0 : count; }

    /** setCount */
    public void method_7939(int count) {
        if (this != field_8037) this.count = count;
    }

    /** decrement */
    public void method_7934(int amount) { method_7939(count - amount); }

    /** getMaxCount */
    public int method_7914() { return method_7909().method_7882(); }

    /** isOf */
    public boolean method_31574(class_1792 other) { return method_7909() == other; }

    /** copy */
    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 c = new class_1799(item, count);
        c.components.putAll(components);
        return c;
    }

    /** get a component, null when unset. */
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    /** set a component (null removes it); returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        if (this == field_8037) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /** getName: the custom name, a written book's title, else the item's name. */
    public class_2561 method_7964() {
        class_2561 custom = method_57824(class_9334.field_49631);
        if (custom != null) return custom;
        class_9302 book = method_57824(class_9334.field_49606);
        if (book != null) return class_2561.method_43470(book.title().raw());
        return method_7909().method_7848();
    }

    /** addEnchantment */
    public void method_7978(class_6880<class_1887> enchantment, int level) {
        Map<String, Integer> levels = new LinkedHashMap<>();
        Map<String, Integer> old = method_57824(class_9334.ENCHANTMENTS);
        if (old != null) levels.putAll(old);
        // Levels are kept in a map keyed by the enchantment's id text, not in Minecraft's
        // enchantments component object.
        levels.put(enchantment.method_40230().map(k -> k.method_29177().toString()).orElse("unknown"), level);
        method_57379(class_9334.ENCHANTMENTS, levels);
    }

    /** areItemsAndComponentsEqual */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909() && a.components.equals(b.components);
    }

    /** encode: {id, count, components}. */
    public class_2520 method_57358(class_7225.class_7874 registries) {
        // An empty stack is written here as air with count 0, whereas Minecraft throws when asked
        // to encode an empty stack.
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", class_7923.field_41178.method_10221(method_7909()).toString());
        nbt.method_10569("count", method_7947());
        if (!components.isEmpty()) {
            class_2487 comps = new class_2487();
            components.forEach((type, value) -> comps.method_10566(type.id, encode(type, value)));
            nbt.method_10566("components", comps);
        }
        return nbt;
    }

    @SuppressWarnings("unchecked")
    private static <T> class_2520 encode(class_9331<T> type, Object value) {
        return type.encoder.apply((T) value);
    }

    /** fromNbtOrEmpty: an unknown item or a bad tag gives EMPTY. */
    public static class_1799 method_57359(class_7225.class_7874 registries, class_2487 nbt) {
        class_2960 id = class_2960.method_12829(nbt.method_10558("id"));
        class_1792 item = class_7923.field_41178.method_10223(id);
        if (item == class_1802.field_8162) return field_8037;
        class_1799 stack = new class_1799(item, nbt.method_10545("count") ? nbt.method_10550("count") : 1);
        class_2487 comps = nbt.method_10562("components");
        for (String key : comps.method_10541()) {
            class_9331<?> type = class_9334.byId(key);
            // A component id that is not known is skipped here, whereas Minecraft's codec fails to
            // parse it and the whole stack comes back empty.
            if (type != null) stack.components.put(type, type.decoder.apply(comps.method_10580(key)));
        }
        return stack;
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }

}
