/*
 * Handles the screen traffic of the attitude reference unit: a client action payload that the
 * server applies to the unit, and a screen payload that carries the unit's state back to the
 * client. open sends the first snapshot, and each action that passes the checks ends by sending a
 * fresh one, so the client screen shows the state after the change. Server actions and client
 * screen updates both go through enqueueWork, so they run on the main thread rather than on the
 * network thread that decoded the packet.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import com.cyvavio.aeronauticsflybyinstruments.attitude.AttitudeDamping;
import com.cyvavio.aeronauticsflybyinstruments.attitude.AttitudeOrientation;
import com.cyvavio.aeronauticsflybyinstruments.attitude.AttitudeReading;
import com.cyvavio.aeronauticsflybyinstruments.attitude.AttitudeReferenceUnitBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.client.AttitudeReferenceClient;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelSpatial;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class AttitudeReferenceNetwork {
    private AttitudeReferenceNetwork() {
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        // enqueueWork defers apply to the main server thread, where the block entity is read and
        // changed.
        registrar.playToServer(AttitudeReferenceActionPayload.TYPE, AttitudeReferenceActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> apply(payload, context.player())));
        registrar.playToClient(AttitudeReferenceScreenPayload.TYPE, AttitudeReferenceScreenPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // Only a client environment calls AttitudeReferenceClient, so the client
                    // screen code does not run on a dedicated server.
                    if (FMLEnvironment.dist == Dist.CLIENT) {
                        AttitudeReferenceClient.openOrUpdate(payload);
                    }
                }));
    }

    public static void open(ServerPlayer player, AttitudeReferenceUnitBlockEntity unit) {
        PacketDistributor.sendToPlayer(player, state(unit));
    }

    /**
     * Builds the snapshot from the unit's nose and up faces by serialized name, its calibration
     * offsets, its damping id, its current reading and its sub-level flag. The arguments follow
     * the record's component order.
     */
    public static AttitudeReferenceScreenPayload state(AttitudeReferenceUnitBlockEntity unit) {
        AttitudeReading reading = unit.reading();
        AttitudeOrientation orientation = unit.orientation();
        return new AttitudeReferenceScreenPayload(unit.getBlockPos(), orientation.nose().getSerializedName(),
                orientation.up().getSerializedName(), unit.pitchOffset(), unit.rollOffset(),
                unit.damping().id(), reading.status().lowerName(), reading.pitch(), reading.roll(),
                reading.heading(), unit.onSubLevel());
    }

    /**
     * Each guard below returns without a reply, so only a request from a server player for a
     * loaded, reachable attitude reference unit gets an answer.
     */
    private static void apply(AttitudeReferenceActionPayload payload, Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        BlockPos pos = payload.position();
        // A request for a position whose chunk is not loaded is dropped before any block entity
        // lookup.
        if (!serverPlayer.level().hasChunkAt(pos)) {
            return;
        }
        if (!(serverPlayer.level().getBlockEntity(pos) instanceof AttitudeReferenceUnitBlockEntity unit)) {
            return;
        }
        if (!PanelSpatial.canReach(serverPlayer, unit)) {
            return;
        }

        // An unknown action string falls through to the empty default, but the state is still sent
        // back below.
        switch (payload.action()) {
            case "nose", "up" -> {
                // For action "nose" with face "north", byName yields NORTH and only the nose is
                // replaced. An unknown or empty face yields null, and nothing changes.
                Direction face = Direction.byName(payload.face());
                if (face != null) {
                    AttitudeOrientation current = unit.orientation();
                    unit.setOrientation(payload.action().equals("nose") ? current.withNose(face) : current.withUp(face));
                }
            }
            case "calibrate" -> unit.calibrateLevel();
            case "reset" -> unit.resetCalibration();
            // If the damping string does not parse, the Optional is empty and the unit keeps its
            // current damping.
            case "damping" -> AttitudeDamping.parse(payload.damping()).ifPresent(unit::setDamping);
            default -> {
            }
        }
        // The state is resent even when nothing changed, so the client screen always matches the
        // server after a handled request.
        PacketDistributor.sendToPlayer(serverPlayer, state(unit));
    }
}
