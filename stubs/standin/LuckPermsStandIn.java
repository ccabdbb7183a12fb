// Stand-in for LuckPerms (the net.luckperms.api.LuckPerms implementation): a Proxy behind the real API, backed by maps.
package standin;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.util.Tristate;

/**
 * Answers getUserManager → getUser(UUID) → getCachedData → getPermissionData().checkPermission(node)
 * and getMetaData().getPrefix(); every other call returns a plain default. Every UUID is a loaded user.
 * A member of a group passes {@code group.<name>}; the prefix is that of the first group added that has one.
 */
public final class LuckPermsStandIn {

    /**
     * Group memberships, group prefixes and granted nodes live in these static maps, which the
     * proxies built by install() read on each call, so any changes made through addGroup,
     * setPrefix or grant take effect immediately.
     */
    private static final Map<UUID, Set<String>> GROUPS = new ConcurrentHashMap<>();
    private static final Map<String, String> PREFIXES = new ConcurrentHashMap<>();
    private static final Map<UUID, Set<String>> NODES = new ConcurrentHashMap<>();

    private LuckPermsStandIn() {}

    /** Registers the stand-in with {@link LuckPermsProvider}, so {@code LuckPermsProvider.get()} answers. */
    public static void install() {
        try {
            Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            register.setAccessible(true);
            register.invoke(null, proxy(LuckPerms.class, null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot register the LuckPerms stand-in", e);
        }
    }

    public static void addGroup(UUID player, String group) {
        groups(player).add(group.toLowerCase(Locale.ROOT));
    }

    /** Sets a group's prefix (raw {@code &} text); null removes it. */
    public static void setPrefix(String group, String prefix) {
        if (prefix == null) PREFIXES.remove(group.toLowerCase(Locale.ROOT));
        else PREFIXES.put(group.toLowerCase(Locale.ROOT), prefix);
    }

    public static void grant(UUID player, String node) {
        NODES.computeIfAbsent(player, k -> new CopyOnWriteArraySet<>()).add(node.toLowerCase(Locale.ROOT));
    }

    private static Set<String> groups(UUID player) {
        return GROUPS.computeIfAbsent(player, k -> new CopyOnWriteArraySet<>());
    }

    private static boolean has(UUID player, String node) {
        String n = node.toLowerCase(Locale.ROOT);
        if (n.startsWith("group.") && groups(player).contains(n.substring(6))) return true;
        return NODES.getOrDefault(player, Set.of()).contains(n);
    }

    private static String prefix(UUID player) {
        for (String g : groups(player)) {
            String p = PREFIXES.get(g);
            if (p != null) return p;
        }
        return null;
    }

    private static Object proxy(Class<?> type, UUID player) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (self, m, args) -> answer(m, args, player));
    }

    private static Object answer(Method m, Object[] args, UUID player) {
        switch (m.getName()) {
            case "getUserManager": return proxy(UserManager.class, null);
            case "getUser": if (args[0] instanceof UUID u) return proxy(User.class, u); break;
            case "getCachedData": return proxy(CachedDataManager.class, player);
            case "getPermissionData": return proxy(CachedPermissionData.class, player);
            case "getMetaData": return proxy(CachedMetaData.class, player);
            case "checkPermission": return has(player, (String) args[0]) ? Tristate.TRUE : Tristate.UNDEFINED;
            case "getPrefix": return prefix(player);
            default: break;
        }
        Class<?> r = m.getReturnType();
        // Every other API method returns zero, false or null here, whereas the real LuckPerms API
        // returns live objects, so a call such as getGroupManager() gives null.
        return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
    }
}
