package com.cyvavio.aeronauticsflybyinstruments.wire;

import java.util.List;

import net.minecraft.core.BlockPos;

public final class WireRules {
    /** Wires a connector can terminate. */
    public static final int CONNECTOR_CAPACITY = 4;

    /** Parallel wires a single anchor line can carry side by side. */
    public static final int SUPPORT_LANES = 3;

    private WireRules() {}

    public enum Check {
        OK(null),
        /** Span longer than the allowed maximum. */
        TOO_LONG("too_long"),
        /** The route already has the maximum number of points. */
        TOO_MANY_POINTS("too_many_points"),
        /** The point is already part of the route. */
        ALREADY_IN_ROUTE("already_in_route"),
        FULL("full"),
        OTHER_STRUCTURE("other_structure");

        private final String key;

        Check(String key) {
            this.key = key;
        }

        public String translationKey() {
            return key == null ? null : "message.aeronautics_fly_by_instruments.wire." + key;
        }
    }

    public static Check canAppend(List<BlockPos> route, BlockPos next, int maxSpan, int maxAnchors) {
        // The checks run in order, so a duplicate point is reported before count or span problems.
        if (route.contains(next)) return Check.ALREADY_IN_ROUTE;
        if (route.size() + 1 > maxAnchors) return Check.TOO_MANY_POINTS;
        // Squared distances are compared, and the double cast avoids int overflow. With maxSpan 8
        // the limit is 64, so a span of 9 blocks (81) is too long.
        if (!route.isEmpty() && route.getLast().distSqr(next) > ((double) maxSpan) * maxSpan)
            return Check.TOO_LONG;
        return Check.OK;
    }

    /**
     * Wire consumed by a span, rounded up, at least one. The small tolerance keeps an
     * exact multiple of blocksPerItem from being charged an extra item.
     */
    public static int cost(double length, int blocksPerItem) {
        // A blocksPerItem of zero or less counts as 1. With 4 blocks per item, length 8 costs 2,
        // 8.1 costs 3 and 0 costs 1.
        return Math.max(1, (int) Math.ceil(length / Math.max(1, blocksPerItem) - 1e-9));
    }

    /** First free lane of a node, or -1. */
    public static int freeLane(List<Integer> usedLanes) {
        // Used lanes outside 0 to SUPPORT_LANES - 1 never block a lane.
        for (int lane = 0; lane < SUPPORT_LANES; lane++) {
            if (!usedLanes.contains(lane)) return lane;
        }
        return -1;
    }
}
