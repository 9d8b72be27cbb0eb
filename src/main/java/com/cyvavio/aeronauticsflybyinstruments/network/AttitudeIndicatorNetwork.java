/*
 * Registers the attitude indicator payloads and handles them. The server sends screen payloads to
 * open or refresh a player's indicator screen, and the client answers with action payloads that
 * toggle the altitude or speed tape or ask for a refresh. Every accepted action is followed by a
 * call to send for that player, so the client view follows server state.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import com.cyvavio.aeronauticsflybyinstruments.client.AttitudeDisplayClient;
import com.cyvavio.aeronauticsflybyinstruments.panel.AttitudeIndicatorFeed;
import com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelGrid;
import com.cyvavio.aeronauticsflybyinstruments.panel.TableInteraction;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class AttitudeIndicatorNetwork {
    private AttitudeIndicatorNetwork() {
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Payload protocol version string for this registrar.
        var registrar = event.registrar("2");
        registrar.playToClient(AttitudeDisplayPayload.TYPE, AttitudeDisplayPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (FMLEnvironment.dist == Dist.CLIENT) {
                        AttitudeDisplayClient.accept(payload);
                    }
                }));
        registrar.playToClient(AttitudeIndicatorScreenPayload.TYPE, AttitudeIndicatorScreenPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (FMLEnvironment.dist == Dist.CLIENT) {
                        AttitudeDisplayClient.openOrUpdate(payload);
                    }
                }));
        registrar.playToServer(AttitudeIndicatorActionPayload.TYPE, AttitudeIndicatorActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> handle(payload, context.player())));
    }

    /**
     * Entry point for opening the screen; does nothing when the player cannot reach the table.
     */
    public static void open(ServerPlayer player, ModularTableBlockEntity table, int column, int row) {
        if (!TableInteraction.canReach(player, table)) return;
        send(player, table, column, row);
    }

    private static void send(ServerPlayer player, ModularTableBlockEntity table, int column, int row) {
        var data = table.attitudeIndicatorAt(column, row).orElse(null);
        UUID token = table.moduleToken(column, row);
        // Silently skips cells with no attitude indicator or no module token, so no screen payload
        // is sent.
        if (data == null || token == null) return;
        AttitudeIndicatorFeed.Sample sample = table.attitudeSample(column, row);
        PacketDistributor.sendToPlayer(player, new AttitudeIndicatorScreenPayload(
                table.getBlockPos(), column, row, token, sample.status().id(),
                sample.attitude().id(), sample.altimeter().id(),
                sample.pitch(), sample.roll(), sample.agl(), data.altitudeTape(),
                sample.velocity().id(), sample.speed(), data.speedTape()));
    }

    private static void handle(AttitudeIndicatorActionPayload payload, Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        BlockPos position = payload.position();
        // Drops the payload unless all of these hold: the cell lies in 0 to PanelGrid.SIZE-1 on
        // both axes, the chunk is loaded, the block is a modular table in reach, the token matches
        // the module now in that cell, and that module is an attitude indicator. A stale token
        // from a replaced module is therefore ignored.
        if (payload.column() < 0 || payload.column() >= PanelGrid.SIZE || payload.row() < 0 || payload.row() >= PanelGrid.SIZE
                || !serverPlayer.level().hasChunkAt(position)
                || !(serverPlayer.level().getBlockEntity(position) instanceof ModularTableBlockEntity table)
                || !TableInteraction.canReach(serverPlayer, table)
                || !payload.interactionToken().equals(table.moduleToken(payload.column(), payload.row()))
                || table.attitudeIndicatorAt(payload.column(), payload.row()).isEmpty()) {
            return;
        }

        switch (payload.action()) {
            case "altitude_tape" -> table.setAttitudeAltitudeTape(payload.column(), payload.row(), payload.value());
            case "speed_tape" -> table.setAttitudeSpeedTape(payload.column(), payload.row(), payload.value());
            // No state change; falls through to resend the current screen data.
            case "refresh" -> {
            }
            // Unknown actions return without sending anything.
            default -> {
                return;
            }
        }

        send(serverPlayer, table, payload.column(), payload.row());
    }
}
