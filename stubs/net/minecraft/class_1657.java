// Stand-in for Minecraft 1.21.1 (net.minecraft.entity.player.PlayerEntity): inventory, abilities, profile, menus.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    private final class_1656 abilities = new class_1656();
    /** currentScreenHandler: the open menu, null when none. */
    public class_1703 field_7512;
    private int nextSyncId;

    protected class_1657(class_1937 world, GameProfile profile) {
        super(null, world);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    /** getInventory */ public class_1661 method_31548() { return inventory; }
    /** getAbilities */ public class_1656 method_31549() { return abilities; }
    /** getGameProfile */ public GameProfile method_7334() { return profile; }
    /** isCreative */ public boolean method_7337() { return abilities.field_7477; }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.getName());
    }

    /** sendMessage: overlay true shows it on the action bar. */
    public abstract void method_7353(class_2561 message, boolean overlay);

    /** openHandledScreen: builds the factory's menu and makes it the open one. */
    public OptionalInt method_17355(class_3908 factory) {
        if (factory == null) return OptionalInt.empty();
        nextSyncId = nextSyncId % 100 + 1;
        class_1703 handler = factory.createMenu(nextSyncId, inventory, this);
        if (handler == null) return OptionalInt.empty();
        // The previous menu is replaced without being closed; Minecraft's server player closes it
        // first, and when no menu is open its current one is the player's own inventory menu, not
        // null.
        field_7512 = handler;
        handler.title = factory.method_5476();
        return OptionalInt.of(nextSyncId);
    }

    /** playSoundToPlayer */
    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    /** dropItem */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        return method_7329(stack, false, retainOwnership);
    }

    /** dropItem: spawns the stack as an item entity at the player's feet. */
    public class_1542 method_7329(class_1799 stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack.method_7960()) return null;
        // The item drops at the feet with no motion, and throwRandomly and retainOwnership are
        // ignored; Minecraft drops it from just below the eyes with a throw velocity.
        class_1542 item = new class_1542(world, method_23317(), method_23318(), method_23321(), stack);
        world.method_8649(item);
        return item;
    }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        int i = slotIndex(slot);
        return i < 0 ? class_1799.field_8037 : inventory.method_5438(i);
    }

    /** equipStack: armour and off hand live in the inventory's slots 36..40. */
    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        int i = slotIndex(slot);
        if (i >= 0) inventory.method_5447(i, stack);
    }

    /** The inventory slot an equipment slot is: the selected one, 36..39 feet..head, 40 the off hand; -1 for none. */
    private int slotIndex(class_1304 slot) {
        return switch (slot) {
            case field_6173 -> inventory.field_7545;
            case field_6171 -> 40;
            case field_6166 -> 36;
            case field_6172 -> 37;
            case field_6174 -> 38;
            case field_6169 -> 39;
            default -> -1;
        };
    }
}
