/*
 * Draws every module installed on a modular instrument table, plus a grid, outline and translucent
 * ghost while the local player builds. render turns the pose stack so the table's working surface
 * faces its FACING direction. It then sends each grid module, by its type string, to a drawer that
 * pushes a pose, calls mount to move to the module's cell and turn it, draws models and pops.
 * Input modules use standalone baked models, the buzzer, FMS and attitude modules use item models,
 * and unmatched types get a small redstone lamp cube. Ghosts go through the same mount, and FMS
 * compass lock times are kept per table in a weak map.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.cyvavio.aeronauticsflybyinstruments.block.ModularTableBaseBlock;
import com.cyvavio.aeronauticsflybyinstruments.fms.FmsWaypoint;
import com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.panel.ModuleRotation;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelCoordinates;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelGrid;
import com.cyvavio.aeronauticsflybyinstruments.panel.PanelInputData;
import com.cyvavio.aeronauticsflybyinstruments.panel.TableInteraction;
import com.cyvavio.aeronauticsflybyinstruments.panel.TablePanel;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Keeps reusable item stacks, two lamp renderers and per-table compass timing across frames;
 * nothing in it is rebuilt per frame except the ghost stacks for lamps.
 */
public final class ModularTableRenderer implements BlockEntityRenderer<ModularTableBlockEntity> {
    // Standalone models for the input modules.
    public static final ModelResourceLocation SWITCH_OFF =
            standalone("switch_module_1x1_off");
    public static final ModelResourceLocation SWITCH_ON =
            standalone("switch_module_1x1_on");
    public static final ModelResourceLocation SWITCH_LEVER =
            standalone("switch_module_1x1_lever");
    public static final ModelResourceLocation SWITCH_INDICATOR =
            standalone("switch_module_1x1_indicator");
    public static final ModelResourceLocation BUTTON_HOUSING =
            standalone("button_module_1x1_housing");
    public static final ModelResourceLocation BUTTON_CAP_OFF =
            standalone("button_module_1x1_cap_off");
    public static final ModelResourceLocation BUTTON_CAP_ON =
            standalone("button_module_1x1_cap_on");
    public static final ModelResourceLocation DIAL_HOUSING =
            standalone("dial_module_1x1_housing");
    public static final ModelResourceLocation DIAL_KNOB =
            standalone("dial_module_1x1_knob");

