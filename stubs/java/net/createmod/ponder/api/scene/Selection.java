// Stand-in for Ponder's Selection (host class, not the real library): a set of block positions in a scene.
package net.createmod.ponder.api.scene;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

public class Selection implements Iterable<BlockPos> {
    private final Set<BlockPos> positions;

    public Selection(Set<BlockPos> positions) {
        this.positions = Collections.unmodifiableSet(new LinkedHashSet<>(positions));
    }

    public static Selection of(BlockPos... positions) {
        return new Selection(new LinkedHashSet<>(java.util.Arrays.asList(positions)));
    }

    public Set<BlockPos> positions() {
        return positions;
    }

    @Override
    public Iterator<BlockPos> iterator() {
        return positions.iterator();
    }

    @Override
    public String toString() {
        return "Selection" + positions;
    }
}
