/*
 * A client-to-server request that names a block position, an action word, and two optional
 * arguments: a face and a damping value. STREAM_CODEC.composite encodes the four fields in the
 * listed order and rebuilds the record through its canonical constructor.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AttitudeReferenceActionPayload(BlockPos position, String action, String face, String damping)
        implements CustomPacketPayload {
    public static final Type<AttitudeReferenceActionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "attitude_reference_action"));

    public static final StreamCodec<ByteBuf, AttitudeReferenceActionPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, AttitudeReferenceActionPayload::position,
            ByteBufCodecs.STRING_UTF8, AttitudeReferenceActionPayload::action,
            ByteBufCodecs.STRING_UTF8, AttitudeReferenceActionPayload::face,
            ByteBufCodecs.STRING_UTF8, AttitudeReferenceActionPayload::damping,
            AttitudeReferenceActionPayload::new);

    /**
     * A null face or damping becomes an empty string. A sender whose action needs only one
     * argument can then pass null for the other, and the record still holds a string in every
     * argument field for the codec and the handler.
     */
    public AttitudeReferenceActionPayload {
        position = position.immutable();
        face = face == null ? "" : face;
        damping = damping == null ? "" : damping;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
