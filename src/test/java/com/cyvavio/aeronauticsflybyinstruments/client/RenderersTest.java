/*
 * Runs every registered block entity renderer and the wrapped block models over a small built
 * scene. A stone row carries an avionics computer and an attitude reference unit at the ends and
 * two modular tables between them, one with an FMS and a lamp, the other with an attitude
 * indicator and a 2x1 lamp. A wire joins connectors on top of the two end devices. Each renderer
 * draws each matching block entity into a fresh buffer, and the result is scored as vertices
 * written plus models drawn during that call. The FMS navigator then draws on a navigation table,
 * and the table and connector models must give model data and quads per position.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.mojang.blaze3d.vertex.PoseStack;
import dev.simulated_team.simulated.content.blocks.nav_table.NavTableBlockEntity;
import dev.simulated_team.simulated.content.blocks.nav_table.navigation_target.RenderableNavigationTarget;
import dev.simulated_team.simulated.index.SimBlocks;
import example.ExampleHost;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.model.data.ModelData;
import org.junit.jupiter.api.Test;

/** Every registered block entity renderer and model wrapper runs over the blocks it is registered for. */
class RenderersTest {
    private static final BlockPos FLOOR = new BlockPos(5200, 60, -5200);
    /**
     * Packed light with block and sky light both at full: 0xF0 is 15 << 4 in each 16-bit half.
     */
    private static final int LIGHT = 0xF000F0;
    private ExampleHost host;

