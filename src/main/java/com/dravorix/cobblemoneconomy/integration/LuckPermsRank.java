/*
 * Answers group, permission and prefix questions about a player by fetching their loaded LuckPerms
 * user through user(). user() swallows the errors raised when the API is not available. Group
 * checks reduce to hasPermission on group.<name> nodes. Every public method falls back to false,
 * null or an empty string when no user is found.
 */
package com.dravorix.cobblemoneconomy.integration;

import java.util.List;

import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.minecraft.class_3222;

/**
 * Rank and permission lookups through the LuckPerms API.
 *
 * <p>Group membership is the {@code group.<name>} permission, which LuckPerms grants for every
 * group a player inherits. When LuckPerms is absent, or the player isn't loaded in it, every
 * lookup answers false / null / "" and never throws.</p>
 */
public final class LuckPermsRank {

    private LuckPermsRank() { }

    /** True when the player holds any of the listed groups. */
    public static boolean inAnyGroup(class_3222 player, List<String> groups) {
        // A null list counts as no groups, and an empty list also ends in false after the loop.
        if (groups == null) return false;
        for (String group : groups) {
            if (hasPermission(player, "group." + group)) return true;
        }
        return false;
    }

    /** The first group of {@code highToLow} the player holds, or null. */
    public static String highestRankGroup(class_3222 player, List<String> highToLow) {
        // The list is walked in the caller's order, so with ["admin", "mod"] a player in both
        // groups gets "admin".
        for (String group : highToLow) {
            if (hasPermission(player, "group." + group)) return group;
        }
        return null;
    }

    public static boolean hasPermission(class_3222 player, String node) {
        // Null or blank nodes answer false before LuckPerms is touched.
        if (node == null || node.isBlank()) return false;
        User user = user(player);
        return user != null && user.getCachedData().getPermissionData().checkPermission(node).asBoolean();
    }

    /** The player's prefix as raw {@code &} text, "" when none. */
    public static String prefix(class_3222 player) {
        User user = user(player);
        String prefix = user == null ? null : user.getCachedData().getMetaData().getPrefix();
        return prefix == null ? "" : prefix;
    }

    /** The loaded LuckPerms user, or null when LuckPerms is absent or the player isn't loaded. */
    private static User user(class_3222 player) {
        try {
            return LuckPermsProvider.get().getUserManager().getUser(player.method_5667());
        } catch (IllegalStateException | LinkageError absent) {
            return null;
        }
    }
}
