/*
 * Names one wire route by UUID together with its holder block position; on the wire the position
 * comes first, followed by the UUID.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CutWirePayload(BlockPos holder, UUID route) implements CustomPacketPayload {
    public static final Type<CutWirePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "cut_wire")
    );
    /**
     * composite encodes holder and then route, decodes them in that order and rebuilds the record
     * through its canonical constructor.
     */
    public static final StreamCodec<ByteBuf, CutWirePayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, CutWirePayload::holder,
            UUIDUtil.STREAM_CODEC, CutWirePayload::route,
            CutWirePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
