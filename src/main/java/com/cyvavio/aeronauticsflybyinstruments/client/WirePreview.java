package com.cyvavio.aeronauticsflybyinstruments.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.cyvavio.aeronauticsflybyinstruments.config.ModConfig;
import com.cyvavio.aeronauticsflybyinstruments.wire.AvionicsWireItem;
import com.cyvavio.aeronauticsflybyinstruments.wire.WireNodeBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.wire.WirePath;
import com.cyvavio.aeronauticsflybyinstruments.wire.WireRoute;
import com.cyvavio.aeronauticsflybyinstruments.wire.WireRouteInProgress;
import com.cyvavio.aeronauticsflybyinstruments.wire.WireRules;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The first-person preview of the next leg of the held item's route: a translucent line
 * from the last placed node to the node or point being aimed at, light while the aim is
 * valid and red (with the reason) while it is not, plus a note of the length and the cost
 * in wire items.
 */
final class WirePreview {

    /**
     * Packed ARGB colours; both share the same top byte, so valid and invalid lines are equally
     * translucent.
     */
    private static final int VALID = 0xE6FFFFFF;
    private static final int INVALID = 0xE6FF4040;
    /** How far ahead of the eye the free end sits when nothing is hit. */
    private static final double FREE_REACH = 4.5;

    private WirePreview() {
    }

    /**
     * What the held route would become: its nodes so far plus the node being aimed at, with
     * the check result and the reason the aim is not valid, or {@code null} when it is.
     */
    private record Target(List<BlockPos> positions,
                          List<Integer> lanes,
                          @Nullable Vec3 freeEnd,
                          WireRules.Check check,
                          @Nullable String problem,
                          double length) {
        /** Where the line ends when no node is aimed at. */
        public @Nullable Vec3 freeEnd() {
            return this.freeEnd;
        }

        /** The untranslated reason the aim is not valid, null when it is fine. */
        public @Nullable String problem() {
            return this.problem;
        }
    }

