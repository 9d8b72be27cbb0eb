package com.cyvavio.aeronauticsflybyinstruments.wire;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * Decides where a wire attaches at each of its anchors, turning them into
 * {@link WireGeometry.Node}s.
 */
public final class WireLayout {
    private WireLayout() {
    }

    /** A node as much as the layout is concerned: where it is and how it sits. */
    public record Anchor(BlockPos offset, Direction facing, boolean connector, int lane,
                         Vec3 socketOffset, boolean known) {
        /** An anchor of which only the offset is known. */
        public static Anchor unknown(BlockPos offset, boolean connector) {
            // Facing, lane and socket are placeholders here; only the offset and connector flag
            // mean anything.
            return new Anchor(offset, Direction.UP, connector, 0, Vec3.ZERO, false);
        }
    }

    /** Resolve every anchor to the point the wire attaches at, relative to the holder. */
    public static List<WireGeometry.Node> nodes(List<Anchor> anchors) {
        List<WireGeometry.Node> nodes = new ArrayList<>(anchors.size());
        for (int sample = 0; sample < anchors.size(); sample++) {
            Anchor anchor = anchors.get(sample);
            // All points are relative to the holder, since the offset is added to the block-local
            // points.
            Vec3 origin = Vec3.atLowerCornerOf(anchor.offset());
            if (!anchor.known()) {
                // With no exit and a block-centre point, an unknown anchor sags and rounds like a
                // support.
                nodes.add(new WireGeometry.Node(origin.add(0.5, 0.5, 0.5), null));
            } else if (anchor.connector()) {
                // The exit is the facing normal, so the straight lead leaves along facing.
                // WireGeometry reads it only at the first and last node.
                nodes.add(new WireGeometry.Node(
                        origin.add(WireAttachPoints.connector(anchor.facing(), anchor.socketOffset())),
                        Vec3.atLowerCornerOf(anchor.facing().getNormal())));
            } else {
                // A support node places its lane across the direction from the previous to the next anchor.
                Vec3 before = Vec3.atLowerCornerOf(anchors.get(Math.max(0, sample - 1)).offset());
                // At either end the index clamps to the anchor itself, so the direction runs from
                // it to its one neighbour. Equal neighbour offsets give a zero direction, which
                // laneSide handles.
                Vec3 after = Vec3.atLowerCornerOf(anchors.get(Math.min(anchors.size() - 1, sample + 1)).offset());
                nodes.add(new WireGeometry.Node(
                        origin.add(WireAttachPoints.support(anchor.facing(), anchor.lane(), after.subtract(before))), null));
            }
        }
        return nodes;
    }
}
