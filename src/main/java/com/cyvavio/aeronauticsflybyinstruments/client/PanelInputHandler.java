/*
 * Handles the mouse wheel on the client while a modular table block is targeted. A dial under the
 * crosshair, or a lamp or buzzer with a wrench in hand, turns the scroll into a server payload
 * carrying the hit position and a ±1 step. Otherwise, when the target is exposed and the player
 * holds a module, the held module is rotated locally. Either way the event is cancelled so the
 * game does not also act on it. configurable is shared with ModuleConfigLabel so the HUD panel
 * appears exactly where wrench scrolling does something.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.aeronauticsflybyinstruments.block.ModularTableBaseBlock;
import com.cyvavio.aeronauticsflybyinstruments.network.PanelNetwork;
import com.cyvavio.aeronauticsflybyinstruments.network.PanelScrollPayload;
import com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.panel.TableInteraction;
import com.cyvavio.aeronauticsflybyinstruments.panel.TablePanel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Routes mouse-wheel scrolling over a modular table: dials and wrench-configurable modules are sent
 * to the server, otherwise a held module is rotated.
 */
public final class PanelInputHandler {

    private PanelInputHandler() {}

    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        // Horizontal-only scrolling carries no vertical delta and is ignored.
        if (event.getScrollDeltaY() == 0) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // With a screen open or no table targeted, the scroll is left to normal handling.
        if (minecraft.screen != null
                || player == null
                || !(minecraft.hitResult instanceof BlockHitResult hit)
                || !(player.level().getBlockEntity(hit.getBlockPos())
                        instanceof ModularTableBlockEntity table)) {
            return;
        }

        TableInteraction.Target target =
                TableInteraction.target(table, hit.getDirection(), hit.getLocation());
        boolean wrench = ModularTableBaseBlock.isCreateWrench(player.getMainHandItem());
        // A dial turns with the wheel unless a module is held.
        boolean dialScroll = target.module() != null
                && "dial".equals(target.module().module().type())
                && !TableInteraction.isModule(player.getMainHandItem());

        if (dialScroll || (wrench && PanelInputHandler.configurable(target.module()))) {
            // The delta collapses to its sign: 2.0 sends 1 and -0.5 sends -1. The server gets the
            // full hit position to find the module itself.
            PacketDistributor.sendToServer(new PanelScrollPayload(
                    hit.getBlockPos(),
                    hit.getDirection(),
                    hit.getLocation(),
                    event.getScrollDeltaY() > 0 ? 1 : -1));
            // Cancelling keeps the scroll from reaching the game's own handling, such as changing
            // the hotbar slot.
            event.setCanceled(true);
            return;
        }

        if (!target.exposed()) {
            return;
        }

        TableInteraction.HeldModule held = TableInteraction.heldModule(player).orElse(null);
        if (held == null) {
            return;
        }
        // Rotation uses the opposite sign from the server step: a positive wheel delta rotates by
        // -1.
        PanelNetwork.rotateClient(held.type(), event.getScrollDeltaY() > 0 ? -1 : 1);
        event.setCanceled(true);
    }

    /** Whether the wrench scroll configures this module (lamps and buzzers). */
    static boolean configurable(TablePanel.Placed placed) {
        // A null placement counts as not configurable, so callers can pass a target's module
        // directly.
        return placed != null
                && (ModularTableBlockEntity.isLampModule(placed.module())
                        || placed.module().type().equals("buzzer"));
    }
}
