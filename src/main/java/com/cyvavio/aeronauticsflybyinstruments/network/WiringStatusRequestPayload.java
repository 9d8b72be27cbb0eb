/*
 * Names the connector positions whose wiring status is asked for. Its 128 cap also bounds the
 * entry list that WiringStatusPayload decodes.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Request for the wiring status of the given connectors. At most {@link #MAX_CONNECTORS}
 * connectors are kept; any further entries are dropped.
 */
public record WiringStatusRequestPayload(List<BlockPos> connectors) implements CustomPacketPayload {
    public static final int MAX_CONNECTORS = 128;

    public static final Type<WiringStatusRequestPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "wiring_status_request"));

    /**
     * When decoding, the list codec refuses a list longer than MAX_CONNECTORS instead of cutting
     * it short; only the constructor truncates.
     */
    public static final StreamCodec<ByteBuf, WiringStatusRequestPayload> STREAM_CODEC = StreamCodec.composite(
        BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_CONNECTORS)),
        WiringStatusRequestPayload::connectors,
        WiringStatusRequestPayload::new);

    public WiringStatusRequestPayload {
        // For example, 200 positions keep the first 128, and an empty list stays empty. The
        // sublist is copied, so the record does not share the caller's list.
        connectors = List.copyOf(connectors.subList(0, Math.min(MAX_CONNECTORS, connectors.size())));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
