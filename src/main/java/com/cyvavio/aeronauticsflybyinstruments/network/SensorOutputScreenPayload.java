/*
 * Carries what the client needs to open or refresh the sensor output screen: block position,
 * sensor kind, opening angle, side and output configuration. Its codec delegates to
 * SensorOutputConfigWire, which fixes the field order on the wire.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import com.cyvavio.aeronauticsflybyinstruments.sensor.SensorOutputConfig;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SensorOutputScreenPayload(BlockPos position, String kind, int openingAngle, String side, SensorOutputConfig config) implements CustomPacketPayload {
	public static final Type<SensorOutputScreenPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "sensor_output_screen"));
	public static final StreamCodec<ByteBuf, SensorOutputScreenPayload> STREAM_CODEC = StreamCodec.of((buf, payload) -> SensorOutputConfigWire.encodePayload(buf, payload.position, payload.kind, payload.openingAngle, payload.side, payload.config), buf -> {
		SensorOutputConfigWire.PayloadFields decoded = SensorOutputConfigWire.decodePayload(buf);
		return new SensorOutputScreenPayload(decoded.position(), decoded.kind(), decoded.angle(), decoded.side(),
				decoded.config());
	});

	/**
	 * Runs for both constructed and decoded payloads, replacing the arguments with
	 * position.immutable() and config.copy().
	 */
	public SensorOutputScreenPayload {
		position = position.immutable();
		config = config.copy();
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
