package com.cyvavio.aeronauticsflybyinstruments.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Works out how a Modular Table joins same-facing tables in its plane, as a neighbor bit mask,
 * and which tile piece to use.
 *
 * <ul>
 *   <li>FRAME — neither the side nor the vertical neighbor is joined.</li>
 *   <li>HORIZONTAL — the side neighbor is joined, the vertical one is not.</li>
 *   <li>VERTICAL — the vertical neighbor is joined, the side one is not.</li>
 *   <li>INNER — side and vertical neighbors are joined, the diagonal one is not.</li>
 *   <li>WOOD — side, vertical and diagonal neighbors are all joined.</li>
 * </ul>
 */
public final class TableConnections {
    /** The piece for one tile; {@code suffix} is appended to the model name. */
    public enum Tile {
        /**
         * The suffix is appended to the model name; FRAME adds nothing.
         */
        FRAME(""), HORIZONTAL("_horizontal"), VERTICAL("_vertical"), INNER("_inner"), WOOD("_wood");

        public final String suffix;

        Tile(String suffix) {
            this.suffix = suffix;
        }
    }

    private TableConnections() {
    }

    /** Picks the tile from whether the side, vertical and diagonal neighbors are joined. */
    public static Tile tile(boolean side, boolean vertical, boolean diagonal) {
        // The diagonal counts only when both the side and vertical neighbors are joined.
        if (!side) {
            return vertical ? Tile.VERTICAL : Tile.FRAME;
        }
        if (!vertical) {
            return Tile.HORIZONTAL;
        }
        return diagonal ? Tile.WOOD : Tile.INNER;
    }

    /** True if {@code neighbor} is a Modular Table base facing the same way as {@code table}. */
    public static boolean joins(BlockState table, BlockState neighbor) {
        return neighbor.getBlock() instanceof ModularTableBaseBlock
                && neighbor.getValue(ModularTableBaseBlock.FACING) == table.getValue(ModularTableBaseBlock.FACING);
    }

    /** Bit for a 3x3x3 offset with components {@code -1..1}. */
    public static int bit(int dx, int dy, int dz) {
        // A base-3 index over the 27 offsets: (-1,-1,-1) is bit 0, (0,0,0) bit 13, (1,1,1) bit 26,
        // so it fits an int. Components must stay within -1..1.
        return 1 << ((dx + 1) * 9 + (dy + 1) * 3 + (dz + 1));
    }

    /** Reads the eight neighbors in the plane across the facing axis and records joined Modular Tables. */
    public static int mask(BlockGetter level, BlockPos pos, BlockState table) {
        Direction.Axis axis = table.getValue(ModularTableBaseBlock.FACING).getAxis();
        int mask = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    int along = switch (axis) {
                        case X -> dx;
                        case Y -> dy;
                        case Z -> dz;
                    };
                    // Skips offsets off the table's plane and the table itself, leaving eight
                    // neighbors.
                    if (along != 0 || (dx == 0 && dy == 0 && dz == 0)) {
                        continue;
                    }
                    // joins checks the block type before reading FACING, so a neighbor without
                    // that property is never read.
                    if (joins(table, level.getBlockState(pos.offset(dx, dy, dz)))) {
                        mask |= bit(dx, dy, dz);
                    }
                }
            }
        }
        return mask;
    }

    /** True if the neighbor at offset (dx, dy, dz) is joined in the stored mask. */
    public static boolean joined(int mask, int dx, int dy, int dz) {
        return (mask & bit(dx, dy, dz)) != 0;
    }

    /** True if the neighbor in the direction {@code dir} is joined in the stored mask. */
    public static boolean joined(int mask, Direction dir) {
        // A direction along the facing axis is never set in the mask, so it always gives false.
        return joined(mask, dir.getStepX(), dir.getStepY(), dir.getStepZ());
    }
}
