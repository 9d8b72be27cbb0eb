/*
 * Server-to-client snapshot of one attitude indicator on a modular table, addressed by table
 * position and grid column and row. The of factory turns an AttitudeIndicatorFeed.Sample into the
 * record, and the codec writes the fields in declaration order.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import com.cyvavio.aeronauticsflybyinstruments.panel.AttitudeIndicatorFeed;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AttitudeDisplayPayload(
        BlockPos position,
        int column,
        int row,
        int status,
        float pitch,
        float roll,
        float agl,
        boolean altitudeTape,
        float speed,
        boolean speedTape
) implements CustomPacketPayload {
    public static final Type<AttitudeDisplayPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "attitude_display"));

    public static final StreamCodec<ByteBuf, AttitudeDisplayPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                BlockPos.STREAM_CODEC.encode(buf, payload.position);
                ByteBufCodecs.VAR_INT.encode(buf, payload.column);
                ByteBufCodecs.VAR_INT.encode(buf, payload.row);
                ByteBufCodecs.VAR_INT.encode(buf, payload.status);
                ByteBufCodecs.FLOAT.encode(buf, payload.pitch);
                ByteBufCodecs.FLOAT.encode(buf, payload.roll);
                ByteBufCodecs.FLOAT.encode(buf, payload.agl);
                ByteBufCodecs.BOOL.encode(buf, payload.altitudeTape);
                ByteBufCodecs.FLOAT.encode(buf, payload.speed);
                ByteBufCodecs.BOOL.encode(buf, payload.speedTape);
            },
            buf -> new AttitudeDisplayPayload(
                    BlockPos.STREAM_CODEC.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.FLOAT.decode(buf),
                    ByteBufCodecs.FLOAT.decode(buf),
                    ByteBufCodecs.FLOAT.decode(buf),
                    ByteBufCodecs.BOOL.decode(buf),
                    ByteBufCodecs.FLOAT.decode(buf),
                    ByteBufCodecs.BOOL.decode(buf)));

    /**
     * Copies a possibly mutable position, so later moves of a MutableBlockPos don't change the
     * payload.
     */
    public AttitudeDisplayPayload {
        position = position.immutable();
    }

    public static AttitudeDisplayPayload of(BlockPos position, int column, int row,
                                            AttitudeIndicatorFeed.Sample sample) {
        // Status travels as its enum ordinal, so the client must decode against the same constant
        // order, or a reordered enum would show the wrong status. Sample values are narrowed to
        // float, so a pitch of 12.3456789012 arrives as about 12.345679.
        return new AttitudeDisplayPayload(position, column, row, sample.status().ordinal(),
                (float) sample.pitch(), (float) sample.roll(), (float) sample.agl(),
                sample.altitudeTape(), (float) sample.speed(), sample.speedTape());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
