/*
 * Carries one scroll command from client to server: the table position, the face that was hit, the
 * exact hit point and a signed direction. The server handler resolves the targeted module from the
 * face and hit point itself, and ignores a direction of zero. encode and decode write and read the
 * fields in record order.
 */
package com.cyvavio.aeronauticsflybyinstruments.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** One discrete scroll command for the actual panel that was hit. */
public record PanelScrollPayload(BlockPos position, Direction face, Vec3 hit, int direction) implements CustomPacketPayload {
    public static final Type<PanelScrollPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "panel_scroll"));
    public static final StreamCodec<ByteBuf, PanelScrollPayload> STREAM_CODEC =
            StreamCodec.of(PanelScrollPayload::encode, PanelScrollPayload::decode);

    public PanelScrollPayload {
        // Stores an immutable copy so a mutable position passed in cannot change the payload
        // later.
        position = position.immutable();
    }

    private static void encode(final ByteBuf buf, final PanelScrollPayload p) {
        BlockPos.STREAM_CODEC.encode(buf, p.position);
        Direction.STREAM_CODEC.encode(buf, p.face);
        // The hit point is sent as three raw doubles, keeping full precision for module lookup on
        // the server.
        buf.writeDouble(p.hit.x);
        buf.writeDouble(p.hit.y);
        buf.writeDouble(p.hit.z);
        ByteBufCodecs.VAR_INT.encode(buf, p.direction);
    }

    private static PanelScrollPayload decode(final ByteBuf buf) {
        // Arguments are evaluated left to right, matching the write order in encode.
        return new PanelScrollPayload(BlockPos.STREAM_CODEC.decode(buf), Direction.STREAM_CODEC.decode(buf),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()), ByteBufCodecs.VAR_INT.decode(buf));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
