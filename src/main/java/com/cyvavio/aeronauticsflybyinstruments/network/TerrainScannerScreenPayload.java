/*
 * Server-to-client message holding a scanner's block position and opening angle, written as a
 * BlockPos followed by a VarInt. TerrainScannerNetwork sends it to open or refresh the scanner
 * screen, including as the reply to an accepted angle change.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TerrainScannerScreenPayload(BlockPos position, int openingAngle) implements CustomPacketPayload {
	public static final Type<TerrainScannerScreenPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "terrain_scanner_screen"));
	public static final StreamCodec<ByteBuf, TerrainScannerScreenPayload> STREAM_CODEC = StreamCodec.composite(
			BlockPos.STREAM_CODEC, TerrainScannerScreenPayload::position,
			ByteBufCodecs.VAR_INT, TerrainScannerScreenPayload::openingAngle, TerrainScannerScreenPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
