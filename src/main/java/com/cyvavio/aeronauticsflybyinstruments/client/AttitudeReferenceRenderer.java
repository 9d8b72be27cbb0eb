/*
 * Draws the attitude reference unit's propeller each frame as a separate model fetched by id from
 * the model manager. The model is first rotated into the orientation given by the block's NOSE and
 * UP properties, then spun about its own Z axis by game time. The renderer keeps no state of its
 * own, and every value comes from the block entity and the level at render time.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvavio.aeronauticsflybyinstruments.attitude.AttitudeOrientation;
import com.cyvavio.aeronauticsflybyinstruments.attitude.AttitudeReferenceUnitBlock;
import com.cyvavio.aeronauticsflybyinstruments.attitude.AttitudeReferenceUnitBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Spins the propeller of the attitude reference unit, oriented by the block's nose and
 * up faces.
 */
public final class AttitudeReferenceRenderer
        implements BlockEntityRenderer<AttitudeReferenceUnitBlockEntity> {
    /** The propeller as its own standalone model. */
    public static final ModelResourceLocation PROPELLER = model("attitude_reference_unit_propeller");

    /** Full turn every 15 ticks. */
    static final float SPIN_DEGREES_PER_TICK = 24F;

    /** Game-time period after which the spin angle repeats. */
    private static final long SPIN_PERIOD_TICKS = 15;

    /**
     * The context is not used and no state is stored.
     */
    public AttitudeReferenceRenderer(BlockEntityRendererProvider.Context context) {}

    private static ModelResourceLocation model(String path) {
        // Builds a standalone id in the mod namespace under "block/", e.g.
        // "block/attitude_reference_unit_propeller".
        return ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath(
                "aeronautics_fly_by_instruments", "block/" + path));
    }

    @Override
    public AABB getRenderBoundingBox(AttitudeReferenceUnitBlockEntity unit) {
        // The block cell grown by one on each side, a 3×3×3 box, so blades reaching past the cell
        // still count as visible.
        return new AABB(unit.getBlockPos()).inflate(1);
    }

    @Override
    public boolean shouldRenderOffScreen(AttitudeReferenceUnitBlockEntity unit) {
        /* A sliver of propeller on screen must not lose the whole spin to frustum cull. */
        return true;
    }

    @Override
    public void render(AttitudeReferenceUnitBlockEntity unit, float partialTick, PoseStack poses,
                       MultiBufferSource buffers, int light, int overlay) {
        Level level = unit.getLevel();
        // Without a level there is no game time to spin by.
        if (level == null) {
            return;
        }
        BlockState state = unit.getBlockState();
        Direction nose = state.getValue(AttitudeReferenceUnitBlock.NOSE);
        Direction up = state.getValue(AttitudeReferenceUnitBlock.UP);
        // A nose/up pair that AttitudeOrientation rejects draws nothing.
        if (!AttitudeOrientation.valid(nose, up)) {
            return;
        }
        // Game time mod 15 gives 0 to 14, and partialTick adds 0 to 1, so angle × 24 covers 0 to
        // 360°. At the wrap, 15 × 24 = 360° equals 0°, so the spin is seamless. Example: time 37
        // and partial 0.5 give 7.5 × 24 = 180°.
        float angle = (level.getGameTime() % SPIN_PERIOD_TICKS) + partialTick;
        ModelManager models = Minecraft.getInstance().getModelManager();
        ModelBlockRenderer renderer = Minecraft.getInstance().getBlockRenderer().getModelRenderer();
        VertexConsumer buffer = buffers.getBuffer(Sheets.cutoutBlockSheet());
        poses.pushPose();
        poses.translate(0.5, 0.5, 0.5); // pivot at the block centre
        // Orientation and spin are applied between the two translations, so both rotate about the
        // block centre. The spin comes after the orientation, so it turns the model about its own
        // Z before the orientation places it.
        poses.mulPose(new AttitudeOrientation(nose, up).rotation());
        poses.mulPose(Axis.ZP.rotationDegrees(angle * SPIN_DEGREES_PER_TICK));
        poses.translate(-0.5, -0.5, -0.5);
        // No block state is passed, and colour multipliers of 1 leave the model untinted.
        renderer.renderModel(poses.last(), buffer, null, models.getModel(PROPELLER),
                1F, 1F, 1F, light, overlay);
        // Pops the pushed pose so later rendering starts from the caller's matrix.
        poses.popPose();
    }
}
