/*
 * Works out which registered skins each player owns by comparing the species:aspect keys held in
 * their party, PC and daycare with the keys the economy stores. scanAndAnnounce is the only
 * writer: it records new keys, removes lost ones and announces first-time collections. open and
 * sendSummary both run it first, so the menu and the summary reflect current holdings. collected
 * narrows stored keys to the registry, so skins dropped from skins.json neither show nor count.
 */
package com.dravorix.cobblemoneconomy.skindex;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.dravorix.cobblemoneconomy.CobblemonEconomy;
import com.dravorix.cobblemoneconomy.economy.EconomyManager;
import com.dravorix.cobblemoneconomy.network.SkinInspectS2CPayload;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * The Skindex: which registered skins each player has collected. Ownership follows what the
 * player holds in their party, PC and daycare.
 */
public class SkindexManager {

    /** Six rows of nine; skins past this are not shown. */
    private static final int SIZE = 54;

    public SkindexManager() {}

    /** Records registered skins the player now holds, forgets those they lost, and announces new ones. */
    public void scanAndAnnounce(class_3222 player) {
        EconomyManager economy = CobblemonEconomy.economy();
        // Without an economy nothing can be recorded or compared, so the whole scan is skipped.
        if (economy == null) return;
        Set<String> held;
        try {
            held = heldKeys(player);
        } catch (Throwable t) {
            // An unreadable party or PC must not read as "lost everything".
            CobblemonEconomy.LOGGER.warn("[Skindex] Could not scan {}", player.method_5477().getString(), t);
            return;
        }
        UUID uuid = player.method_5667();
        // had is read once before the loop; announcements depend only on recordSkin returning
        // true, so a key already stored is recorded again without a message.
        Set<String> had = economy.getCollectedSkins(uuid);
        long now = System.currentTimeMillis();
        for (SkinRegistry.Skin skin : SkinRegistry.all()) {
            String key = skin.key();
            // Only registry keys are compared. Held keys for unregistered aspects are ignored, and
            // stored keys no longer in the registry are left alone here.
            if (held.contains(key)) {
                if (economy.recordSkin(uuid, key, now)) {
                    player.method_7353(class_2561.method_43470("Skindex: new skin collected — " + skin.displayName + "!")
                            .method_27692(class_124.field_1065), false);
                }
            } else if (had.contains(key)) {
                // A registered skin the player had but no longer holds is removed silently.
                economy.removeSkin(uuid, key);
            }
        }
    }

    /** "species:aspect" for every aspect of every Pokemon in the party, PC and daycare. */
    private Set<String> heldKeys(class_3222 player) {
        Set<String> keys = new HashSet<>();
        for (Pokemon p : Cobblemon.INSTANCE.getStorage().getParty(player)) addKeys(keys, p);
        for (Pokemon p : Cobblemon.INSTANCE.getStorage().getPC(player)) addKeys(keys, p);
        for (String[] deposited : CobblemonEconomy.daycare().depositedSpeciesAndAspects(player.method_5667())) {
            // Each daycare entry is species then a comma-joined aspect string, so ["eevee",
            // "shiny,female"] adds eevee:shiny and eevee:female, and an empty aspect string adds
            // "eevee:".
            for (String aspect : deposited[1].split(",")) keys.add(deposited[0] + ":" + aspect);
        }
        return keys;
    }

    private static void addKeys(Set<String> keys, Pokemon p) {
        if (p == null) return;
        // Keys are built from the species' showdown id and matched against Skin.key, which
        // lowercases the registry species.
        String species = p.getSpecies().showdownId();
        for (String aspect : p.getAspects()) keys.add(species + ":" + aspect);
    }

