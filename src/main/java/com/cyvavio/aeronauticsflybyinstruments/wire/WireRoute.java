package com.cyvavio.aeronauticsflybyinstruments.wire;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;

import org.jetbrains.annotations.Nullable;

/**
 * One strand of cable: the ordered run of nodes it visits.
 *
 * <p>Offsets are relative to whichever node holds the copy. The ends are the connectors;
 * everything between is a support.
 *
 * @param anchors the run from one connector to the other, holding nodes by offset
 */
public record WireRoute(UUID id, List<WireAnchor> anchors) {

    public static final Codec<WireRoute> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            UUIDUtil.CODEC.fieldOf("id").forGetter(WireRoute::id),
            WireAnchor.CODEC.listOf().fieldOf("anchors").forGetter(WireRoute::anchors)
    ).apply(inst, WireRoute::new));

    public WireRoute {
        // Stores an immutable copy, so callers cannot change the route afterwards.
        anchors = List.copyOf(anchors);
        // Fewer than two anchors, or any repeated offset, is rejected. So at most one anchor sits
        // at offset zero.
        if (anchors.size() < 2)
            throw new IllegalArgumentException("A wire needs two connectors");
        Set<BlockPos> seen = new HashSet<>();
        for (WireAnchor anchor : anchors)
            if (!seen.add(anchor.offset()))
                throw new IllegalArgumentException("Repeated anchor " + anchor.offset());
    }

    /** The run as strung: {@code lanes} pairs with {@code positions} one for one. */
    public static WireRoute of(UUID id, List<BlockPos> positions, List<Integer> lanes) {
        // The first position becomes the origin, making the first anchor zero. Empty positions, or
        // fewer lanes than positions, throw.
        BlockPos origin = positions.getFirst();
        List<WireAnchor> anchors = new ArrayList<>(positions.size());
        for (int i = 0; i < positions.size(); i++)
            anchors.add(new WireAnchor(positions.get(i).subtract(origin), lanes.get(i)));
        return new WireRoute(id, anchors);
    }

    /** The route with offsets made relative to {@code origin}. */
    public WireRoute rebasedTo(BlockPos origin) {
        // For example, offsets (0,0,0) and (3,0,0) rebased to (3,0,0) become (-3,0,0) and (0,0,0).
        return new WireRoute(id, anchors.stream()
                .map(anchor -> new WireAnchor(anchor.offset().subtract(origin), anchor.lane()))
                .toList());
    }

    /** The route with every offset mapped through {@code offset}. */
    public WireRoute transformed(UnaryOperator<BlockPos> offset) {
        // Lanes and order are kept; only offsets change.
        return new WireRoute(id, anchors.stream()
                .map(anchor -> new WireAnchor(offset.apply(anchor.offset()), anchor.lane()))
                .toList());
    }

    /** Whether the holding node is the route's first anchor. */
    public boolean ownedByHolder() {
        return anchors.getFirst().offset().equals(BlockPos.ZERO);
    }

    /** The holding node's own anchor, or {@code null} when the route has none at its offset. */
    @Nullable
    public WireAnchor self() {
        for (WireAnchor anchor : anchors)
            if (anchor.offset().equals(BlockPos.ZERO))
                return anchor;
        return null;
    }

    /** The offset of the other end when the holding node is one end, otherwise {@code null}. */
    @Nullable
    public BlockPos farEnd() {
        // Offsets are unique, so at most one end can be zero.
        if (anchors.getFirst().offset().equals(BlockPos.ZERO))
            return anchors.getLast().offset();
        if (anchors.getLast().offset().equals(BlockPos.ZERO))
            return anchors.getFirst().offset();
        // A node in the middle of a route has no single far end.
        return null;
    }

    /** The length of the straight runs between the nodes, in blocks. */
    public double length() {
        return length(anchors.stream().map(WireAnchor::offset).toList());
    }

    public static double length(List<BlockPos> nodes) {
        double total = 0;
        // Straight-line distance per step: (0,0,0) to (3,4,0) adds 5. Fewer than two nodes gives
        // 0.
        for (int i = 1; i < nodes.size(); i++)
            total += Math.sqrt(nodes.get(i - 1).distSqr(nodes.get(i)));
        return total;
    }
}
