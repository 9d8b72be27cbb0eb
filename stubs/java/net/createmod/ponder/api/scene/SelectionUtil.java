// Stand-in for Ponder's SelectionUtil (host class, not the real library): builds selections of scene positions.
package net.createmod.ponder.api.scene;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.IntSupplier;

import net.minecraft.core.BlockPos;

public class SelectionUtil {
    private final IntSupplier sceneSize;

    public SelectionUtil(IntSupplier sceneSize) {
        this.sceneSize = sceneSize;
    }

    public Selection position(BlockPos pos) {
        return Selection.of(pos.immutable());
    }

    public Selection position(int x, int y, int z) {
        return Selection.of(new BlockPos(x, y, z));
    }

    /** Every position of the box spanned by the two corners (inclusive). */
    public Selection fromTo(BlockPos from, BlockPos to) {
        Set<BlockPos> positions = new LinkedHashSet<>();
        for (int x = Math.min(from.getX(), to.getX()); x <= Math.max(from.getX(), to.getX()); x++)
            for (int y = Math.min(from.getY(), to.getY()); y <= Math.max(from.getY(), to.getY()); y++)
                for (int z = Math.min(from.getZ(), to.getZ()); z <= Math.max(from.getZ(), to.getZ()); z++)
                    positions.add(new BlockPos(x, y, z));
        return new Selection(positions);
    }

    public Selection fromTo(int x, int y, int z, int x2, int y2, int z2) {
        return fromTo(new BlockPos(x, y, z), new BlockPos(x2, y2, z2));
    }

    public Selection layer(int y) {
        return fromTo(new BlockPos(0, y, 0), new BlockPos(sceneSize.getAsInt() - 1, y, sceneSize.getAsInt() - 1));
    }

    public Selection everywhere() {
        return fromTo(new BlockPos(0, 0, 0), new BlockPos(sceneSize.getAsInt() - 1, sceneSize.getAsInt() - 1, sceneSize.getAsInt() - 1));
    }
}
