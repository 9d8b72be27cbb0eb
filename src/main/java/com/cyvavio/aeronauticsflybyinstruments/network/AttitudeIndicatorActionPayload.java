/*
 * Client-to-server request naming an attitude indicator by table position and grid cell, with the
 * token of the module the screen was opened for, an action string and a boolean value.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AttitudeIndicatorActionPayload(BlockPos position, int column, int row, UUID interactionToken, String action,
                                             boolean value)
        implements CustomPacketPayload {
    public static final Type<AttitudeIndicatorActionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "attitude_indicator_action"));
    /**
     * composite encodes the six fields in the listed order and rebuilds the record through the
     * canonical constructor, which also runs the immutable step below.
     */
    public static final StreamCodec<ByteBuf, AttitudeIndicatorActionPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, AttitudeIndicatorActionPayload::position,
            ByteBufCodecs.VAR_INT, AttitudeIndicatorActionPayload::column,
            ByteBufCodecs.VAR_INT, AttitudeIndicatorActionPayload::row,
            UUIDUtil.STREAM_CODEC, AttitudeIndicatorActionPayload::interactionToken,
            ByteBufCodecs.STRING_UTF8, AttitudeIndicatorActionPayload::action,
            ByteBufCodecs.BOOL, AttitudeIndicatorActionPayload::value,
            AttitudeIndicatorActionPayload::new);

    /**
     * Decoded or client-built positions are made immutable before being stored.
     */
    public AttitudeIndicatorActionPayload {
        position = position.immutable();
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
