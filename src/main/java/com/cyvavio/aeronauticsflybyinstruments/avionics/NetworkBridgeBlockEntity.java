/*
 * Block entity for the network bridge, reporting the endpoint type "network_bridge". It tells its
 * peripheral event handler when the chunk unloads or the block is removed, and does so before the
 * base class runs.
 */
package com.cyvavio.aeronauticsflybyinstruments.avionics;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.integration.PeripheralBinding;
import com.cyvavio.aeronauticsflybyinstruments.integration.PeripheralEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class NetworkBridgeBlockEntity extends BlockEntity implements AvionicsEndpoint {

    /**
     * Starts out bound to an empty anonymous Bridge handler, so its event calls do nothing until
     * the binding holds something else.
     */
    private final PeripheralBinding<PeripheralEvents.Bridge> peripheral =
            new PeripheralBinding<>(new PeripheralEvents.Bridge() {});

    public NetworkBridgeBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.NETWORK_BRIDGE_ENTITY.get(), pos, state);
    }

    public PeripheralBinding<PeripheralEvents.Bridge> peripheral() {
        return peripheral;
    }

    @Override
    public String avionicsType() {
        return "network_bridge";
    }

    @Override
    public void onChunkUnloaded() {
        // Without this event the peripheral would stay registered with the network manager for a
        // bridge that is no longer loaded.
        peripheral.events().onBridgeUnloaded();
        super.onChunkUnloaded();
    }

    @Override
    public void setRemoved() {
        peripheral.events().onBridgeUnloaded();
        super.setRemoved();
    }
}
