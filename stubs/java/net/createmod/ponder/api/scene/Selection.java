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

    public boolean test(BlockPos pos) {
        return positions.contains(pos);
    }

    public Set<BlockPos> positions() {
        return positions;
    }

    public Selection add(Selection other) {
        Set<BlockPos> all = new LinkedHashSet<>(positions);
        all.addAll(other.positions);
        return new Selection(all);
    }

    public Selection substract(Selection other) {
        Set<BlockPos> rest = new LinkedHashSet<>(positions);
        rest.removeAll(other.positions);
        return new Selection(rest);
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
