/*
 * Records one point of a route as a block offset plus a wire lane, with a codec that reads a
 * missing lane as 0.
 */
package com.cyvavio.aeronauticsflybyinstruments.wire;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;

public record WireAnchor(BlockPos offset, int lane) {
    public static final Codec<WireAnchor> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BlockPos.CODEC.fieldOf("offset").forGetter(WireAnchor::offset),
            Codec.INT.optionalFieldOf("lane", 0).forGetter(WireAnchor::lane)
    ).apply(instance, WireAnchor::new));

    public WireAnchor(BlockPos offset, int lane) {
        // Stores an immutable copy of the offset, and any lane outside 0..SUPPORT_LANES-1 throws,
        // including lanes decoded through CODEC.
        offset = offset.immutable();
        if (lane < 0 || lane >= WireRules.SUPPORT_LANES) throw new IllegalArgumentException("lane " + lane);
        this.offset = offset;
        this.lane = lane;
    }
}
