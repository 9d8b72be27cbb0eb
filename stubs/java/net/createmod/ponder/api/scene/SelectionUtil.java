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

    /** Every position of the box spanned by the two corners (inclusive). */
    public Selection fromTo(BlockPos from, BlockPos to) {
        Set<BlockPos> positions = new LinkedHashSet<>();
        for (int x = Math.min(from.getX(), to.getX()); x <= Math.max(from.getX(), to.getX()); x++)
            for (int y = Math.min(from.getY(), to.getY()); y <= Math.max(from.getY(), to.getY()); y++)
                for (int z = Math.min(from.getZ(), to.getZ()); z <= Math.max(from.getZ(), to.getZ()); z++)
                    positions.add(new BlockPos(x, y, z));
        return new Selection(positions);
    }
}
