package com.dravorix.cobblemoneconomy.tablet;

import com.dravorix.cobblemoneconomy.network.TabletOpenS2CPayload;

import java.nio.file.Path;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_747;

/** Opens the tablet server-side and pushes its content to the player's client. */
public class TabletManager {

    private final Path configFile;
    private TabletConfig config;

    public TabletManager(Path configFile) {
        this.configFile = configFile;
        // Loading may write the default content to configFile when the file is missing, unreadable
        // or has no pages.
        this.config = TabletConfig.load(configFile);
    }

    public TabletConfig config() {
        return config;
    }

    public int pageCount() {
        return config.pages == null ? 0 : config.pages.size();
    }

    /** Reloads the tablet content from disk. */
    public void reload() {
        // Replaces the whole config. A failed read resets the content to the defaults and
        // overwrites the file.
        this.config = TabletConfig.load(configFile);
    }

    public boolean enabled() {
        return config != null && config.enabled;
    }

    /** Opens the tablet for the player, syncing the current content to their client. */
    public void open(class_3222 player) {
        open(player, null);
    }

    /**
     * Opens the tablet for the player on a specific page. The {@code pageId} is sent as the open
     * page; a null {@code pageId} is sent as empty.
     */
    public void open(class_3222 player, String pageId) {
        if (!enabled()) {
            player.method_7353(class_2561.method_43470("The Tablet is currently disabled."), false);
            return;
        }
        // Clients that cannot receive the tablet payload get a message instead of an opened screen
        // with no content.
        if (!ServerPlayNetworking.canSend(player, TabletOpenS2CPayload.ID)) {
            player.method_7353(class_2561.method_43470(
                    "The Tablet needs the latest Conquest pack - update in the CurseForge launcher and rejoin."), false);
            return;
        }
        // A null title falls back to the default name.
        player.method_17355(new class_747(
                (syncId, inventory, ignored) -> new TabletScreenHandler(syncId, inventory),
                class_2561.method_43470(config.title == null ? "Trainer's Tablet" : config.title)));
        // The page override goes only into this payload; the stored config keeps its own openPage.
        ServerPlayNetworking.send(player, new TabletOpenS2CPayload(config.toJson(pageId)));
    }
}
