/*
 * Defines the wire form of a panel-action request. It carries the block position, the module
 * column and row, an action with its source, channel, severity and volume, a test channel and
 * threshold, and an interaction token. The token is the last record component but goes second on
 * the wire, as two raw longs. encode and decode must keep the same order.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import static net.minecraft.network.codec.ByteBufCodecs.STRING_UTF8;
import static net.minecraft.network.codec.ByteBufCodecs.VAR_INT;

/**
 * Client-to-server request for a panel action on the module at the given
 * panel coordinates.
 */
public record PanelActionPayload(BlockPos position, int column, int row, String action,
                                 String source, String channel, int severity, int volume,
                                 String testChannel, double testThreshold,
                                 UUID interactionToken) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PanelActionPayload> TYPE = new CustomPacketPayload.Type<>(
        ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "panel_action")
    );

    /**
     * encode and decode are private, so STREAM_CODEC is the only way to write or read this
     * payload.
     */
    public static final StreamCodec<ByteBuf, PanelActionPayload> STREAM_CODEC =
        StreamCodec.of((buf, p) -> encode(buf, p), PanelActionPayload::decode);

    /**
     * Also runs on decode. position must be non-null because it is dereferenced here.
     */
    public PanelActionPayload {
        position = position.immutable();
    }

    private static void encode(ByteBuf buf, PanelActionPayload p) {
        FmsNetworkWire.writePosition(buf, p.position);
        // There is no presence flag, so interactionToken must be non-null. Every string field must
        // also be non-null for STRING_UTF8.
        buf.writeLong(p.interactionToken.getMostSignificantBits());
        buf.writeLong(p.interactionToken.getLeastSignificantBits());
        VAR_INT.encode(buf, p.column);
        VAR_INT.encode(buf, p.row);
        STRING_UTF8.encode(buf, p.action);
        STRING_UTF8.encode(buf, p.source);
        STRING_UTF8.encode(buf, p.channel);
        VAR_INT.encode(buf, p.severity);
        VAR_INT.encode(buf, p.volume);
        STRING_UTF8.encode(buf, p.testChannel);
        buf.writeDouble(p.testThreshold);
    }

    private static PanelActionPayload decode(ByteBuf buf) {
        BlockPos position = FmsNetworkWire.readPosition(buf);
        // The token is read right after the position, matching encode, and passed last to the
        // constructor.
        UUID token = new UUID(buf.readLong(), buf.readLong());
        // The arguments read in wire order: column, row, then action, source, channel, then
        // severity, volume, then test channel and threshold.
        return new PanelActionPayload(position,
            VAR_INT.decode(buf), VAR_INT.decode(buf),
            STRING_UTF8.decode(buf), STRING_UTF8.decode(buf), STRING_UTF8.decode(buf),
            VAR_INT.decode(buf), VAR_INT.decode(buf),
            STRING_UTF8.decode(buf), buf.readDouble(), token);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
