/*
 * Holds a partly built wire route as two parallel lists, block positions and one lane per
 * position, kept the same non-empty length. A route starts at a connector on lane 0, grows one
 * point per append and shrinks through undo, each returning a new record. CODEC stores it as named
 * fields; STREAM_CODEC sends it as two lists, lanes as var-ints.
 */
package com.cyvavio.aeronauticsflybyinstruments.wire;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record WireRouteInProgress(List<BlockPos> positions, List<Integer> lanes) {
    public static final Codec<WireRouteInProgress> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BlockPos.CODEC.listOf().fieldOf("positions").forGetter(WireRouteInProgress::positions),
            Codec.INT.listOf().fieldOf("lanes").forGetter(WireRouteInProgress::lanes)
    ).apply(instance, WireRouteInProgress::new));

    public static final StreamCodec<ByteBuf, WireRouteInProgress> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list()), WireRouteInProgress::positions,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), WireRouteInProgress::lanes,
            WireRouteInProgress::new
    );

    /**
     * Copies both lists so later changes to the caller's lists cannot reach the record, then
     * rejects mismatched lengths or an empty route.
     */
    public WireRouteInProgress {
        positions = List.copyOf(positions);
        lanes = List.copyOf(lanes);
        if (positions.size() != lanes.size() || positions.isEmpty()) {
            throw new IllegalArgumentException("route");
        }
    }

    public static WireRouteInProgress start(BlockPos connector) {
        return new WireRouteInProgress(List.of(connector.immutable()), List.of(0));
    }

    /**
     * No duplicate, span or capacity check happens here.
     */
    public WireRouteInProgress append(BlockPos pos, int lane) {
        var p = new ArrayList<>(positions);
        var l = new ArrayList<>(lanes);
        p.add(pos.immutable());
        l.add(lane);
        return new WireRouteInProgress(p, l);
    }

    /** Drops the last point; null when only the connector remains. */
    public WireRouteInProgress undo() {
        if (positions.size() <= 1) return null;
        // The subList views are copied by the constructor, so the result shares no storage with
        // this record.
        return new WireRouteInProgress(
                positions.subList(0, positions.size() - 1),
                lanes.subList(0, lanes.size() - 1));
    }

    public BlockPos last() {
        // Cannot fail on an empty list, since the constructor requires at least one position.
        return positions.getLast();
    }
}
