// Stand-in for Minecraft 1.21.1 (net.minecraft.util.Identifier): a namespaced id "namespace:path".
package net.minecraft;

public final class class_2960 implements Comparable<class_2960> {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** of(namespace, path); throws on characters an id may not hold. */
    public static class_2960 method_60655(String namespace, String path) {
        if (!valid(namespace, "[a-z0-9_.-]*") || !valid(path, "[a-z0-9_./-]*")) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in id: " + namespace + ":" + path);
        }
        return new class_2960(namespace, path);
    }

    /** of("namespace:path"), "minecraft" when no namespace is given. */
    public static class_2960 method_60654(String id) {
        int i = id.indexOf(':');
        return i < 0 ? method_60655("minecraft", id) : method_60655(i == 0 ? "minecraft" : id.substring(0, i), id.substring(i + 1));
    }

    /** tryParse: null instead of throwing. */
    public static class_2960 method_12829(String id) {
        try {
            return id == null ? null : method_60654(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean valid(String s, String regex) {
        return s != null && s.matches(regex);
    }

    /** getPath */
    public String method_12832() { return path; }

    /** getNamespace */
    public String method_12836() { return namespace; }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof class_2960 i && i.namespace.equals(namespace) && i.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    /**
     * Orders by the whole "namespace:path" string, so namespace first; the game's Identifier
     * compares the path first, then the namespace.
     */
    @Override public int compareTo(class_2960 o) { return toString().compareTo(o.toString()); }
}