    /**
     * The main hand is checked before the off hand, and the first wire item found supplies the
     * route; null with no player or no wire item in either hand.
     */
    private static @Nullable WireRouteInProgress heldRoute() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return null;
        }
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.getItem() instanceof AvionicsWireItem) {
                return AvionicsWireItem.route(stack);
            }
        }
        return null;
    }

    /**
     * Works on copies of the route's lists, so adding the aimed node never changes the held route.
     */
    private static @Nullable Target target(WireRouteInProgress route) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        LocalPlayer player = minecraft.player;
        if (level == null || player == null) {
            return null;
        }

        ArrayList<BlockPos> positions = new ArrayList<>(route.positions());
        ArrayList<Integer> lanes = new ArrayList<>(route.lanes());
        HitResult hit = minecraft.hitResult;
        // Aiming at the route's own last node is not taken as a new node and falls through to the
        // free-end case.
        if (hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK
                && level.getBlockEntity(block.getBlockPos()) instanceof WireNodeBlockEntity node
                && !block.getBlockPos().equals(route.last())) {
            BlockPos pos = block.getBlockPos();
            WireRules.Check check = WireRules.canAppend(
                    route.positions(), pos,
                    ModConfig.WIRE_MAX_SPAN.get(),
                    ModConfig.WIRE_MAX_POINTS.get());
            // The structure and fullness checks apply only when canAppend passed, so its own
            // reason wins. In those cases check stays OK, and the colour and text follow problem,
            // not check.
            String problem = check.translationKey();
            if (check == WireRules.Check.OK
                    && !AvionicsWireItem.sameStructure(level, route.positions().getFirst(), pos)) {
                // A node on another structure does not join the line.
                problem = WireRules.Check.OTHER_STRUCTURE.translationKey();
            } else if (check == WireRules.Check.OK && node.isFull()) {
                problem = WireRules.Check.FULL.translationKey();
            }
            // A connector has no lanes, so it always takes lane 0.
            int lane = node.isConnector() ? 0 : Math.max(0, WireRules.freeLane(node.usedLanes()));
            positions.add(pos);
            lanes.add(lane);

            // The length includes the leg to the aimed node.
            return new Target(positions, lanes, null, check, problem, WireRoute.length(positions));
        }
        if (WireSpace.containing(route.last()) != null) {
            // A route ending on a sub-level gets no free end; only the nodes laid so far are drawn.
            return new Target(positions, lanes, null, WireRules.Check.OK, null,
                    WireRoute.length(positions));
        }

        // Any hit, including an entity, fixes the free end; a miss puts it FREE_REACH blocks along
        // the look direction.
        Vec3 end = hit != null && hit.getType() != HitResult.Type.MISS
                ? hit.getLocation()
                : player.getEyePosition().add(player.getLookAngle().scale(FREE_REACH));
        // Measured from the centre of the last node's block, e.g. last node at (0, 64, 0) gives a
        // start of (0.5, 64.5, 0.5).
        double span = Vec3.atCenterOf(route.last()).distanceTo(end);
        // A free end is checked for span alone, not for point count, structure or fullness.
        boolean tooLong = span > ModConfig.WIRE_MAX_SPAN.get();

        return new Target(positions, lanes, end,
                tooLong ? WireRules.Check.TOO_LONG : WireRules.Check.OK,
                tooLong ? WireRules.Check.TOO_LONG.translationKey() : null,
                WireRoute.length(positions) + span);
    }

    static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per stage, so this check keeps the line from being drawn several
        // times a frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        WireRouteInProgress route = heldRoute();
        Minecraft minecraft = Minecraft.getInstance();
        if (route == null || minecraft.level == null) {
            return;
        }

        Target target = target(route);
        if (target == null) {
            return;
        }
        // Used to place sub-level points with the same in-between pose the sub-level is drawn with
        // this frame.
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        java.util.List<Vec3> line;

        try {
            // A free end gives a preview line. Otherwise two or more nodes give the centre line,
            // and a single node gives nothing.
            line = target.freeEnd() != null
                    ? WirePath.previewLine(minecraft.level, target.positions(),
                            target.lanes(), target.freeEnd())
                    : target.positions().size() >= 2
                        ? WirePath.centreLine(minecraft.level,
                                target.positions(), target.lanes())
                        : java.util.List.of();
        } catch (IllegalArgumentException degenerate) {
            // Degenerate geometry has no line to draw; skip this frame.
            return;
        }
        // A segment needs two points.
        if (line.size() < 2) {
            return;
        }

        // The whole line is mapped through the first node's sub-level; null leaves the points in
        // world space.
        ClientSubLevel attached = WireSpace.containing(route.positions().getFirst());
        Vec3 camera = event.getCamera().getPosition();
        PoseStack poses = event.getPoseStack();
        poses.pushPose();
        // The vertices are absolute world positions, so the pose is shifted by the camera
        // position.
        poses.translate(-camera.x, -camera.y, -camera.z);
        PoseStack.Pose pose = poses.last();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        int color = target.problem() == null ? VALID : INVALID;
        Vec3 previous = null;

        for (Vec3 point : line) {
            // A free-end line is already in world space; only a node-only line is carried through
            // the sub-level pose.
            Vec3 world = target.freeEnd() != null
                    ? point
                    : WireSpace.toWorld(attached, point, partialTick);

            if (previous != null) {
                // RenderType.lines widens each segment from its normal, so both ends carry the
                // segment's direction.
                Vec3 normal = world.subtract(previous).normalize();
                lines.addVertex(pose, (float) previous.x, (float) previous.y, (float) previous.z)
                        .setColor(color).setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
                lines.addVertex(pose, (float) world.x, (float) world.y, (float) world.z)
                        .setColor(color).setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
            }
            previous = world;
        }

        // Flushed now, inside this stage and while the pushed pose is still current.
        buffers.endBatch(RenderType.lines());
        poses.popPose();
    }

    static void onRenderGui(RenderGuiEvent.Post event) {
        WireRouteInProgress route = heldRoute();
        Minecraft minecraft = Minecraft.getInstance();
        if (route == null || minecraft.options.hideGui || WiringView.active()) {
            // Nothing is shown while the GUI is hidden or the wiring view is open.
            return;
        }

        Target target = target(route);
        if (target == null) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        Font font = minecraft.font;
        // What the route would cost in wire items.
        int cost = WireRules.cost(target.length(), ModConfig.WIRE_BLOCKS_PER_ITEM.get());
        ArrayList<Component> lines = new ArrayList<>();
        lines.add(Component.translatable(
                "gui.aeronautics_fly_by_instruments.wire.preview",
                AvionicsWireItem.meters(target.length()), cost));

        if (target.problem() != null) {
            // The span limit is passed as the message argument; a key without a placeholder
            // ignores it.
            lines.add(Component.translatable(target.problem(), ModConfig.WIRE_MAX_SPAN.get()));
        } else {
            lines.add(Component.translatable("gui.aeronautics_fly_by_instruments.wire.preview_hint"));
        }

        // The text starts 10 pixels below the screen centre, under the crosshair.
        int y = graphics.guiHeight() / 2 + 10;

        for (int i = 0; i < lines.size(); i++) {
            Component line = lines.get(i);
            // The first line is white; the second is red when there is a problem, grey otherwise.
            int color = i == 0 ? 0xFFFFFFFF
                    : target.problem() != null ? 0xFFFF6060 : 0xFFAAAAAA;
            graphics.drawString(font, line, (graphics.guiWidth() - font.width(line)) / 2,
                    y, color, true);
            Objects.requireNonNull(font);
            // 9 is the vanilla font's line height, plus 1 pixel of gap.
            y += 9 + 1;
        }
    }
}
