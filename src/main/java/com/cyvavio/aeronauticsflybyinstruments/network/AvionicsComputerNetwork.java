/*
 * Registers the avionics computer's two payloads: control requests from the client that change the
 * computer's configuration, and screen snapshots that the server sends back for display. A control
 * request must pass a player check, a loaded-chunk check, a block entity type check and a reach
 * check before apply changes the computer and open replies to the same player. snapshot flattens
 * the computer's status, sensors and per-channel alert evaluation into strings, numbers and line
 * records, with enum names lowered through lower.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import com.cyvavio.aeronauticsflybyinstruments.avionics.AlertChannel;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AlertReading;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsComputerBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsComputerStatus;
import com.cyvavio.aeronauticsflybyinstruments.avionics.AvionicsSensor;
import com.cyvavio.aeronauticsflybyinstruments.avionics.GpwsEngine;
import com.cyvavio.aeronauticsflybyinstruments.avionics.GpwsSensitivity;
import com.cyvavio.aeronauticsflybyinstruments.client.AvionicsComputerClient;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelSpatial;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class AvionicsComputerNetwork {
    private AvionicsComputerNetwork() {
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Registered under protocol version "2", separate from the attitude reference registrar's
        // "1".
        PayloadRegistrar registrar = event.registrar("2");
        registrar.playToServer(AvionicsComputerControlPayload.TYPE, AvionicsComputerControlPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) {
                        return;
                    }
                    BlockPos pos = payload.position();
                    // A request whose chunk is not loaded is dropped before any block entity
                    // lookup.
                    if (!player.level().hasChunkAt(pos)) {
                        return;
                    }
                    BlockEntity blockEntity = player.level().getBlockEntity(pos);
                    if (blockEntity instanceof AvionicsComputerBlockEntity computer && PanelSpatial.canReach(player, computer)) {
                        apply(computer, payload.action(), payload.value());
                        // The reply goes out after apply, even when the action was unknown or
                        // ignored, so after any request that passes the checks the screen resyncs
                        // to the computer's current state.
                        open(player, pos, computer);
                    }
                }));
        registrar.playToClient(AvionicsComputerScreenPayload.TYPE, AvionicsComputerScreenPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // The dist check limits AvionicsComputerClient calls to client environments.
                    if (FMLEnvironment.dist == Dist.CLIENT) {
                        AvionicsComputerClient.openOrUpdate(payload);
                    }
                }));
    }

    public static void open(ServerPlayer player, BlockPos position, AvionicsComputerBlockEntity computer) {
        PacketDistributor.sendToPlayer(player, snapshot(position, computer));
    }

    static AvionicsComputerScreenPayload snapshot(BlockPos position, AvionicsComputerBlockEntity computer) {
        AvionicsComputerStatus status = computer.status();
        GpwsEngine.Evaluation evaluation = computer.evaluation();
        List<AvionicsComputerScreenPayload.SensorLine> sensors = new ArrayList<>();
        for (AvionicsSensor sensor : computer.sensors()) {
            // An empty sensor value is sent as Double.NaN, so every sensor line carries a number.
            sensors.add(new AvionicsComputerScreenPayload.SensorLine(sensor.type(), sensor.role(), sensor.status(),
                    sensor.value().orElse(Double.NaN), sensor.issue()));
        }
        List<AvionicsComputerScreenPayload.FunctionLine> functions = new ArrayList<>();
        // Walking AlertChannel.values() instead of the alerts map puts the function lines in the
        // enum's declaration order. A channel without a reading gets no line, and a channel with
        // no reason gets an empty string.
        for (AlertChannel channel : AlertChannel.values()) {
            AlertReading reading = evaluation.alerts().get(channel);
            if (reading != null) {
                functions.add(new AvionicsComputerScreenPayload.FunctionLine(channel.id(), lower(reading.state()),
                        lower(reading.severity()), evaluation.reasons().getOrDefault(channel, "")));
            }
        }
        return new AvionicsComputerScreenPayload(position.immutable(), status.level().id(), status.channelId(),
                lower(computer.configuration().sensitivity()), lower(evaluation.phase()),
                lower(computer.latestSample().networkStatus()), sensors, functions);
    }

    /**
     * Applies one control action. Only inhibit reads the value, and an unknown action changes
     * nothing.
     */
    private static void apply(AvionicsComputerBlockEntity computer, String action, String value) {
        // A null action or value returns at once, because switching on a null string would throw.
        if (action == null || value == null) {
            return;
        }
        switch (action) {
            case "sensitivity" -> {
                // Cycle to the next sensitivity, wrapping around
                GpwsSensitivity[] values = GpwsSensitivity.values();
                // With three sensitivities and the current one at ordinal 2, (2 + 1) % 3 = 0
                // selects the first one. The value string is not used here.
                computer.setSensitivity(values[(computer.configuration().sensitivity().ordinal() + 1) % values.length]);
            }
            case "inhibit" -> {
                // Toggles the inhibit flag of the channel whose id equals value; a value that
                // matches no channel leaves the configuration unchanged.
                for (AlertChannel channel : AlertChannel.values()) {
                    if (channel.id().equals(value)) {
                        computer.setInhibited(channel, !computer.configuration().inhibited(channel));
                    }
                }
            }
            case "test" -> computer.startTest();
            default -> {
            }
        }
    }

    /**
     * Locale.ROOT makes the lowercase form independent of the server's default locale, so the sent
     * ids are the same on every machine.
     */
    private static String lower(Enum<?> value) {
        return value.name().toLowerCase(Locale.ROOT);
    }
}
