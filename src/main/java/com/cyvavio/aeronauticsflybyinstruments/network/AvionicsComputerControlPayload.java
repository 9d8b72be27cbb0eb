/*
 * A client-to-server request to the avionics computer that carries a block position, an action
 * word and one value string, encoded in that order by STREAM_CODEC.composite. It has no compact
 * constructor, so the position and strings are stored as given, and the receiving handler checks
 * action and value for null itself.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AvionicsComputerControlPayload(BlockPos position, String action, String value) implements CustomPacketPayload {
    /**
     * This payload id is registered by AvionicsComputerNetwork under protocol version "2".
     */
    public static final Type<AvionicsComputerControlPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "avionics_computer_control"));

    public static final StreamCodec<ByteBuf, AvionicsComputerControlPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, AvionicsComputerControlPayload::position,
            ByteBufCodecs.STRING_UTF8, AvionicsComputerControlPayload::action,
            ByteBufCodecs.STRING_UTF8, AvionicsComputerControlPayload::value,
            AvionicsComputerControlPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