    /**
     * Sixteen of the item, so the stack lasts through a wire click that keeps using the same hand.
     */
    private void use(ItemLike item, BlockHitResult hit) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, 16));
        host.player.useItemOnBlock(hit, InteractionHand.MAIN_HAND);
    }

    private void module(ItemLike item, BlockPos table, int column) {
        // Aims at the centre of a cell in the table's first row: column 2 gives x = 2/3 + 1/6 =
        // 5/6 and z = 1/6.
        use(item, new BlockHitResult(Vec3.atLowerCornerOf(table).add(column / 3.0 + 1 / 6.0, 0.26, 1 / 6.0),
                Direction.UP, table, false));
    }

    /** Block and item models the client drew (the stand-in art has no quads, so vertices alone do not tell). */
    private static int drawnModels() {
        // Both counters only grow, so callers read them before and after one render and keep the
        // difference.
        return Minecraft.getInstance().getBlockRenderer().singleBlocksRendered() + Minecraft.getInstance().getItemRenderer().itemsRendered();
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void renderersAndModelsRunOverTheirBlocks() {
        host = new ExampleHost();
        for (int x = -3; x <= 3; x++) host.level.setBlock(FLOOR.offset(x, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        host.player.setPos(Vec3.atCenterOf(FLOOR.above(2)));
        // The computer and ARU sit at the row's ends, the two tables between them; first and
        // second are the connector spots on top of the end devices.
        BlockPos computer = FLOOR.offset(-3, 1, 0), aru = FLOOR.offset(3, 1, 0);
        BlockPos fmsTable = FLOOR.offset(-1, 1, 0), indicatorTable = FLOOR.offset(1, 1, 0);
        BlockPos first = computer.above(), second = aru.above();
        use(ModBlocks.AVIONICS_COMPUTER_ITEM.get(), Player.hitFace(computer.below(), Direction.UP));
        use(ModBlocks.ATTITUDE_REFERENCE_UNIT_ITEM.get(), Player.hitFace(aru.below(), Direction.UP));
        use(ModBlocks.MODULAR_TABLE_BASE_ITEM.get(), Player.hitFace(fmsTable.below(), Direction.UP));
        use(ModBlocks.MODULAR_TABLE_BASE_ITEM.get(), Player.hitFace(indicatorTable.below(), Direction.UP));
        // Modules go into columns 0 and 2 of each table's first row.
        module(ModBlocks.FMS_MODULE.get(), fmsTable, 0);
        module(ModBlocks.LAMP_MODULE.get(), fmsTable, 2);
        module(ModBlocks.ATTITUDE_INDICATOR_MODULE.get(), indicatorTable, 0);
        module(ModBlocks.LAMP_MODULE_2X1.get(), indicatorTable, 2);
        host.player.setShiftKeyDown(true); // past the blocks' own use, as a player places onto them
        use(ModBlocks.WIRE_CONNECTOR_ITEM.get(), Player.hitFace(computer, Direction.UP));
        use(ModBlocks.WIRE_CONNECTOR_ITEM.get(), Player.hitFace(aru, Direction.UP));
        host.player.setShiftKeyDown(false);
        // The first wire click starts at the connector above the computer, the second, with the
        // same hand, ends it at the one above the ARU.
        use(ModBlocks.AVIONICS_WIRE.get(), Player.hitFace(first, Direction.UP));
        host.player.useItemOnBlock(Player.hitFace(second, Direction.UP), InteractionHand.MAIN_HAND);
        host.tick(2);

        // Each registered renderer paints each block entity of its type; together they cover every block above.
        Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> renderers = EntityRenderersEvent.RegisterRenderers.blockEntityRenderers();
        Map<BlockPos, Integer> painted = new HashMap<>();
        List<BlockPos> blocks = List.of(computer, aru, fmsTable, indicatorTable, first, second);
        for (var entry : renderers.entrySet()) {
            // Raw types let one loop call render on renderers of any block entity type, which the
            // unchecked and rawtypes suppressions allow.
            BlockEntityRenderer renderer = entry.getValue().create(new BlockEntityRendererProvider.Context());
            for (BlockPos pos : blocks) {
                BlockEntity entity = host.clientLevel.getBlockEntity(pos);
                // Only positions whose client-side block entity has this renderer's exact type are
                // drawn.
                if (entity == null || entity.getType() != entry.getKey()) continue;
                MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
                int before = drawnModels();
                renderer.render(entity, 0.5F, new PoseStack(), buffers, LIGHT, OverlayTexture.NO_OVERLAY);
                // A position is recorded even when it scores 0, so the key set shows which blocks
                // some renderer ran over and the values show whether anything was drawn.
                painted.put(pos, buffers.totalVertexCount() + drawnModels() - before);
            }
        }
        // The computer is missing from the keys: no registered renderer's type matches what stands
        // there.
        assertEquals(Set.of(aru, fmsTable, indicatorTable, first, second), painted.keySet());
        assertTrue(painted.get(fmsTable) > 0 && painted.get(indicatorTable) > 0, "the tables draw their modules");
        // The two ends are summed, so the wire passes whichever end draws it.
        assertTrue(painted.get(first) + painted.get(second) > 0, "the wire is drawn");

        // The FMS navigator draws itself on Simulated's navigation table.
        BlockPos navigation = FLOOR.offset(0, 1, 2);
        host.level.setBlock(navigation, SimBlocks.NAVIGATION_TABLE.get().defaultBlockState(), 3);
        // The block is set on the server level, but the table is read from the client level, where
        // the navigator is set as its held item.
        NavTableBlockEntity table = (NavTableBlockEntity) host.clientLevel.getBlockEntity(navigation);
        ItemStack navigator = new ItemStack(ModBlocks.FMS_NAVIGATOR.get());
        table.setHeldItem(navigator);
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        int before = drawnModels();
        ((RenderableNavigationTarget) navigator.getItem()).renderInNavTable(navigator, table, table.getBlockState(),
                0.5F, new PoseStack(), buffers, LIGHT, OverlayTexture.NO_OVERLAY);
        // Either written vertices or a model draw counts as the navigator having drawn itself.
        assertTrue(buffers.totalVertexCount() > 0 || drawnModels() > before);

        // The table and connector models are wrapped, and their model data and quads work out per position.
        List<BakedModel> wrapped = new ArrayList<>();
        // Both tables plus the connector above the computer.
        for (BlockPos pos : List.of(fmsTable, indicatorTable, first)) {
            BlockState state = host.clientLevel.getBlockState(pos);
            BakedModel model = Minecraft.getInstance().getModelManager().getBlockModel(state);
            // A missing-model result would mean the state has no model of its own.
            assertNotSame(Minecraft.getInstance().getModelManager().getMissingModel(), model, state.toString());
            ModelData data = model.getModelData(host.clientLevel, pos, state, ModelData.EMPTY);
            // Quads for no particular side, with a fixed seed and the model data worked out for
            // this position.
            assertNotNull(model.getQuads(state, null, RandomSource.create(1), data, null));
            wrapped.add(model);
        }
        // The table model and the connector model are wrapped by different classes.
        assertNotSame(wrapped.get(0).getClass(), wrapped.get(2).getClass());
    }
}
