/*
 * Packet carrying a module type name and an integer rotation, encoded as a UTF-8 string followed
 * by a VarInt. The module type is limited to 64 characters, so a longer string fails to encode or
 * decode instead of being truncated.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SetModuleRotationPayload(String moduleType, int rotation) implements CustomPacketPayload {

	public static final Type<SetModuleRotationPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "set_module_rotation"));

	public static final StreamCodec<ByteBuf, SetModuleRotationPayload> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.stringUtf8(64), SetModuleRotationPayload::moduleType,
			ByteBufCodecs.VAR_INT, SetModuleRotationPayload::rotation,
			SetModuleRotationPayload::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
