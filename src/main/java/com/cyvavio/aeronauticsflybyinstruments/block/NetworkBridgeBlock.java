/*
 * Declares the network bridge block, which has a single block state and serves to create a
 * NetworkBridgeBlockEntity at its position; all reading of the avionics network happens in that
 * entity.
 */
package com.cyvavio.aeronauticsflybyinstruments.block;

import com.mojang.serialization.MapCodec;
import com.cyvavio.aeronauticsflybyinstruments.avionics.NetworkBridgeBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lets a ComputerCraft computer read the avionics network it is wired into. The block holds no
 * state of its own and does not tick; the bridge entity answers when asked.
 */
public final class NetworkBridgeBlock extends BaseEntityBlock {
    /**
     * Built from the block properties alone; codec() returns it.
     */
    public static final MapCodec<NetworkBridgeBlock> CODEC = simpleCodec(NetworkBridgeBlock::new);

    public NetworkBridgeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // With no getTicker override, BaseEntityBlock's default of no ticker applies, so the
        // entity runs only when called.
        return new NetworkBridgeBlockEntity(pos, state);
    }
}
