/*
 * Carries the state of an attitude indicator screen as one custom network payload. It holds the
 * block position, a column and row, an interaction token, text for status, attitude, altimeter and
 * velocity, the pitch, roll, AGL and speed values, and two tape flags. STREAM_CODEC writes the
 * fields one at a time in declaration order and reads them back in that same order into a new
 * record, so both halves must change together whenever a field is added, removed or moved.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AttitudeIndicatorScreenPayload(
        BlockPos position,
        int column,
        int row,
        UUID interactionToken,
        String status,
        String attitude,
        String altimeter,
        double pitch,
        double roll,
        double agl,
        boolean altitudeTape,
        String velocity,
        double speed,
        boolean speedTape) implements CustomPacketPayload {
    /**
     * Identifier under which this payload is registered and recognized on the wire; it must differ
     * from every other payload id in the aeronautics_fly_by_instruments namespace.
     */
    public static final Type<AttitudeIndicatorScreenPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "attitude_indicator_screen"));

    /**
     * The encoder and decoder are separate lambdas, so each field must sit in the same position
     * with the same codec on both sides. Swapping two DOUBLE lines on one side only would swap
     * those values, such as pitch and roll, and a mismatched codec would misread every later
     * field.
     */
    public static final StreamCodec<ByteBuf, AttitudeIndicatorScreenPayload> STREAM_CODEC = StreamCodec.of((buffer, payload) -> {
        BlockPos.STREAM_CODEC.encode(buffer, payload.position);
        // Column and row use VAR_INT, so small values take fewer bytes than a fixed four-byte int.
        ByteBufCodecs.VAR_INT.encode(buffer, payload.column);
        ByteBufCodecs.VAR_INT.encode(buffer, payload.row);
        UUIDUtil.STREAM_CODEC.encode(buffer, payload.interactionToken);
        ByteBufCodecs.STRING_UTF8.encode(buffer, payload.status);
        ByteBufCodecs.STRING_UTF8.encode(buffer, payload.attitude);
        ByteBufCodecs.STRING_UTF8.encode(buffer, payload.altimeter);
        ByteBufCodecs.DOUBLE.encode(buffer, payload.pitch);
        ByteBufCodecs.DOUBLE.encode(buffer, payload.roll);
        ByteBufCodecs.DOUBLE.encode(buffer, payload.agl);
        ByteBufCodecs.BOOL.encode(buffer, payload.altitudeTape);
        ByteBufCodecs.STRING_UTF8.encode(buffer, payload.velocity);
        ByteBufCodecs.DOUBLE.encode(buffer, payload.speed);
        ByteBufCodecs.BOOL.encode(buffer, payload.speedTape);
    }, buffer -> new AttitudeIndicatorScreenPayload(
            BlockPos.STREAM_CODEC.decode(buffer),
            ByteBufCodecs.VAR_INT.decode(buffer),
            ByteBufCodecs.VAR_INT.decode(buffer),
            UUIDUtil.STREAM_CODEC.decode(buffer),
            ByteBufCodecs.STRING_UTF8.decode(buffer),
            ByteBufCodecs.STRING_UTF8.decode(buffer),
            ByteBufCodecs.STRING_UTF8.decode(buffer),
            ByteBufCodecs.DOUBLE.decode(buffer),
            ByteBufCodecs.DOUBLE.decode(buffer),
            ByteBufCodecs.DOUBLE.decode(buffer),
            ByteBufCodecs.BOOL.decode(buffer),
            ByteBufCodecs.STRING_UTF8.decode(buffer),
            ByteBufCodecs.DOUBLE.decode(buffer),
            ByteBufCodecs.BOOL.decode(buffer)));

    /**
     * Stores the position as an immutable BlockPos, so a mutable position that its owner moves
     * later cannot change the payload; a null position throws here.
     */
    public AttitudeIndicatorScreenPayload {
        position = position.immutable();
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
