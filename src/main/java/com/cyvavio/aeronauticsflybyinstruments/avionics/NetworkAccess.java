/*
 * World queries used by network discovery. By default a block has no wire connector and no docked
 * partners.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

public interface NetworkAccess {
    boolean isLoaded(BlockPos position);
    String endpointType(BlockPos position);
    @Nullable
    default WireConnectorView wireConnector(BlockPos position) { return null; }
    default List<BlockPos> docked(BlockPos position) { return List.of(); }

    /**
     * A wire connector, the endpoint block it belongs to, and the positions at the far ends of its
     * wires.
     */
    record WireConnectorView(BlockPos host, List<BlockPos> farEnds) {
        /**
         * The far-end list is copied so later changes to the caller's list do not reach the view.
         */
        public WireConnectorView { farEnds = List.copyOf(farEnds); }
    }
}
