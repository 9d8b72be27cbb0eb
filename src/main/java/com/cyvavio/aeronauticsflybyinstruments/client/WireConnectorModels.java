/*
 * Swaps each baked wire connector model, except the inventory variant, for a wrapper that shifts
 * its geometry. For each placed block, getModelData asks WireNodeBlock for the socket offset and
 * stores it as model data only when it is not near zero. getQuads then returns copies of every
 * quad with their four vertex positions moved by that offset; blocks without an offset get the
 * wrapped model's quads unchanged.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.wire.WireNodeBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.IQuadTransformer;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Shifts placed connector models by the socket offset of their block, carried as model data. The inventory
 * model is left unchanged.
 */
final class WireConnectorModels {
    /**
     * Socket offset in block units; when absent, getQuads leaves the model unshifted.
     */
    private static final ModelProperty<Vec3> OFFSET = new ModelProperty<>();

    private WireConnectorModels() {
    }

    static void wrapModels(ModelEvent.ModifyBakingResult event) {
        ResourceLocation connectorId = ModBlocks.WIRE_CONNECTOR.getId();
        // Matches on block id and variant, so every placed-state model of the connector is wrapped
        // and the item model keeps its original geometry.
        event.getModels().replaceAll((id, model) -> id.id().equals(connectorId)
                && !id.getVariant().equals("inventory")
                ? new SocketModel(model) : model);
    }

    private static final class SocketModel extends BakedModelWrapper<BakedModel> {
        private SocketModel(BakedModel original) {
            super(original);
        }

        @Override
        public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state,
                                      ModelData data) {
            Vec3 offset = WireNodeBlock.socketOffset(level, pos, state);
            // A squared length below 1.0E-8 (an offset shorter than 1.0E-4 blocks) counts as none,
            // and the incoming data is returned untouched.
            return offset.lengthSqr() < 1.0E-8 ? data
                    : data.derive().with(OFFSET, offset).build();
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side,
                                        RandomSource random, ModelData data, @Nullable RenderType renderType) {
            Vec3 offset = data.get(OFFSET);
            if (offset == null) {
                return super.getQuads(state, side, random, data, renderType);
            }

            // Shifted quads may leave their face, so all of them are returned unculled
            if (side != null) {
                return List.of();
            }

            // Collects the six face lists and then the general list of the wrapped model, shifting
            // each quad.
            ArrayList<BakedQuad> result = new ArrayList<>();
            for (Direction face : Direction.values()) {
                for (BakedQuad quad : super.getQuads(state, face, random, data, renderType)) {
                    result.add(shift(quad, offset));
                }
            }

            for (BakedQuad quad : super.getQuads(state, null, random, data, renderType)) {
                result.add(shift(quad, offset));
            }

            return result;
        }

        private static BakedQuad shift(BakedQuad quad, Vec3 offset) {
            // The vertex array is cloned so the wrapped model's quads stay unmoved; each vertex
            // keeps x, y, z as raw float bits in three consecutive ints at i * STRIDE + POSITION.
            int[] vertices = quad.getVertices().clone();
            for (int i = 0; i < 4; i++) {
                int o = i * IQuadTransformer.STRIDE + IQuadTransformer.POSITION;
                vertices[o] = Float.floatToRawIntBits(
                        Float.intBitsToFloat(vertices[o]) + (float) offset.x);
                vertices[o + 1] = Float.floatToRawIntBits(
                        Float.intBitsToFloat(vertices[o + 1]) + (float) offset.y);
                vertices[o + 2] = Float.floatToRawIntBits(
                        Float.intBitsToFloat(vertices[o + 2]) + (float) offset.z);
            }

            // Tint, face direction, sprite, shading and ambient occlusion are carried over
            // unchanged; only positions move.
            return new BakedQuad(vertices, quad.getTintIndex(), quad.getDirection(),
                    quad.getSprite(), quad.isShade(), quad.hasAmbientOcclusion());
        }
    }
}
