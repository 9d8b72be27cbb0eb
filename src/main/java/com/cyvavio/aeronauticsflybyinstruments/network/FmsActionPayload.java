/*
 * Carries one action requested on an FMS module at a table cell. It holds an action name, an
 * optional waypoint id and name, coordinates, a navigator display slot, a rebind confirmation flag
 * and the interaction token. The constructor replaces null strings with empty ones, and encode and
 * decode walk the fields in the same fixed order.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FmsActionPayload(BlockPos position, int column, int row, String action, String waypointId, String name,
                               double x, double y, double z, int navigatorDisplaySlot, boolean confirmRebind,
                               UUID interactionToken) implements CustomPacketPayload {
    public static final Type<FmsActionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "fms_action"));
    public static final StreamCodec<ByteBuf, FmsActionPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> encode(buf, payload),
            FmsActionPayload::decode
    );

    public FmsActionPayload {
        position = position.immutable();
        // Null strings become empty so STRING_UTF8 always has a value to write and the receiver
        // never sees null.
        action = action == null ? "" : action;
        waypointId = waypointId == null ? "" : waypointId;
        name = name == null ? "" : name;
    }

    private static void encode(ByteBuf buf, FmsActionPayload payload) {
        // Wire order: position, token as two longs, column, row, action, waypointId, name, x, y,
        // z, navigatorDisplaySlot, confirmRebind.
        FmsNetworkWire.writePosition(buf, payload.position);
        buf.writeLong(payload.interactionToken.getMostSignificantBits());
        buf.writeLong(payload.interactionToken.getLeastSignificantBits());
        ByteBufCodecs.VAR_INT.encode(buf, payload.column);
        ByteBufCodecs.VAR_INT.encode(buf, payload.row);
        ByteBufCodecs.STRING_UTF8.encode(buf, payload.action);
        ByteBufCodecs.STRING_UTF8.encode(buf, payload.waypointId);
        ByteBufCodecs.STRING_UTF8.encode(buf, payload.name);
        // Coordinates are written as full doubles, so no precision is lost in transit.
        buf.writeDouble(payload.x);
        buf.writeDouble(payload.y);
        buf.writeDouble(payload.z);
        ByteBufCodecs.VAR_INT.encode(buf, payload.navigatorDisplaySlot);
        buf.writeBoolean(payload.confirmRebind);
    }

    private static FmsActionPayload decode(ByteBuf buf) {
        BlockPos position = FmsNetworkWire.readPosition(buf);
        // The token is read before the other arguments because it comes before column on the wire
        // but is the last constructor argument.
        UUID token = new UUID(buf.readLong(), buf.readLong());
        return new FmsActionPayload(position, ByteBufCodecs.VAR_INT.decode(buf), ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf), ByteBufCodecs.STRING_UTF8.decode(buf), ByteBufCodecs.STRING_UTF8.decode(buf),
                buf.readDouble(), buf.readDouble(), buf.readDouble(), ByteBufCodecs.VAR_INT.decode(buf), buf.readBoolean(), token);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
