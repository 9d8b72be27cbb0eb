/*
 * Registers the two panel-input payloads under version "1" and runs the server side of their
 * exchange. open sends a player who can reach the table a PanelInputScreenPayload containing the
 * module type, its input data, button state and per-module token. The client handler passes that
 * payload to PanelClient.openInput. A ConfigurePanelInputPayload reply reaches handle, which
 * checks bounds, chunk, block entity, reach, module type and token before applying the change. If
 * the change is applied, handle calls open again so the player sees the stored state. Both
 * handlers defer their work through enqueueWork.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import com.cyvavio.aeronauticsflybyinstruments.client.PanelClient;
import com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelGrid;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelInputData;
import com.cyvavio.aeronauticsflybyinstruments.panel.TableInteraction;
import com.cyvavio.aeronauticsflybyinstruments.panel.TablePanel;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PanelInputNetwork {

    private PanelInputNetwork() {
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(PanelInputScreenPayload.TYPE, PanelInputScreenPayload.STREAM_CODEC,
            (payload, context) -> context.enqueueWork(() -> {
                // This check means PanelClient is reached only on a physical client.
                if (FMLEnvironment.dist == Dist.CLIENT) {
                    PanelClient.openInput(payload);
                }
            }));
        registrar.playToServer(ConfigurePanelInputPayload.TYPE, ConfigurePanelInputPayload.STREAM_CODEC,
            (payload, context) -> context.enqueueWork(() -> {
                // Requests whose sender is not a ServerPlayer are dropped.
                if (context.player() instanceof ServerPlayer player) {
                    handle(payload, player);
                }
            }));
    }

    public static void open(ServerPlayer player, ModularTableBlockEntity clicked, TablePanel.Placed placed) {
        // Nothing is sent for an empty cell or a table out of the player's reach.
        if (placed == null || !TableInteraction.canReach(player, clicked)) {
            return;
        }
        PanelGrid.Module module = placed.module();
        if (!PanelInputData.isInputType(module.type())) {
            return;
        }
        ModularTableBlockEntity owner = placed.owner();
        // Data and token are looked up on the owning table by the module's own column and row. The
        // payload instead carries placed's column and row, which the client echoes back for handle
        // to resolve through panel.at.
        PanelInputData data = owner.inputDataAt(module.column(), module.row()).orElse(null);
        UUID token = owner.moduleToken(module.column(), module.row());
        // Without stored data or a token there is nothing valid to show, so no screen is sent.
        if (data == null || token == null) {
            return;
        }
        PacketDistributor.sendToPlayer(player, new PanelInputScreenPayload(
            clicked.getBlockPos(), placed.column(), placed.row(), module.type(), data,
            owner.isButtonPressed(module), token));
    }

    private static void handle(ConfigurePanelInputPayload payload, ServerPlayer player) {
        // Coordinates outside 0 to 767 are rejected before any world lookup.
        int limit = 768;
        if (payload.column() < 0 || payload.column() >= limit
            || payload.row() < 0 || payload.row() >= limit
            || !player.level().hasChunkAt(payload.position())
            || !(player.level().getBlockEntity(payload.position()) instanceof ModularTableBlockEntity clicked)
            || !TableInteraction.canReach(player, clicked)) {
            return;
        }
        TablePanel panel = TablePanel.of(clicked);
        // The cell is resolved through the clicked table's panel, which may return a module owned
        // by another table.
        TablePanel.Placed placed = panel.at(payload.column(), payload.row()).orElse(null);
        if (placed == null || !PanelInputData.isInputType(placed.module().type())) {
            return;
        }
        ModularTableBlockEntity owner = placed.owner();
        int col = placed.module().column();
        int row = placed.module().row();
        UUID expectedToken = owner.moduleToken(col, row);
        // The request applies only if it carries the module's current token. A missing or
        // mismatched token drops it without a reply.
        if (expectedToken == null || !expectedToken.equals(payload.interactionToken())) {
            return;
        }
        if (owner.configureInputModule(col, row, payload.data())) {
            // The cell is looked up again after the change instead of reusing placed, so open
            // reads the state just stored.
            open(player, clicked, panel.at(payload.column(), payload.row()).orElse(null));
        }
    }
}
