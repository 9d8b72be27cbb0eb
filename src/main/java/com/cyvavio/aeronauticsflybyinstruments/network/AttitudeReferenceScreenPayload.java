/*
 * A server-to-client snapshot of an attitude reference unit, built by
 * AttitudeReferenceNetwork.state and passed on the client to AttitudeReferenceClient.openOrUpdate.
 * It holds the nose and up faces as serialized names, the pitch and roll offsets, the damping id,
 * the reading's status, pitch, roll and heading, and whether the unit is on a sub-level. The
 * hand-written codec writes and reads these fields in declaration order.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AttitudeReferenceScreenPayload(
        BlockPos position,
        String nose,
        String up,
        double pitchOffset,
        double rollOffset,
        String damping,
        String status,
        double pitch,
        double roll,
        double heading,
        boolean onSubLevel) implements CustomPacketPayload {
    public static final Type<AttitudeReferenceScreenPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "attitude_reference_screen"));

    /**
     * The encoder and decoder must keep the same field order and codecs. Strings and doubles
     * alternate here in groups, so dropping or moving one line on either side shifts every later
     * value into the wrong field.
     */
    public static final StreamCodec<ByteBuf, AttitudeReferenceScreenPayload> STREAM_CODEC = StreamCodec.of((buffer, payload) -> {
        BlockPos.STREAM_CODEC.encode(buffer, payload.position);
        ByteBufCodecs.STRING_UTF8.encode(buffer, payload.nose);
        ByteBufCodecs.STRING_UTF8.encode(buffer, payload.up);
        ByteBufCodecs.DOUBLE.encode(buffer, payload.pitchOffset);
        ByteBufCodecs.DOUBLE.encode(buffer, payload.rollOffset);
        ByteBufCodecs.STRING_UTF8.encode(buffer, payload.damping);
        ByteBufCodecs.STRING_UTF8.encode(buffer, payload.status);
        ByteBufCodecs.DOUBLE.encode(buffer, payload.pitch);
        ByteBufCodecs.DOUBLE.encode(buffer, payload.roll);
        ByteBufCodecs.DOUBLE.encode(buffer, payload.heading);
        ByteBufCodecs.BOOL.encode(buffer, payload.onSubLevel);
    }, buffer -> new AttitudeReferenceScreenPayload(
            BlockPos.STREAM_CODEC.decode(buffer),
            ByteBufCodecs.STRING_UTF8.decode(buffer),
            ByteBufCodecs.STRING_UTF8.decode(buffer),
            ByteBufCodecs.DOUBLE.decode(buffer),
            ByteBufCodecs.DOUBLE.decode(buffer),
            ByteBufCodecs.STRING_UTF8.decode(buffer),
            ByteBufCodecs.STRING_UTF8.decode(buffer),
            ByteBufCodecs.DOUBLE.decode(buffer),
            ByteBufCodecs.DOUBLE.decode(buffer),
            ByteBufCodecs.DOUBLE.decode(buffer),
            ByteBufCodecs.BOOL.decode(buffer)));

    /**
     * The position is stored immutable, so a mutable BlockPos given by the caller cannot change
     * the snapshot later.
     */
    public AttitudeReferenceScreenPayload {
        position = position.immutable();
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
