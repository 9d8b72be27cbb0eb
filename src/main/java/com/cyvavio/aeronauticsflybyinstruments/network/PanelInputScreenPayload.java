/*
 * Wire form of one input module's screen state: position, token, column, row, module type, input
 * data through PanelInputWire, and the button-pressed flag. encode and decode keep that order,
 * with the token second as raw longs.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import com.cyvavio.aeronauticsflybyinstruments.panel.PanelInputData;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import static net.minecraft.network.codec.ByteBufCodecs.BOOL;
import static net.minecraft.network.codec.ByteBufCodecs.STRING_UTF8;
import static net.minecraft.network.codec.ByteBufCodecs.VAR_INT;

/** Server-to-client snapshot for one panel input module. */
public record PanelInputScreenPayload(BlockPos position, int column, int row,
                                     String moduleType, PanelInputData data,
                                     boolean buttonPressed,
                                     UUID interactionToken) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PanelInputScreenPayload> TYPE = new CustomPacketPayload.Type<>(
        ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "panel_input_screen")
    );

    public static final StreamCodec<ByteBuf, PanelInputScreenPayload> STREAM_CODEC =
        StreamCodec.of((buf, p) -> encode(buf, p), PanelInputScreenPayload::decode);

    /**
     * Also runs on decode. position must be non-null, and null data is replaced with a new
     * PanelInputData so encode always has data to write.
     */
    public PanelInputScreenPayload {
        position = position.immutable();
        data = data == null ? new PanelInputData() : data.copy();
    }

    private static void encode(ByteBuf buf, PanelInputScreenPayload p) {
        FmsNetworkWire.writePosition(buf, p.position);
        // There is no presence flag, so interactionToken must be non-null. moduleType must also be
        // non-null for STRING_UTF8.
        buf.writeLong(p.interactionToken.getMostSignificantBits());
        buf.writeLong(p.interactionToken.getLeastSignificantBits());
        VAR_INT.encode(buf, p.column);
        VAR_INT.encode(buf, p.row);
        STRING_UTF8.encode(buf, p.moduleType);
        // The input data's field layout is defined by PanelInputWire, whose decode must read it
        // back in the same order.
        PanelInputWire.encode(buf, p.data);
        BOOL.encode(buf, p.buttonPressed);
    }

    private static PanelInputScreenPayload decode(ByteBuf buf) {
        BlockPos position = FmsNetworkWire.readPosition(buf);
        // The token is read second to match encode, then passed as the last component.
        UUID token = new UUID(buf.readLong(), buf.readLong());
        return new PanelInputScreenPayload(position, VAR_INT.decode(buf), VAR_INT.decode(buf),
            STRING_UTF8.decode(buf), PanelInputWire.decode(buf), BOOL.decode(buf), token);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