    /** Opens the Skindex menu; clicking a skin sends its inspect view to the client. */
    public void open(class_3222 player) {
        scanAndAnnounce(player);
        // owned is captured here and reused by the click handler, so an inspect view reports
        // ownership as it was when the menu opened.
        Set<String> owned = collected(player.method_5667());
        List<SkinRegistry.Skin> shown = new ArrayList<>();
        class_1277 inventory = new class_1277(SIZE);
        for (SkinRegistry.Skin skin : SkinRegistry.all()) {
            // Only the first 54 registry entries get slots, and shown records them in slot order,
            // so slot n maps to shown.get(n).
            if (shown.size() >= SIZE) break;
            boolean has = owned.contains(skin.key());
            class_1799 icon = new class_1799(has ? class_1802.field_8581 : class_1802.field_8871);
            icon.method_57379(class_9334.field_49631, class_2561.method_43470(skin.displayName)
                    .method_27692(has ? class_124.field_1060 : class_124.field_1080)
                    .method_27694(s -> s.method_10978(false)));
            icon.method_57379(class_9334.field_49632, new class_9290(List.of(
                    class_2561.method_43470(has ? "Collected" : "Not collected yet")
                            .method_27692(has ? class_124.field_1060 : class_124.field_1063)
                            .method_27694(s -> s.method_10978(false)),
                    class_2561.method_43470("Click to inspect").method_27692(class_124.field_1080)
                            .method_27694(s -> s.method_10978(false)))));
            // Slots fill from 0 without gaps, using the number of icons placed so far as the
            // index.
            inventory.method_5447(shown.size(), icon);
            shown.add(skin);
        }
        // Counts only registered skins the player owns, so with 3 of 5 held the title reads
        // "Skindex — 3/5 collected", whether or not every skin fits in the grid.
        String title = "Skindex — " + owned.size() + "/" + SkinRegistry.size() + " collected";
        player.method_17355(new class_747((syncId, inv, p) ->
                new class_1707(class_3917.field_17327, syncId, inv, inventory, SIZE / 9) {
                    @Override
                    public void method_7593(int slot, int button, class_1713 action, class_1657 clicker) {
                        // The skin slots never move; a click on a skin inspects it.
                        if (slot >= 0 && slot < SIZE) {
                            if (slot < shown.size() && clicker instanceof class_3222 sp) {
                                SkinRegistry.Skin skin = shown.get(slot);
                                ServerPlayNetworking.send(sp, new SkinInspectS2CPayload(skin.species, skin.aspect,
                                        skin.displayName, owned.contains(skin.key())));
                            }
                            // Every click inside the grid stops here, including clicks on empty
                            // slots past shown.size(), so no icon is ever picked up or moved.
                            return;
                        }
                        // In the player's own inventory below the grid, these two action types are
                        // dropped and the rest pass to the normal handling.
                        if (action == class_1713.field_7794 || action == class_1713.field_7793) return;
                        super.method_7593(slot, button, action, clicker);
                    }

                    @Override
                    public class_1799 method_7601(class_1657 clicker, int slot) {
                        return class_1799.field_8037;
                    }

                    @Override
                    public boolean method_7597(class_1657 clicker) {
                        return true;
                    }
                }, class_2561.method_43470(title)));
    }

    /** Chat summary: how many registered skins the player has, and the top collectors. */
    public void sendSummary(class_3222 player) {
        scanAndAnnounce(player);
        int have = collected(player.method_5667()).size();
        player.method_7353(class_2561.method_43470("Skindex: " + have + "/" + SkinRegistry.size() + " skins collected.")
                .method_27692(class_124.field_1065), false);
        // Entry keys are UUID strings that nameOf turns into names; an empty list ends the summary
        // after the player's own line.
        List<Map.Entry<String, Integer>> top = CobblemonEconomy.economy().topSkinCollectors(5);
        if (top.isEmpty()) return;
        player.method_7353(class_2561.method_43470("Top collectors:").method_27692(class_124.field_1054), false);
        int rank = 1;
        for (Map.Entry<String, Integer> e : top) {
            // rank++ numbers the lines from 1 in the order the economy returned them.
            player.method_7353(class_2561.method_43470(" " + rank++ + ". " + nameOf(player.method_5682(), e.getKey())
                    + " — " + e.getValue()).method_27692(class_124.field_1080), false);
        }
    }

    /** The player's collected keys that are still in the registry. */
    private Set<String> collected(UUID uuid) {
        Set<String> keys = new HashSet<>();
        for (SkinRegistry.Skin skin : SkinRegistry.all()) keys.add(skin.key());
        keys.retainAll(CobblemonEconomy.economy().getCollectedSkins(uuid));
        return keys;
    }

    /** An online name first, then the profile cache, else the raw UUID. */
    private static String nameOf(MinecraftServer server, String uuidText) {
        UUID uuid = UUID.fromString(uuidText);
        class_1657 online = server.method_3760().method_14602(uuid);
        if (online != null) return online.method_5477().getString();
        // When the server has no profile cache, the raw UUID text is shown.
        if (server.method_3793() == null) return uuidText;
        return server.method_3793().method_14512(uuid).map(GameProfile::getName).orElse(uuidText);
    }
}
