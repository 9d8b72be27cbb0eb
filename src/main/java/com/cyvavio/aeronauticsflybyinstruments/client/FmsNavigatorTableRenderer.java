/*
 * Draws the navigator item on a nav table so that it turns with the table's needle. The pose is
 * pushed, laid flat by a 90-degree turn about X, lifted by LIFT, then spun about Y to the table's
 * interpolated target angle minus a quarter-π offset, and popped afterwards so the caller's pose
 * is left unchanged.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.simulated_team.simulated.content.blocks.nav_table.NavTableBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class FmsNavigatorTableRenderer {
    private static final float LIFT = 0.278F;
    private static final float NEEDLE_OFFSET = Mth.PI / 4;

    private FmsNavigatorTableRenderer() {}

    public static void render(ItemStack stack, NavTableBlockEntity table, float partialTicks,
                              PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
        pose.pushPose();
        pose.mulPose(Axis.XP.rotationDegrees(90));
        pose.translate(0, LIFT, 0);
        // partialTicks gives the table angle between ticks; NEEDLE_OFFSET lines the item's drawn
        // needle up with that angle.
        pose.mulPose(Axis.YP.rotation(table.getClientTargetAngle(partialTicks) - NEEDLE_OFFSET));
        // ItemDisplayContext.NONE skips any display-specific model transform, so only the pose set
        // above applies; the seed is fixed at 0.
        Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.NONE,
                light, overlay, pose, buffer, Minecraft.getInstance().level, 0);
        pose.popPose();
    }
}