    /**
     * Builds a standalone model id in the aeronautics_fly_by_instruments namespace under "block/",
     * so "dial_module_1x1_knob" becomes block/dial_module_1x1_knob. renderStandalone and
     * Ghost.standalone look these ids up in the model manager.
     */
    private static ModelResourceLocation standalone(String name) {
        return ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath(
                "aeronautics_fly_by_instruments", "block/" + name));
    }

    /**
     * Height of the work surface, 0.25 of a block, in the table-local frame that orient sets up.
     * The fallback cubes, grid lines and outlines are all placed relative to it.
     */
    private static final double SURFACE = 9.0 / 36.0;
    /**
     * The face is a 3 by 3 grid, so a cell's x is column * CELL and its z is row * CELL; column 2
     * starts at about 0.667.
     */
    private static final double CELL = 1.0 / 3.0;
    // Ghost floats a hair above the slot to avoid z-fighting with the surface.
    private static final double GHOST_LIFT = 0.012;
    // Translucency applied to the ghost meshes.
    private static final float GHOST_ALPHA = 0.6F;

    /**
     * Taken from the provider context and used both for the scaled concrete and lamp cubes and for
     * the standalone input-module models.
     */
    private final BlockRenderDispatcher blocks;
    /**
     * One renderer per lamp block; renderLamp picks the 2x1 one only for the exact type
     * "lamp_2x1".
     */
    private final LampModuleRenderer lamps1x1 =
            new LampModuleRenderer(ModBlocks.LAMP_MODULE.get());
    private final LampModuleRenderer lamps2x1 =
            new LampModuleRenderer(ModBlocks.LAMP_MODULE_2X1.get());
    /**
     * Created once and reused every frame by both the placed-module drawers and the ghost preview.
     */
    private final ItemStack buzzerStack = new ItemStack(ModBlocks.BUZZER_MODULE.get());
    private final ItemStack fmsStack = new ItemStack(ModBlocks.FMS_MODULE.get());
    // The attitude module in its two shapes. `customModelData` 2 is the
    // wedge (facing UP), 1 the plate used for every other facing.
    private final ItemStack attitudeWedgeStack = new ItemStack(ModBlocks.ATTITUDE_INDICATOR_MODULE.get());
    private final ItemStack attitudePlateStack = new ItemStack(ModBlocks.ATTITUDE_INDICATOR_MODULE.get());
    {
        // Java runs instance initializers in source order, so this block must stay below the two
        // stack fields it writes to.
        attitudeWedgeStack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(2));
        attitudePlateStack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(1));
    }
    // Per FMS module, the game time in seconds its compass card first locked onto a
    // target, used to drive the intro animation, weak-keyed to the block entity.
    private final Map<ModularTableBlockEntity, Map<Integer, Double>> compassLocks = new WeakHashMap<>();

    /**
     * Only the block render dispatcher is kept from the context.
     */
    public ModularTableRenderer(BlockEntityRendererProvider.Context context) {
        blocks = context.getBlockRenderDispatcher();
    }

    @Override
    public AABB getRenderBoundingBox(ModularTableBlockEntity table) {
        // Grows the table's own block by one on every side, giving a 3x3x3 box; a table at (0,0,0)
        // yields (-1,-1,-1) to (2,2,2).
        return new AABB(table.getBlockPos()).inflate(1.0);
    }

    @Override
    public void render(ModularTableBlockEntity table, float partialTick, PoseStack poses,
            MultiBufferSource buffers, int light, int overlay) {
        // Everything drawn until the matching pop is in the table-local frame, where the grid lies
        // on the XZ plane and local +Y points out along FACING.
        Direction facing = table.getBlockState().getValue(ModularTableBaseBlock.FACING);
        poses.pushPose();
        orient(poses, facing);
        // Modules without a dedicated renderer fall back to a redstone lamp
        // cube lit by their active state.
        for (PanelGrid.Module module : table.grid().modules()) {
            // Branches are tried in order and the first match wins, so a module that isLampModule
            // accepts is drawn as a lamp whatever its type string.
            if (ModularTableBlockEntity.isLampModule(module)) {
                renderLamp(table, module, facing, poses, buffers, light, overlay);
            } else if (module.type().equals("buzzer")) {
                renderBuzzer(table, module, facing, poses, buffers, light, overlay);
            } else if (module.type().equals("fms")) {
                renderFms(table, module, partialTick, facing, poses, buffers, light, overlay);
            } else if (module.type().equals("attitude_indicator")) {
                renderAttitudeIndicator(table, module, partialTick, facing, poses, buffers, light, overlay);
            } else if ("switch".equals(module.type())) {
                renderSwitch(table, module, facing, poses, buffers, light, overlay);
            } else if ("button".equals(module.type())) {
                renderButton(table, module, facing, poses, buffers, light, overlay);
            } else if ("dial".equals(module.type())) {
                renderDial(table, module, facing, poses, buffers, light, overlay);
            } else {
                // The fallback cube is inset 0.06 on each side of the footprint and is 0.125 tall.
                // A 1x1 module at column 1 and row 0 gives x ≈ 0.393, z = 0.06 and a width of
                // about 0.213.
                BlockState state = Blocks.REDSTONE_LAMP.defaultBlockState()
                        .setValue(RedstoneLampBlock.LIT, table.isModuleActive(module));
                cube(poses, buffers, state, module.column() * CELL + 0.06, SURFACE,
                        module.row() * CELL + 0.06, module.width() * CELL - 0.12,
                        9.0 / 72.0, module.height() * CELL - 0.12, light, overlay);
            }
        }

        // Build-mode preview: only the targeted surface, only while holding a
        // module item or the wrench, only on a table in the same panel.
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // held is null when heldModule finds no module item; removing additionally needs a
        // non-null player holding the wrench in the main hand.
        TableInteraction.HeldModule held = TableInteraction.heldModule(player).orElse(null);
        boolean removing = player != null && ModularTableBaseBlock.isCreateWrench(player.getMainHandItem());
        // The preview needs no open screen, a module or wrench in hand, and a crosshair on a
        // modular table in this table's panel. The face hit must be the table's facing, or in
        // remove mode must point at an installed module. Every table in the panel passes this
        // test, so all of them draw the grid lines, while only the hovered one draws the outline
        // and ghost.
        if (minecraft.screen == null && (held != null || removing)
                && minecraft.hitResult instanceof BlockHitResult hit
                && table.getLevel() != null
                && table.getLevel().getBlockEntity(hit.getBlockPos()) instanceof ModularTableBlockEntity hovered
                && (hovered == table || TablePanel.of(hovered) == TablePanel.of(table))
                && (hit.getDirection() == facing
                        || removing && TableInteraction.target(hovered, hit.getDirection(),
                        hit.getLocation()).module() != null)) {
            // Four lines per axis sit on the cell boundaries, each 0.012 wide and centred on the
            // boundary. p is clamped to keep the lines inside the block: i = 0 gives 0, i = 1
            // gives about 0.327, and i = 3 gives 0.994, which is clamped to 0.988 so 0.988 + 0.012
            // ends exactly at 1.0.
            for (int i = 0; i <= 3; i++) {
                double p = Math.min(0.988, Math.max(0.0, i * CELL - 0.006));
                // Lines running along Z at x = p, 0.004 thick and lifted 0.001 off the surface.
                cube(poses, buffers, Blocks.GRAY_CONCRETE.defaultBlockState(),
                        p, SURFACE + 0.001, 0.0, 0.012, 0.004, 1.0, light, overlay);
                // The crossing lines run along X at z = p.
                cube(poses, buffers, Blocks.GRAY_CONCRETE.defaultBlockState(),
                        0.0, SURFACE + 0.001, p, 1.0, 0.004, 0.012, light, overlay);
            }
            // The target is resolved against this table rather than the hovered one; a negative
            // column or row means the hit is off this table's grid.
            TableInteraction.Target target = TableInteraction.target(table, hit.getDirection(), hit.getLocation());
            int previewColumn = target.column();
            int previewRow = target.row();
            if (hovered == table && previewColumn >= 0 && previewRow >= 0) {
                // Remove outlines the installed module's whole footprint; place
                // outlines the held module at the cursor cell.
                int previewWidth = held == null ? 1 : held.width();
                int previewHeight = held == null ? 1 : held.height();
                int outlineColumn = previewColumn;
                int outlineRow = previewRow;
                boolean valid = false;
                if (removing) {
                    // localAt returns the module covering the cell, so the outline jumps to that
                    // module's origin and size. Hovering the second cell of a 2x1 module at column
                    // 0 therefore outlines columns 0 and 1.
                    Optional<TablePanel.Placed> module = TablePanel.localAt(table, previewColumn, previewRow);
                    if (module.isPresent()) {
                        outlineColumn = module.get().column();
                        outlineRow = module.get().row();
                        previewWidth = module.get().module().width();
                        previewHeight = module.get().module().height();
                        valid = true;
                    }
                } else {
                    // In place mode, validity comes from whether the held footprint fits at the
                    // cursor cell.
                    valid = TablePanel.canFit(table, previewColumn, previewRow, previewWidth, previewHeight);
                }
                // An empty remove target draws no outline.
                if (held != null || valid) {
                    BlockState outline = (valid ? Blocks.LIME_CONCRETE : Blocks.RED_CONCRETE).defaultBlockState();
                    outline(poses, buffers, outline, outlineColumn, outlineRow, previewWidth, previewHeight,
                            light, overlay);
                }
                if (held != null) {
                    // The preview faces the player's horizontal direction.
                    Direction rotation = new UseOnContext(player, InteractionHand.MAIN_HAND, hit).getHorizontalDirection();
                    // renderGhost reads only the type itself and hands the whole module to mount
                    // and fitFms. The remaining constructor arguments are fixed literals.
                    PanelGrid.Module preview = new PanelGrid.Module(held.type(), previewColumn, previewRow,
                            previewWidth, previewHeight, "test", 0.5, "test", "gpws.any", 2, 100, rotation,
                            held.rotation());
                    // The ghost's tint follows the same validity as the outline.
                    renderGhost(preview, facing, valid, poses, buffers, overlay);
                }
            }
        }

        // Balances the push before orient, undoing the table-facing turn for whatever the caller
        // draws next.
        poses.popPose();
    }

    /**
     * The cell offset comes first, so the turn that follows pivots about (0.5, 0, 0.5) in model
     * space. A model authored in 0 to 1 block units therefore spins in place inside its footprint
     * instead of swinging around the table corner.
     */
    private static void mount(PoseStack poses, PanelGrid.Module module, Direction facing) {
        // Move to the module's cell, then turn it about its center to match
        // the table facing and the module rotation.
        Vec3 offset = PanelCoordinates.modelOffset(module);
        poses.translate(offset.x, offset.y, offset.z);
        poses.translate(0.5, 0.0, 0.5);
        poses.mulPose(Axis.YP.rotationDegrees((float) PanelCoordinates.moduleTurn(facing, module)));
        poses.translate(-0.5, 0.0, -0.5);
    }

    /** The FMS module's footprint depth in cells, swapped when turned sideways. */
    private static int fmsDepth(PanelGrid.Module module) {
        // A 3-wide, 2-high FMS module has depth 2 unturned and depth 3 when its rotation is
        // sideways.
        return ModuleRotation.sideways(module.rotation()) ? module.width() : module.height();
    }

    /**
     * Scale the FMS panel along local Z to match its footprint depth, pivoting
     * about the center. No-op for a full 3-cell depth.
     */
    private static void fitFms(PoseStack poses, PanelGrid.Module module) {
        // The check is against 3 cells, not a scale of 1, so an uncompressed panel skips the extra
        // matrix work.
        if (fmsDepth(module) == 3) {
            return;
        }
        // Depth 2 scales Z by about 0.667 about z = 0.5, so a model spanning 0 to 1 ends up
        // spanning about 0.167 to 0.833.
        poses.translate(0.5, 0.0, 0.5);
        poses.scale(1.0F, 1.0F, fmsDepth(module) / 3.0F);
        poses.translate(-0.5, 0.0, -0.5);
    }

    /** Tilt the lever about its pivot toward the rendered switch state. */
    private static void tiltLever(PoseStack poses, boolean on) {
        // The lever pivots about the X axis through (0.5, 0.125, 0.5), so on and off sit 28
        // degrees either side of upright, a 56-degree throw.
        poses.translate(0.5, 0.125, 0.5);
        poses.mulPose(Axis.XP.rotationDegrees(on ? -28.0F : 28.0F));
        poses.translate(-0.5, -0.125, -0.5);
    }

    /** Align the knob marker to the rendered dial value. */
    private static void turnKnob(PoseStack poses, PanelInputData data) {
        // Steps are floored at 1 so zero steps cannot divide by zero. Value 5 of 10 steps gives a
        // fraction of 0.5 and an angle of 0, value 0 gives -135, and 10 gives +135.
        float fraction = data.dialValue() / (float) Math.max(1, data.effectiveDialSteps());
        float angle = -135.0F + 270.0F * fraction;

        // Sweep 270 degrees, starting at -135, across the dial's range.
        poses.translate(0.5, 0.0, 0.5);
        // The Y rotation is applied with the angle's sign flipped.
        poses.mulPose(Axis.YP.rotationDegrees(-angle));
        poses.translate(-0.5, 0.0, -0.5);
    }

    /**
     * Lamp intensity and colour are both read from the table; the lamp renderer draws in the pose
     * mount leaves.
     */
    private void renderLamp(ModularTableBlockEntity table, PanelGrid.Module module, Direction facing,
            PoseStack poses, MultiBufferSource buffers, int light, int overlay) {
        poses.pushPose();
        mount(poses, module, facing);
        // Any lamp type other than "lamp_2x1" uses the 1x1 renderer.
        LampModuleRenderer renderer = module.type().equals("lamp_2x1") ? lamps2x1 : lamps1x1;
        renderer.render(table.lampRenderIntensity(module), table.lampColor(module),
                table.getLevel(), poses, buffers, light, overlay);
        poses.popPose();
    }

    /** Draw the alert buzzer item on its grid tile. */
    private void renderBuzzer(ModularTableBlockEntity table, PanelGrid.Module module, Direction facing,
            PoseStack poses, MultiBufferSource buffers, int light, int overlay) {
        poses.pushPose();
        mount(poses, module, facing);
        ItemRenderer items = Minecraft.getInstance().getItemRenderer();
        // renderModelLists draws the model's quads with no item display transform, so mount alone
        // places the buzzer on its tile.
        BakedModel model = items.getModel(buzzerStack, table.getLevel(), null, 0);
        items.renderModelLists(model, buzzerStack, light, overlay, poses,
                buffers.getBuffer(Sheets.cutoutBlockSheet()));
        poses.popPose();
    }

    /**
     * Draw the FMS panel, stretched to its footprint depth, then its compass
     * card.
     */
    private void renderFms(ModularTableBlockEntity table, PanelGrid.Module module, float partialTick,
            Direction facing, PoseStack poses,
            MultiBufferSource buffers, int light, int overlay) {
        // The panel pose, including fitFms, is popped before the compass is drawn. The compass
        // then mounts again without fitFms and receives the depth scale as an argument instead.
        poses.pushPose();
        mount(poses, module, facing);
        fitFms(poses, module);
        ItemRenderer items = Minecraft.getInstance().getItemRenderer();
        BakedModel model = items.getModel(fmsStack, table.getLevel(), null, 0);
        items.renderModelLists(model, fmsStack, light, overlay, poses,
                buffers.getBuffer(Sheets.solidBlockSheet()));
        poses.popPose();
        renderFmsCompass(table, module, partialTick, poses, buffers);
    }

    /**
     * Draw the attitude indicator: the wedge model on an upward-facing table,
     * the plate otherwise, with the shared display renderer drawing the
     * instrument on top.
     */
    private void renderAttitudeIndicator(ModularTableBlockEntity table, PanelGrid.Module module, float partialTick,
            Direction facing, PoseStack poses, MultiBufferSource buffers, int light, int overlay) {
        // Only an upward-facing table shows the wedge; the same choice also goes to the display
        // renderer.
        boolean wedge = facing == Direction.UP;
        poses.pushPose();
        mount(poses, module, facing);
        ItemRenderer items = Minecraft.getInstance().getItemRenderer();
        ItemStack stack = wedge ? attitudeWedgeStack : attitudePlateStack;
        BakedModel model = items.getModel(stack, table.getLevel(), null, 0);
        items.renderModelLists(model, stack, light, overlay, poses,
                buffers.getBuffer(Sheets.solidBlockSheet()));
        // The instrument is drawn inside the mounted pose. Its state is looked up by the table
        // position and the module's cell, and its night factor by the level and partialTick.
        AttitudeDisplayRenderer.render(poses, buffers, wedge,
                AttitudeDisplayClient.state(table.getLevel(), table.getBlockPos(), module.column(), module.row()),
                AttitudeDisplayRenderer.night(table.getLevel(), partialTick));
        poses.popPose();
    }

    /** Draw the switch and its indicator; the lever angle encodes state. */
    private void renderSwitch(ModularTableBlockEntity table, PanelGrid.Module module,
            Direction facing, PoseStack poses, MultiBufferSource buffers, int light, int overlay) {
        // With no stored input data, a fresh PanelInputData supplies the switch state.
        PanelInputData data = table.inputDataAt(module.column(), module.row()).orElseGet(PanelInputData::new);
        poses.pushPose();
        mount(poses, module, facing);
        // The cutout model carries the base; while on, the indicator is drawn
        // emissive so it reads bright in the dark.
        renderStandalone(data.switchOn() ? SWITCH_ON : SWITCH_OFF, poses, buffers, light, overlay);
        if (data.switchOn()) {
            poses.pushPose();
            // The indicator is lifted 0.002 and stretched 1.6 percent in Z about the centre, so
            // its faces do not coincide with the base model's.
            poses.translate(0.5F, 0.002F, 0.5F);
            poses.scale(1.0F, 1.0F, 1.016F);
            poses.translate(-0.5F, 0.0F, -0.5F);
            renderEmissive(SWITCH_INDICATOR, poses, buffers, overlay);
            poses.popPose();
        }
        poses.pushPose();
        // The lever tilt goes in its own push, so the outer pop still returns exactly to the table
        // frame.
        tiltLever(poses, data.switchOn());
        renderStandalone(SWITCH_LEVER, poses, buffers, light, overlay);
        poses.popPose();
        poses.popPose();
    }

    /** Draw a cap that sinks into the housing while the button is held. */
    private void renderButton(ModularTableBlockEntity table, PanelGrid.Module module,
            Direction facing, PoseStack poses, MultiBufferSource buffers, int light, int overlay) {
        // A pressed button swaps to the "on" cap model and also drops it one sixteenth of a block
        // into the housing.
        boolean pressed = table.isButtonPressed(module);
        poses.pushPose();
        mount(poses, module, facing);
        renderStandalone(BUTTON_HOUSING, poses, buffers, light, overlay);
        poses.pushPose();
        if (pressed) {
            poses.translate(0.0, -0.0625, 0.0);
        }
        renderStandalone(pressed ? BUTTON_CAP_ON : BUTTON_CAP_OFF, poses, buffers, light, overlay);
        poses.popPose();
        poses.popPose();
    }

    /** Draw the dial housing and its knob turned to the stored value. */
    private void renderDial(ModularTableBlockEntity table, PanelGrid.Module module,
            Direction facing, PoseStack poses, MultiBufferSource buffers, int light, int overlay) {
        // As with the switch, a missing data entry falls back to a fresh PanelInputData for the
        // knob angle.
        PanelInputData data = table.inputDataAt(module.column(), module.row()).orElseGet(PanelInputData::new);
        poses.pushPose();
        mount(poses, module, facing);
        renderStandalone(DIAL_HOUSING, poses, buffers, light, overlay);
        poses.pushPose();
        turnKnob(poses, data);
        renderStandalone(DIAL_KNOB, poses, buffers, light, overlay);
        poses.popPose();
        poses.popPose();
    }

    /**
     * A translucent preview of a module as it would rest in its cell, tinted
     * green when it fits and red when blocked. It uses the same mount as the
     * placed module, so ghost and placed module coincide.
     */
    private void renderGhost(PanelGrid.Module module, Direction facing, boolean fits,
            PoseStack poses, MultiBufferSource buffers, int overlay) {
        // A fitting ghost is tinted green (0.55, 1, 0.55) and a blocked one red (1, 0.35, 0.35).
        // Both use the translucent cull sheet at GHOST_ALPHA.
        Ghost ghost = new Ghost(poses, buffers.getBuffer(Sheets.translucentCullBlockSheet()),
                fits ? 0.55F : 1.0F, fits ? 1.0F : 0.35F, fits ? 0.55F : 0.35F, overlay);
        poses.pushPose();
        // The lift is applied before mount; mount only turns about the Y axis, so the lift stays
        // straight up from the surface.
        poses.translate(0.0, GHOST_LIFT, 0.0);
        mount(poses, module, facing);
        switch (module.type()) {
            // Lamp ghosts build a fresh stack on each call, while the other types reuse the
            // renderer's fields.
            case "lamp" -> ghost.item(new ItemStack(ModBlocks.LAMP_MODULE.get()));
            case "lamp_2x1" -> ghost.item(new ItemStack(ModBlocks.LAMP_MODULE_2X1.get()));
            case "buzzer" -> ghost.item(buzzerStack);
            case "fms" -> {
                fitFms(poses, module);
                ghost.item(fmsStack);
            }
            case "attitude_indicator" -> {
                boolean wedge = facing == Direction.UP;
                ghost.item(wedge ? attitudeWedgeStack : attitudePlateStack);
                // The attitude ghost's display is drawn with no feed data and a night factor of 0.
                AttitudeDisplayRenderer.render(poses, buffers, wedge, AttitudeDisplayFeed.NO_DATA, 0.0F);
            }
            case "switch" -> {
                // Input ghosts always show the resting pose: switch off with the lever tilted to
                // off, button cap up, and the dial knob at a default PanelInputData.
                ghost.standalone(SWITCH_OFF);
                poses.pushPose();
                tiltLever(poses, false);
                ghost.standalone(SWITCH_LEVER);
                poses.popPose();
            }
            case "button" -> {
                ghost.standalone(BUTTON_HOUSING);
                ghost.standalone(BUTTON_CAP_OFF);
            }
            case "dial" -> {
                ghost.standalone(DIAL_HOUSING);
                poses.pushPose();
                turnKnob(poses, new PanelInputData());
                ghost.standalone(DIAL_KNOB);
                poses.popPose();
            }
            // Unknown types draw no ghost, though the outline was already drawn by render.
            default -> {
            }
        }
        poses.popPose();
    }

    /** One ghost-quad emitter: a single tint, transform, and translucent buffer. */
    private record Ghost(PoseStack poses, VertexConsumer out, float red, float green, float blue, int overlay) {
        void item(ItemStack stack) {
            Minecraft minecraft = Minecraft.getInstance();
            // Item models here resolve against the client's current level rather than the table's
            // level.
            model(minecraft.getItemRenderer().getModel(stack, minecraft.level, null, 0));
        }

        void standalone(ModelResourceLocation id) {
            model(Minecraft.getInstance().getModelManager().getModel(id));
        }

        private void model(BakedModel model) {
            forEachQuad(model, quad -> out.putBulkData(
                    poses.last(), quad, red, green, blue, GHOST_ALPHA, LightTexture.FULL_BRIGHT, overlay));
        }
    }

    /**
     * Every quad of a model, walked with a fixed seed. Shared by the ghost and
     * the emissive render.
     */
    private static void forEachQuad(BakedModel model, Consumer<BakedQuad> action) {
        // The seed is reset to 42 before each getQuads call, so models whose quads depend on the
        // random source give the same quads every frame. The six culled faces are read first, then
        // the unculled quads under a null side.
        RandomSource random = RandomSource.create(42L);
        for (Direction direction : Direction.values()) {
            random.setSeed(42L);
            model.getQuads(null, direction, random, ModelData.EMPTY, null).forEach(action);
        }
        random.setSeed(42L);
        model.getQuads(null, null, random, ModelData.EMPTY, null).forEach(action);
    }

    /** A standalone input-module model in the shared cutout buffer. */
    private void renderStandalone(ModelResourceLocation id, PoseStack poses, MultiBufferSource buffers, int light, int overlay) {
        // Drawn through the block model renderer with a null state and a white tint, in the cutout
        // sheet, using the scene light passed in.
        BakedModel model = Minecraft.getInstance().getModelManager().getModel(id);
        blocks.getModelRenderer().renderModel(poses.last(), buffers.getBuffer(Sheets.cutoutBlockSheet()),
                null, model, 1, 1, 1, light, overlay);
    }

    /** A standalone model drawn full-bright in the emissive buffer. */
    private void renderEmissive(ModelResourceLocation id, PoseStack poses, MultiBufferSource buffers, int overlay) {
        BakedModel model = Minecraft.getInstance().getModelManager().getModel(id);
        // The emissive render type is paired with full-bright light, so the indicator stays bright
        // in the dark.
        VertexConsumer emissive = buffers.getBuffer(LampRenderTypes.EMISSIVE);
        forEachQuad(model, quad -> emissive.putBulkData(
                poses.last(), quad, 1.0F, 1.0F, 1.0F, 1.0F, LightTexture.FULL_BRIGHT, overlay));
    }

    /** Draw an FMS panel's compass card toward its stored target. */
    private void renderFmsCompass(ModularTableBlockEntity table, PanelGrid.Module module,
            float partialTick, PoseStack poses, MultiBufferSource buffers) {
        // Each table gets its own map, and cell = row * 3 + column identifies a module's origin
        // cell; row 1, column 2 gives 5.
        Map<Integer, Double> cells = compassLocks.computeIfAbsent(table, key -> new HashMap<>());
        int cell = module.row() * 3 + module.column();
        Level level = table.getLevel();
        FmsWaypoint waypoint = level == null ? null : table.fmsTarget(module.column(), module.row());
        // Losing the target, or having no level, clears the lock, so the intro animation plays
        // again when a new target appears.
        if (waypoint == null) {
            cells.remove(cell);
            return;
        }
        // Game ticks plus the partial tick, divided by 20 ticks per second; time 200 with
        // partialTick 0.5 gives 10.025 seconds.
        double seconds = (level.getGameTime() + partialTick) / 20.0;
        // The first frame with a target records its time, so the intro receives 0 then and a
        // growing elapsed time afterwards.
        double lockedAt = cells.computeIfAbsent(cell, key -> seconds);
        Direction facing = table.getBlockState().getValue(ModularTableBaseBlock.FACING);
        // The panel's current pose gives the position and heading the card is drawn from.
        FmsPanelPose pose = FmsPanelPose.of(table, module, partialTick);
        // The bearing is computed only when the waypoint's dimension string equals this level's
        // dimension id; otherwise NaN is passed to the compass renderer.
        double bearing = waypoint.dimension().equals(level.dimension().location().toString())
                ? FmsCompass.bearing(pose.position().x, pose.position().z, waypoint.x(), waypoint.z())
                : Double.NaN;
        poses.pushPose();
        mount(poses, module, facing);
        // The depth is passed as a fraction, for example 2/3 for a 2-cell depth, in place of the
        // stretch fitFms applies to the panel model.
        FmsCompassRenderer.render(poses, buffers, fmsDepth(module) / 3.0F,
                pose.heading(), bearing, FmsCompass.intro(seconds - lockedAt));
        poses.popPose();
    }

    /**
     * Draws four bars, 0.016 wide and 0.006 tall, inset 0.012 from the footprint edges and raised
     * 0.005 so they sit on top of the 0.001 to 0.005 grid lines. A 1x1 module at column 0 gives x
     * = 0.012 and an inner width of about 0.309.
     */
    private void outline(PoseStack poses, MultiBufferSource buffers, BlockState state, int column, int row,
            int width, int height, int light, int overlay) {
        double x = column * CELL + 0.012;
        double z = row * CELL + 0.012;
        double innerWidth = width * CELL - 0.024;
        double innerDepth = height * CELL - 0.024;
        cube(poses, buffers, state, x, SURFACE + 0.005, z, innerWidth, 0.006, 0.016, light, overlay);
        cube(poses, buffers, state, x, SURFACE + 0.005, z + innerDepth - 0.016, innerWidth, 0.006, 0.016, light, overlay);
        cube(poses, buffers, state, x, SURFACE + 0.005, z, 0.016, 0.006, innerDepth, light, overlay);
        cube(poses, buffers, state, x + innerWidth - 0.016, SURFACE + 0.005, z, 0.016, 0.006, innerDepth, light, overlay);
    }

    /**
     * Squashes a full-block model from the corner (x, y, z) to the given size. The block's own
     * model and texture are used, so any block state can serve as a coloured bar or cube.
     */
    private void cube(PoseStack poses, MultiBufferSource buffers, BlockState state, double x, double y, double z,
            double width, double height, double depth, int light, int overlay) {
        poses.pushPose();
        poses.translate(x, y, z);
        poses.scale((float) width, (float) height, (float) depth);
        blocks.renderSingleBlock(state, poses, buffers, light, overlay);
        poses.popPose();
    }

    /**
     * The turns pivot about the block centre. XP -90 tips local +Y to north, and the Y turn
     * applied before it swings that to south (180), west (90) or east (-90). UP leaves the frame
     * unchanged and DOWN flips it 180 degrees about X.
     */
    private static void orient(PoseStack poses, Direction facing) {
        poses.translate(0.5, 0.5, 0.5);
        switch (facing) {
            case NORTH -> poses.mulPose(Axis.XP.rotationDegrees(-90));
            case SOUTH -> {
                poses.mulPose(Axis.YP.rotationDegrees(180));
                poses.mulPose(Axis.XP.rotationDegrees(-90));
            }
            case WEST -> {
                poses.mulPose(Axis.YP.rotationDegrees(90));
                poses.mulPose(Axis.XP.rotationDegrees(-90));
            }
            case EAST -> {
                poses.mulPose(Axis.YP.rotationDegrees(-90));
                poses.mulPose(Axis.XP.rotationDegrees(-90));
            }
            case UP -> {}
            case DOWN -> poses.mulPose(Axis.XP.rotationDegrees(180));
        }
        poses.translate(-0.5, -0.5, -0.5);
    }
}
