package com.cyvavio.aeronauticsflybyinstruments.fms;

public final class FmsNavigatorRange {
    /** Distance in blocks within which a navigator off the module's contraption still reaches it. */
    public static final double LINK_RANGE = 256.0;

    private FmsNavigatorRange() {}

    public static boolean reachable(boolean sameContraption, double distanceSquared) {
        // Compared squared, so 256 blocks is 65536. A shared contraption ignores distance.
        return sameContraption || distanceSquared <= LINK_RANGE * LINK_RANGE;
    }
}
