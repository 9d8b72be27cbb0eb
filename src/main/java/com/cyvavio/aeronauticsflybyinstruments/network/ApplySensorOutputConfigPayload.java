/*
 * Network payload carrying a sensor output configuration together with the block position, kind,
 * opening angle and side it applies to. The wire format lives in SensorOutputConfigWire, whose
 * encodePayload and decodePayload must write and read the fields in the same order.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import com.cyvavio.aeronauticsflybyinstruments.sensor.SensorOutputConfig;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ApplySensorOutputConfigPayload(BlockPos position, String kind, int openingAngle, String side,
                                             SensorOutputConfig config)
        implements CustomPacketPayload {
    public static final Type<ApplySensorOutputConfigPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "apply_sensor_output_config"));
    public static final StreamCodec<ByteBuf, ApplySensorOutputConfigPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> SensorOutputConfigWire.encodePayload(buf, payload.position, payload.kind, payload.openingAngle,
                    payload.side, payload.config),
            buf -> {
                SensorOutputConfigWire.PayloadFields fields = SensorOutputConfigWire.decodePayload(buf);
                return new ApplySensorOutputConfigPayload(fields.position(), fields.kind(), fields.angle(), fields.side(),
                        fields.config());
            });

    /**
     * Stores the immutable position and the result of config.copy() rather than the arguments as
     * passed; a null position or config throws NullPointerException here.
     */
    public ApplySensorOutputConfigPayload {
        position = position.immutable();
        config = config.copy();
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
