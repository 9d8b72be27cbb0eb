/*
 * Carries wiring status results as a list of entries. Each entry pairs a connector position with
 * two integers, status and endpoints. The payload has its own id and is encoded by putting the
 * entry codec inside a list codec with a length cap.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record WiringStatusPayload(List<Entry> entries) implements CustomPacketPayload {
    public static final Type<WiringStatusPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "wiring_status"));

    /**
     * Decoding caps the list at WiringStatusRequestPayload.MAX_CONNECTORS, which is 128, so a
     * reply is bounded by the same limit as a request.
     */
    public static final StreamCodec<ByteBuf, WiringStatusPayload> STREAM_CODEC = StreamCodec.composite(
        Entry.STREAM_CODEC.apply(ByteBufCodecs.list(WiringStatusRequestPayload.MAX_CONNECTORS)), WiringStatusPayload::entries, WiringStatusPayload::new);

    public WiringStatusPayload {
        // Copies into an unmodifiable list; a null list or a null entry throws.
        entries = List.copyOf(entries);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public record Entry(BlockPos connector, int status, int endpoints) {
        static final StreamCodec<ByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, Entry::connector,
            ByteBufCodecs.VAR_INT, Entry::status,
            ByteBufCodecs.VAR_INT, Entry::endpoints,
            Entry::new);
    }
}
