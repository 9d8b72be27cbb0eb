/*
 * Registers the FMS payloads and runs the server side of the FMS screen. The server sends an
 * FmsScreenPayload through open or after an action, and the client answers with FmsActionPayload.
 * handle checks each action against the table, the player's reach and the module's interaction
 * token before changing waypoints, bearing mode or a navigator binding. Every action that passes
 * these checks ends by sending a fresh screen. Inventory slots are translated between a display
 * order and the actual inventory index in both directions.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.client.FmsClient;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsLocation;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsModuleData;
import com.cyvavio.aeronauticsflybyinstruments.item.FmsNavigatorItem;
import com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelGrid;
import com.cyvavio.aeronauticsflybyinstruments.panel.TableInteraction;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class FmsNetwork {
    private FmsNetwork() {
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("3");
        registrar.playToServer(
                FmsActionPayload.TYPE,
                FmsActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> handle(payload, context.player()))
        );
        registrar.playToClient(
                FmsScreenPayload.TYPE,
                FmsScreenPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // The check keeps the client-only FmsClient call from running outside the
                    // client distribution.
                    if (FMLEnvironment.dist == Dist.CLIENT) {
                        FmsClient.openOrUpdate(payload);
                    }
                })
        );
    }

    public static void open(ServerPlayer player, BlockPos position, int column, int row,
                            ModularTableBlockEntity table) {
        // Returns without a reply when position is not the table's own position or the player is
        // out of reach.
        if (!position.equals(table.getBlockPos()) || !TableInteraction.canReach(player, table)) {
            return;
        }
        sendScreen(player, position, column, row, table);
    }

    private static void sendScreen(ServerPlayer player, BlockPos position, int column, int row,
                                   ModularTableBlockEntity table) {
        // With no FMS module at that cell, nothing is sent.
        FmsModuleData data = table.fmsAt(column, row).map(ModularTableBlockEntity.FmsModuleAt::data).orElse(null);
        if (data == null) {
            return;
        }
        NavigatorSelection bound = navigatorInInventory(player.getInventory());
        Vec3 current = FmsLocation.forEntity(player);
        // The id is sent as an empty string when no navigator was found or it has no bound id; the
        // module token is included so the client can echo it in later actions.
        PacketDistributor.sendToPlayer(player, new FmsScreenPayload(
                position, column, row, data, player.level().dimension().location().toString(), current.x, current.y, current.z,
                bound.displaySlot(), bound.id() == null ? "" : bound.id().toString(),
                table.moduleToken(column, row)));
    }

    private static void handle(FmsActionPayload payload, Player player) {
        // Cells outside 0 to PanelGrid.SIZE - 1 are dropped before the world is touched.
        if (!(player instanceof ServerPlayer serverPlayer) || payload.column() < 0 || payload.column() >= PanelGrid.SIZE
                || payload.row() < 0 || payload.row() >= PanelGrid.SIZE) {
            return;
        }
        BlockPos position = payload.position();
        // Checks run in order: loaded chunk, table block entity, reach, matching module token, FMS
        // module present. Any failure drops the action without a reply, and the token check
        // refuses actions built for a different module token at that cell.
        if (!serverPlayer.level().hasChunkAt(position)
                || !(serverPlayer.level().getBlockEntity(position) instanceof ModularTableBlockEntity table)
                || !TableInteraction.canReach(serverPlayer, table)
                || !payload.interactionToken().equals(table.moduleToken(payload.column(), payload.row()))
                || table.fmsAt(payload.column(), payload.row()).isEmpty()) {
            return;
        }
        // orElseThrow cannot throw here because the check above already returned when the module
        // was missing.
        FmsModuleData data = table.fmsAt(payload.column(), payload.row()).orElseThrow().data();
        // Each case yields whether the table accepted the change; an unknown action yields false.
        boolean result = switch (payload.action()) {
            case "create" -> table.addFmsWaypoint(payload.column(), payload.row(), payload.name(),
                    payload.x(), payload.y(), payload.z());
            case "update" -> {
                // parseId returns null for blank or malformed ids, which makes the case yield
                // false without calling the table.
                UUID id = parseId(payload.waypointId());
                yield id != null && table.updateFmsWaypoint(payload.column(), payload.row(), id,
                        payload.name(), payload.x(), payload.y(), payload.z());
            }
            case "delete" -> {
                UUID id = parseId(payload.waypointId());
                yield id != null && table.deleteFmsWaypoint(payload.column(), payload.row(), id);
            }
            case "select" -> {
                UUID id = parseId(payload.waypointId());
                yield id != null && table.selectFmsWaypoint(payload.column(), payload.row(), id);
            }
            // Passing null as the id clears the selected target.
            case "clear_target" -> table.selectFmsWaypoint(payload.column(), payload.row(), null);
            // The flag is true only for "bearing_airship"; "bearing_north" sets it to false.
            case "bearing_north", "bearing_airship" -> table.setFmsRelativeBearing(payload.column(), payload.row(),
                    payload.action().equals("bearing_airship"));
            case "bind_navigator" -> bindNavigator(serverPlayer, payload, data.id());
            default -> false;
        };
        // Only a failed create or update shows the invalid-waypoint message; other failures just
        // refresh the screen.
        if (!result && (payload.action().equals("create") || payload.action().equals("update"))) {
            serverPlayer.displayClientMessage(Component.translatable(
                    "message.aeronautics_fly_by_instruments.fms.invalid_waypoint"), true);
        }
        // The screen is resent whatever the result, so the client view is rebuilt from server
        // state.
        sendScreen(serverPlayer, position, payload.column(), payload.row(), table);
    }

    /**
     * Binds the navigator in the chosen slot to targetId. A navigator already bound to a different
     * FMS is rebound only when confirmRebind is set; otherwise the player is asked to confirm and
     * nothing changes. Rebinding to the same id needs no confirmation.
     */
    private static boolean bindNavigator(ServerPlayer player, FmsActionPayload payload, UUID targetId) {
        int actualSlot = actualInventorySlot(payload.navigatorDisplaySlot());
        if (actualSlot < 0 || actualSlot >= 36) {
            return false;
        }
        ItemStack stack = player.getInventory().getItem(actualSlot);
        if (!stack.is(ModBlocks.FMS_NAVIGATOR.get())) {
            return false;
        }
        UUID previous = FmsNavigatorItem.boundFmsId(stack);
        if (previous != null && !previous.equals(targetId) && !payload.confirmRebind()) {
            player.displayClientMessage(Component.translatable(
                    "message.aeronautics_fly_by_instruments.fms.confirm_rebind"), true);
            return false;
        }
        FmsNavigatorItem.bind(stack, targetId);
        // Marks the inventory changed after the stack has been edited in place.
        player.getInventory().setChanged();
        return true;
    }

    /**
     * Maps display slots to inventory indices: 0–26 go to 9–35 and 27–35 go to 0–8, so display 0
     * is index 9 and display 27 is index 0. Any other value gives -1.
     */
    private static int actualInventorySlot(int displaySlot) {
        if (displaySlot < 0 || displaySlot >= 36) {
            return -1;
        }
        return displaySlot < 27 ? displaySlot + 9 : displaySlot - 27;
    }

    private static UUID parseId(String id) {
        try {
            return id == null || id.isBlank() ? null : UUID.fromString(id);
        } catch (IllegalArgumentException invalid) {
            return null;
        }
    }

    /**
     * Scans indices 0 to 35 and returns the first navigator found, with its display slot computed
     * as the inverse of actualInventorySlot: index 3 gives display 30, and index 12 gives display
     * 3. If none is found, it returns slot -1 and a null id.
     */
    private static NavigatorSelection navigatorInInventory(Inventory inventory) {
        for (int actual = 0; actual < 36; actual++) {
            ItemStack stack = inventory.getItem(actual);
            if (stack.is(ModBlocks.FMS_NAVIGATOR.get())) {
                int display = actual >= 9 ? actual - 9 : actual + 27;
                return new NavigatorSelection(display, FmsNavigatorItem.boundFmsId(stack));
            }
        }
        return new NavigatorSelection(-1, null);
    }

    /**
     * Display slot and bound FMS id of the navigator found; id is null when none was found or
     * boundFmsId returned null.
     */
    private record NavigatorSelection(int displaySlot, UUID id) {
    }
}
