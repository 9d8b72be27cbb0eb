/*
 * Bundles an FMS module snapshot into one custom payload, together with the panel column and row,
 * a dimension, current x, y, z coordinates, a navigator display slot and bound id, and an
 * interaction token. On the wire the field order differs from the record component order. It runs
 * position, token, column, row, FMS data, dimension, coordinates, navigator slot, navigator id.
 * encode and decode must keep that order in step.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import com.cyvavio.aeronauticsflybyinstruments.fms.FmsModuleData;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import static net.minecraft.network.codec.ByteBufCodecs.STRING_UTF8;
import static net.minecraft.network.codec.ByteBufCodecs.VAR_INT;

public record FmsScreenPayload(BlockPos position, int column, int row, FmsModuleData data, String dimension,
                               double currentX, double currentY, double currentZ,
                               int navigatorDisplaySlot, String navigatorBoundId, UUID interactionToken) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<FmsScreenPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "fms_screen"));
    public static final StreamCodec<ByteBuf, FmsScreenPayload> STREAM_CODEC = StreamCodec.of((buf, payload) -> encode(buf, payload), buf -> decode(buf));

    /**
     * Runs for every construction, decode included. position and data must be non-null here
     * because both are dereferenced.
     */
    public FmsScreenPayload {
        position = position.immutable();
        data = data.copy();
    }

    private static void encode(ByteBuf buf, FmsScreenPayload payload) {
        // Position and token come first, matching the other payloads in this package, which also
        // lead with them.
        FmsNetworkWire.writePosition(buf, payload.position);
        // The token is written as two raw longs with no presence flag, so interactionToken must be
        // non-null when encoding.
        buf.writeLong(payload.interactionToken.getMostSignificantBits());
        buf.writeLong(payload.interactionToken.getLeastSignificantBits());
        VAR_INT.encode(buf, payload.column);
        VAR_INT.encode(buf, payload.row);
        FmsNetworkWire.writeData(buf, payload.data);
        // dimension and navigatorBoundId are written with STRING_UTF8, so both must be non-null.
        STRING_UTF8.encode(buf, payload.dimension);
        buf.writeDouble(payload.currentX);
        buf.writeDouble(payload.currentY);
        buf.writeDouble(payload.currentZ);
        VAR_INT.encode(buf, payload.navigatorDisplaySlot);
        STRING_UTF8.encode(buf, payload.navigatorBoundId);
    }

    private static FmsScreenPayload decode(ByteBuf buf) {
        BlockPos position = FmsNetworkWire.readPosition(buf);
        // The token is read second, matching its place on the wire. It is held in a local because
        // it is the last constructor argument.
        UUID token = new UUID(buf.readLong(), buf.readLong());
        // Constructor arguments are evaluated left to right, so their order here is the read order
        // and must match encode.
        return new FmsScreenPayload(
            position,
            VAR_INT.decode(buf),
            VAR_INT.decode(buf),
            FmsNetworkWire.readData(buf),
            STRING_UTF8.decode(buf),
            buf.readDouble(),
            buf.readDouble(),
            buf.readDouble(),
            VAR_INT.decode(buf),
            STRING_UTF8.decode(buf),
            token
        );
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
