// Stand-in for Sable's SubLevelAccess (host class, not the real mod): what any sub-level exposes (its logical pose).
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.companion.math.Pose3dc;

public interface SubLevelAccess {
    /** The pose the game logic uses this tick (sub-level to world). */
    Pose3dc logicalPose();
}
