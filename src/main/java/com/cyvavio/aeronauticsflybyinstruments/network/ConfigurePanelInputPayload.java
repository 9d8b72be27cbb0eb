/*
 * Carries panel input settings for one cell (column, row) of the table at position, together with
 * an interaction token. The payload keeps its own copy of the input data. Encode and decode share
 * a fixed field order in which the token is written before column and row.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import com.cyvavio.aeronauticsflybyinstruments.panel.PanelInputData;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ConfigurePanelInputPayload(BlockPos position, int column, int row, PanelInputData data,
                                         UUID interactionToken) implements CustomPacketPayload {
    public static final Type<ConfigurePanelInputPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "configure_panel_input"));
    public static final StreamCodec<ByteBuf, ConfigurePanelInputPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> encode(buf, payload),
            ConfigurePanelInputPayload::decode
    );

    public ConfigurePanelInputPayload {
        position = position.immutable();
        // A null data becomes a fresh default PanelInputData; otherwise a copy is kept, so later
        // edits to the caller's object do not change the payload.
        data = data == null ? new PanelInputData() : data.copy();
    }

    private static void encode(ByteBuf buf, ConfigurePanelInputPayload p) {
        FmsNetworkWire.writePosition(buf, p.position);
        // The token goes out as its two 64-bit halves, most significant first, and decode rebuilds
        // it from them in that order.
        buf.writeLong(p.interactionToken.getMostSignificantBits());
        buf.writeLong(p.interactionToken.getLeastSignificantBits());
        ByteBufCodecs.VAR_INT.encode(buf, p.column);
        ByteBufCodecs.VAR_INT.encode(buf, p.row);
        PanelInputWire.encode(buf, p.data);
    }

    private static ConfigurePanelInputPayload decode(ByteBuf buf) {
        BlockPos position = FmsNetworkWire.readPosition(buf);
        // The token is read into a local because it sits before column on the wire but is the last
        // constructor argument.
        UUID token = new UUID(buf.readLong(), buf.readLong());
        return new ConfigurePanelInputPayload(position, ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf), PanelInputWire.decode(buf), token);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
