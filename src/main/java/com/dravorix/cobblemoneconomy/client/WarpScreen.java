/*
 * Shows a map texture stretched to a window whose size comes from WarpConfig, with rectangular
 * destination regions in window-local coordinates. Config arrives through receiveWarpOpen, which
 * applies it to an open WarpScreen or holds it in a static field that the next init consumes
 * before the parent init runs. Hovering a destination outlines it and shows a tooltip. Clicking a
 * destination sends a WarpActionC2SPayload with its id and closes the screen unless the
 * destination is marked coming soon.
 */
package com.dravorix.cobblemoneconomy.client;

import com.dravorix.cobblemoneconomy.network.WarpActionC2SPayload;
import com.dravorix.cobblemoneconomy.warp.WarpConfig;
import com.dravorix.cobblemoneconomy.warp.WarpDestination;
import com.dravorix.cobblemoneconomy.warp.WarpScreenHandler;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;

public class WarpScreen extends class_465<WarpScreenHandler> {

    private static final class_2960 TEXTURE = class_2960.method_60655("conquestadditions", "textures/gui/warp_map.png");

    private static final int COLOR_HOVER = 0xFFFFD54A;
    private static final int COLOR_COMING_SOON = 0xFF9AA5B8;

    /**
     * Config waiting for the next init, which takes it and clears it.
     */
    private static WarpConfig pendingData;
    /**
     * A default config, so the constructor can read a window size before any data arrives.
     */
    private WarpConfig warpConfig = new WarpConfig();

    public WarpScreen(WarpScreenHandler handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        this.field_2792 = warpConfig.windowWidth;
        this.field_2779 = warpConfig.windowHeight;
        // Two of the label offsets are set to -1000, far outside the window.
        this.field_25267 = 0;
        this.field_25268 = -1000;
        this.field_25269 = 0;
        this.field_25270 = -1000;
    }

    public static void receiveWarpOpen(class_310 client, WarpConfig config) {
        // If a WarpScreen is current, it is updated in place; otherwise the config waits for the
        // next init and overwrites any earlier pending config.
        if (client.field_1755 instanceof WarpScreen screen) {
            screen.update(config);
        } else {
            pendingData = config;
        }
    }

    private void update(WarpConfig config) {
        // A null config becomes the defaults, and the window size is reread from the new config
        // before method_25423 is called with the current size; that call is skipped while
        // field_22787 is null.
        this.warpConfig = config != null ? config : new WarpConfig();
        this.field_2792 = warpConfig.windowWidth;
        this.field_2779 = warpConfig.windowHeight;
        if (field_22787 != null) {
            method_25423(field_22787, field_22789, field_22790);
        }
    }

    @Override
    protected void method_25426() {
        // The pending config is applied before the parent init, so the parent sees the new width
        // and height.
        if (pendingData != null) {
            this.warpConfig = pendingData;
            this.field_2792 = warpConfig.windowWidth;
            this.field_2779 = warpConfig.windowHeight;
            pendingData = null;
        }
        super.method_25426();
    }

    private List<WarpDestination> destinations() {
        // A null list becomes a fresh empty list, so no destination is hit.
        return warpConfig.destinations != null ? warpConfig.destinations : new ArrayList<>();
    }

    private WarpDestination destinationAt(double mouseX, double mouseY) {
        // The mouse position is made window-local to match the destination rectangles; when
        // regions overlap, the first one in list order wins.
        double localX = mouseX - this.field_2776;
        double localY = mouseY - this.field_2800;
        for (WarpDestination dest : destinations()) {
            if (dest.contains(localX, localY)) {
                return dest;
            }
        }
        return null;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        WarpDestination dest = destinationAt(mouseX, mouseY);
        if (dest != null) {
            // A coming-soon destination still sends the action, but the screen stays open.
            ClientPlayNetworking.send(new WarpActionC2SPayload(dest.id));
            if (!dest.comingSoon) {
                method_25419();
            }
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        int w = warpConfig.windowWidth;
        int h = warpConfig.windowHeight;
        // The texture size falls back to the window size when the config gives zero or a negative
        // value.
        int tw = warpConfig.textureWidth > 0 ? warpConfig.textureWidth : w;
        int th = warpConfig.textureHeight > 0 ? warpConfig.textureHeight : h;

        // Stretch the map texture to fill the window.
        context.method_51448().method_22903();
        context.method_51448().method_46416(field_2776, field_2800, 0.0f);
        // Scaling by window size over texture size makes the texture fill the window; for example,
        // a 512x256 texture in a 1024x512 window is drawn at 2x.
        context.method_51448().method_22905((float) w / tw, (float) h / th, 1.0f);
        context.method_25290(TEXTURE, 0, 0, 0.0f, 0.0f, tw, th, tw, th);
        context.method_51448().method_22909();

        WarpDestination hovered = destinationAt(mouseX, mouseY);
        if (hovered != null) {
            int color = hovered.comingSoon ? COLOR_COMING_SOON : COLOR_HOVER;
            // The rectangle is moved back to screen space by adding the window origin, and its
            // size is x2 - x1 by y2 - y1.
            context.method_49601(field_2776 + hovered.x1, field_2800 + hovered.y1, hovered.x2 - hovered.x1, hovered.y2 - hovered.y1, color);
        }
    }

    @Override
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The tooltip is drawn after the parent render so it sits above the map, and the name
        // falls back to the id when displayName is null.
        super.method_25394(context, mouseX, mouseY, delta);
        WarpDestination hovered = destinationAt(mouseX, mouseY);
        if (hovered != null) {
            List<class_2561> tooltip = new ArrayList<>();
            tooltip.add(class_2561.method_43470(hovered.displayName != null ? hovered.displayName : hovered.id));
            if (hovered.comingSoon) {
                tooltip.add(class_2561.method_43470("Coming soon").method_27695(new class_124[]{class_124.field_1080, class_124.field_1056}));
            } else {
                tooltip.add(class_2561.method_43470("Click to travel").method_27692(class_124.field_1080));
            }
            context.method_51434(field_22793, tooltip, mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
