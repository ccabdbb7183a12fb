// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.screen.ingame.HandledScreen): a screen over a menu, its
// window centred; closing it also closes the menu on the server.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 {
    /** handler */
    protected final T field_2797;
    /** backgroundWidth, backgroundHeight */
    protected int field_2792 = 176, field_2779 = 166;
    /** titleX, titleY */
    protected int field_25267 = 8, field_25268 = 6;
    /** playerInventoryTitleX, playerInventoryTitleY */
    protected int field_25269 = 8, field_25270 = 166 - 94;
    /** x, y: the window's top left corner */
    protected int field_2776, field_2800;
    /**
     * A fixed literal here; the game takes the player inventory's translated display name.
     */
    private final class_2561 playerInventoryTitle = class_2561.method_43470("Inventory");

    protected class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
    }

    @Override
    protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    /** render: the screen, then the foreground relative to the window's corner. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // No slots, items, hover highlight or tooltips are drawn here, unlike the game.
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51448().method_22903();
        context.method_51448().method_46416(field_2776, field_2800, 0.0F);
        method_2388(context, mouseX, mouseY);
        context.method_51448().method_22909();
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        method_2389(context, delta, mouseX, mouseY);
    }

    /** drawBackground */
    protected abstract void method_2389(class_332 context, float delta, int mouseX, int mouseY);

    /** drawForeground: the title and the inventory label. */
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        context.method_51439(field_22793, field_22785, field_25267, field_25268, 0x404040, false);
        context.method_51439(field_22793, playerInventoryTitle, field_25269, field_25270, 0x404040, false);
    }

    /** close: the player (here the server's own player object) closes this menu on the server too. */
    @Override
    public void method_25419() {
        class_1657 player = field_22787.field_1724;
        if (player != null && player.field_7512 != null && player.field_7512.field_7763 == field_2797.field_7763) {
            player.field_7512.method_7595(player);
            // The game sets this back to the player's own inventory menu, not null.
            player.field_7512 = null;
        }
        super.method_25419();
    }
}
