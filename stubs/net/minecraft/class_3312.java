// Stand-in for Minecraft 1.21.1 (net.minecraft.util.UserCache): profiles of players who have joined.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class class_3312 {
    private final Map<UUID, GameProfile> byId = new ConcurrentHashMap<>();

    /** add */
    public void method_14508(GameProfile profile) {
        byId.put(profile.getId(), profile);
    }

    /** getByUuid */
    public Optional<GameProfile> method_14512(UUID id) {
        return Optional.ofNullable(byId.get(id));
    }

    /** findByName (case-insensitive) */
    public Optional<GameProfile> method_14515(String name) {
        // Unlike the game's cache, a name not cached gives empty here, with no remote lookup and
        // no entry expiry.
        return byId.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst();
    }
}
