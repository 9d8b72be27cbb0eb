/*
 * Packet carrying a module type name and an integer rotation, encoded as a UTF-8 string of at most
 * 64 characters followed by a VarInt. It has the same wire layout as SetModuleRotationPayload, and
 * only TYPE tells the two apart.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncModuleRotationPayload(String moduleType, int rotation) implements CustomPacketPayload {

	public static final Type<SyncModuleRotationPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "sync_module_rotation"));

	public static final StreamCodec<ByteBuf, SyncModuleRotationPayload> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.stringUtf8(64), SyncModuleRotationPayload::moduleType,
			ByteBufCodecs.VAR_INT, SyncModuleRotationPayload::rotation,
			SyncModuleRotationPayload::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
