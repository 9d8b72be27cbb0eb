package com.cyvavio.aeronauticsflybyinstruments.wire;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Builds wire centre lines from routes or node positions.
 *
 * <p>Each point is turned into {@linkplain WireLayout.Anchor anchor} form first. Positions that
 * are not loaded, or hold no wire node, become unknown anchors.
 */
public final class WirePath {

    private WirePath() {}

    /** The centre line of a stored route, with offsets relative to {@code holder}. */
    public static List<Vec3> centreLine(Level level, BlockPos holder, WireRoute route) {
        List<WireLayout.Anchor> anchors = new ArrayList<>(route.anchors().size());
        for (int i = 0; i < route.anchors().size(); i++) {
            WireAnchor anchor = route.anchors().get(i);
            // The first and last anchors are the cable ends.
            boolean cable = i == 0 || i == route.anchors().size() - 1;
            anchors.add(anchor(level, holder, anchor.offset(), cable, anchor.lane()));
        }
        return WireGeometry.centreLine(WireLayout.nodes(anchors));
    }

    /** The centre line through absolute positions, with both ends as connectors. */
    public static List<Vec3> centreLine(Level level, List<BlockPos> positions, List<Integer> lanes) {
        List<WireLayout.Anchor> anchors = new ArrayList<>(positions.size());
        for (int i = 0; i < positions.size(); i++) {
            boolean cable = i == 0 || i == positions.size() - 1;
            // Absolute positions pass as offsets from the origin.
            anchors.add(anchor(level, BlockPos.ZERO, positions.get(i), cable, lanes.get(i)));
        }
        return WireGeometry.centreLine(WireLayout.nodes(anchors));
    }

    /** The wire being strung, ending loose at {@code hand}. */
    public static List<Vec3> previewLine(Level level, List<BlockPos> positions, List<Integer> lanes, Vec3 hand) {
        List<WireLayout.Anchor> anchors = new ArrayList<>(positions.size());
        for (int i = 0; i < positions.size(); i++)
            anchors.add(anchor(level, BlockPos.ZERO, positions.get(i), i == 0, lanes.get(i)));

        List<WireGeometry.Node> nodes = new ArrayList<>(WireLayout.nodes(anchors));
        // The hand is appended after the laid-out nodes as a free end.
        nodes.add(new WireGeometry.Node(hand, null));
        return WireGeometry.centreLine(nodes);
    }

    static WireLayout.Anchor anchor(Level level, BlockPos origin, BlockPos offset, boolean connector, int lane) {
        // An unknown anchor keeps its offset and connector flag, so the line still passes through
        // it.
        BlockPos pos = origin.offset(offset);
        // An unloaded end has no face or socket to read.
        if (!level.isLoaded(pos))
            return WireLayout.Anchor.unknown(offset, connector);

        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof WireNodeBlock))
            return WireLayout.Anchor.unknown(offset, connector);

        // Only connectors hang on a socket.
        boolean hangs = state.getBlock() instanceof WireConnectorBlock;
        return new WireLayout.Anchor(offset, state.getValue(WireNodeBlock.FACING), hangs, lane,
                WireNodeBlock.socketOffset(level, pos, state), true);
    }
}
