/*
 * Defines a wire node block that passes its properties and a one-entry parts table to
 * WireNodeBlock.
 */
package com.cyvavio.aeronauticsflybyinstruments.wire;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class WireSupportBlock extends WireNodeBlock {
    public static final int[][] PARTS = {
            { 4, 12, 0, 4 },
    };

    public WireSupportBlock(BlockBehaviour.Properties properties) {
        super(properties, PARTS);
    }
}
