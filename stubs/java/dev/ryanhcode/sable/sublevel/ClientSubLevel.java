// Stand-in for Sable's ClientSubLevel (host class, not the real mod): a client copy of a sub-level with an interpolated render pose.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import net.minecraft.world.level.Level;

/** Each pose update counts as one tick: renderPose(partialTick) blends the previous pose into the current one. */
public class ClientSubLevel extends SubLevel {
    private final Pose3d previous = new Pose3d();
    private boolean posed;

    public ClientSubLevel(Level level) {
        super(level);
    }

    @Override
    protected void applyPose(Pose3dc next) {
        // The first pose has nothing to blend from.
        previous.set(posed ? pose : next);
        posed = true;
        super.applyPose(next);
    }

    /** The pose between the previous and the current update, at partialTick in [0, 1]. */
    public Pose3dc renderPose(float partialTick) {
        return previous.lerp(pose, partialTick);
    }
}
