/*
 * Replaces the baked block models of the modular table base, except the inventory variant, with a
 * wrapper that reshapes the geometry for each placed block. When models are baked, one atlas
 * sprite is looked up per connection tile, and that map is shared by every wrapper. For each
 * block, getModelData stores a neighbour connection mask from TableConnections in the model data,
 * and getQuads reads it back. It drops side-textured faces that point at joined neighbours and
 * cuts each top-textured face into four quarters, each textured by the joins along its two edges
 * and its diagonal.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.block.TableConnections;
import com.cyvavio.aeronauticsflybyinstruments.block.TableConnections.Tile;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.IQuadTransformer;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

import org.jetbrains.annotations.Nullable;

public final class ModularTableModels {
    private static final ResourceLocation TOP = texture("modular_table_top");
    private static final ResourceLocation SIDE = texture("modular_table_side");
    /**
     * Carries the connection mask from getModelData to getQuads; an absent or zero mask returns
     * the baked quads untouched.
     */
    private static final ModelProperty<Integer> MASK = new ModelProperty<>();

    private ModularTableModels() {}

    public static void register(IEventBus bus) {
        // The bus passed here must be the one firing ModelEvent.ModifyBakingResult, or tables keep
        // their plain baked model.
        bus.addListener(ModularTableModels::wrapModels);
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("aeronautics_fly_by_instruments", "block/" + name);
    }

    private static void wrapModels(ModelEvent.ModifyBakingResult event) {
        Map<Tile, TextureAtlasSprite> tiles = new EnumMap<>(Tile.class);
        // Each tile's sprite name is the top texture name plus that tile's suffix; the map is
        // built once per bake.
        for (Tile tile : Tile.values())
            tiles.put(tile, event.getTextureGetter().apply(
                    new Material(InventoryMenu.BLOCK_ATLAS, texture("modular_table_top" + tile.suffix))));

        ResourceLocation tableId = ModBlocks.MODULAR_TABLE_BASE.getId();
        // Only non-inventory variants of the table base are wrapped, so the inventory variant
        // keeps its original model.
        event.getModels().replaceAll((id, baked) -> id.id().equals(tableId) && !id.getVariant().equals("inventory")
                ? new TableModel(baked, tiles)
                : baked);
    }

    private static final class TableModel extends BakedModelWrapper<BakedModel> {
        private final Map<Tile, TextureAtlasSprite> tiles;

        private TableModel(BakedModel original, Map<Tile, TextureAtlasSprite> tiles) {
            super(original);
            this.tiles = tiles;
        }

        @Override
        public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) {
            // Derives from the incoming data, so existing properties are kept and the mask is
            // added alongside them.
            return data.derive().with(MASK, TableConnections.mask(level, pos, state)).build();
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random,
                ModelData data, @Nullable RenderType renderType) {
            List<BakedQuad> quads = super.getQuads(state, side, random, data, renderType);
            Integer mask = data.get(MASK);
            if (mask == null || mask == 0)
                return quads;

            // Drop side faces towards joined neighbours and retile the top faces.
            List<BakedQuad> result = new ArrayList<>(quads.size() + 3);
            for (BakedQuad quad : quads) {
                ResourceLocation sprite = quad.getSprite().contents().name();
                // Quads are sorted by sprite name, not face direction, so only side-textured faces
                // can be culled and only top-textured faces split.
                if (sprite.equals(SIDE) && TableConnections.joined(mask, quad.getDirection()))
                    continue;
                if (sprite.equals(TOP)) {
                    split(quad, mask, result);
                    continue;
                }
                result.add(quad);
            }
            return result;
        }

        // Splits a top quad into four quarters, each textured with the tile matching its neighbours.
        private void split(BakedQuad quad, int mask, List<BakedQuad> output) {
            TextureAtlasSprite sprite = quad.getSprite();
            int[] data = quad.getVertices();
            // sIndex and tIndex record whether each vertex's UV sits at the sprite's low (0) or
            // high (1) edge; for example, u at getU1 gives (u1-u0)/(u1-u0) = 1. corner[s][t] then
            // holds the position at that UV corner, and every slot fills only when the four
            // vertices sit on the sprite's four corners.
            int[] sIndex = new int[4], tIndex = new int[4];
            float[][][] corner = new float[2][2][];
            for (int i = 0; i < 4; i++) {
                int offset = i * IQuadTransformer.STRIDE;
                sIndex[i] = Math.round((Float.intBitsToFloat(data[offset + IQuadTransformer.UV0]) - sprite.getU0())
                        / (sprite.getU1() - sprite.getU0()));
                tIndex[i] = Math.round((Float.intBitsToFloat(data[offset + IQuadTransformer.UV0 + 1]) - sprite.getV0())
                        / (sprite.getV1() - sprite.getV0()));
                corner[sIndex[i]][tIndex[i]] = new float[] {
                        Float.intBitsToFloat(data[offset + IQuadTransformer.POSITION]),
                        Float.intBitsToFloat(data[offset + IQuadTransformer.POSITION + 1]),
                        Float.intBitsToFloat(data[offset + IQuadTransformer.POSITION + 2])
                };
            }

            // World directions of increasing s (corner [0][0] to [1][0]) and increasing t (corner
            // [0][0] to [0][1]); their normals turn a quarter's sides into neighbour offsets.
            Direction uDir = step(corner[0][0], corner[1][0]);
            Direction vDir = step(corner[0][0], corner[0][1]);
            Tile[][] picked = new Tile[2][2];
            boolean plain = true;
            for (int qs = 0; qs < 2; qs++) {
                for (int qt = 0; qt < 2; qt++) {
                    // Index 0 maps to the negative step and 1 to the positive; for example, qs=0,
                    // qt=1 checks -uDir, +vDir and their sum as the diagonal.
                    int su = qs * 2 - 1, sv = qt * 2 - 1;
                    Vec3i uOffset = uDir.getNormal().multiply(su);
                    Vec3i vOffset = vDir.getNormal().multiply(sv);
                    Vec3i diagonal = uOffset.offset(vOffset);
                    picked[qs][qt] = TableConnections.tile(
                            TableConnections.joined(mask, uOffset.getX(), uOffset.getY(), uOffset.getZ()),
                            TableConnections.joined(mask, vOffset.getX(), vOffset.getY(), vOffset.getZ()),
                            TableConnections.joined(mask, diagonal.getX(), diagonal.getY(), diagonal.getZ()));
                    plain &= picked[qs][qt] == Tile.FRAME;
                }
            }
            // When every quarter gets FRAME, the face is emitted as baked rather than as four
            // quads.
            if (plain) {
                output.add(quad);
                return;
            }

            for (int qs = 0; qs < 2; qs++) {
                for (int qt = 0; qt < 2; qt++) {
                    TextureAtlasSprite tile = tiles.get(picked[qs][qt]);
                    // Cloning keeps every other vertex attribute from the original; only position
                    // and UV are rewritten below.
                    int[] vertices = data.clone();
                    for (int i = 0; i < 4; i++) {
                        int offset = i * IQuadTransformer.STRIDE;
                        // For qs=1, a vertex with sIndex 0 maps to 0.5 and one with sIndex 1 maps
                        // to 1, so this quarter covers the upper half of s; qs=0 covers 0 to 0.5.
                        float sFraction = (qs + sIndex[i]) / 2f;
                        float tFraction = (qt + tIndex[i]) / 2f;
                        for (int axis = 0; axis < 3; axis++) {
                            // Bilinear interpolation between the four recorded corners places the
                            // new vertex along the face's actual edges, whatever its orientation.
                            float top = corner[0][0][axis] + (corner[1][0][axis] - corner[0][0][axis]) * sFraction;
                            float bottom = corner[0][1][axis] + (corner[1][1][axis] - corner[0][1][axis]) * sFraction;
                            vertices[offset + IQuadTransformer.POSITION + axis] =
                                    Float.floatToRawIntBits(top + (bottom - top) * tFraction);
                        }
                        // The same fractions select the matching quarter of this quarter's own
                        // tile sprite; for example, sFraction 0.5 lands on the tile's horizontal
                        // midpoint.
                        vertices[offset + IQuadTransformer.UV0] =
                                Float.floatToRawIntBits(tile.getU0() + (tile.getU1() - tile.getU0()) * sFraction);
                        vertices[offset + IQuadTransformer.UV0 + 1] =
                                Float.floatToRawIntBits(tile.getV0() + (tile.getV1() - tile.getV0()) * tFraction);
                    }
                    output.add(new BakedQuad(vertices, quad.getTintIndex(), quad.getDirection(),
                            tile, quad.isShade(), quad.hasAmbientOcclusion()));
                }
            }
        }

        private static Direction step(float[] from, float[] to) {
            // Returns the axis direction nearest the edge vector; for example, going from (0,1,0)
            // to (1,1,0) gives EAST.
            return Direction.getNearest(to[0] - from[0], to[1] - from[1], to[2] - from[2]);
        }
    }
}
