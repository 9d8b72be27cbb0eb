/*
 * Draws a toggleable client-side overlay of the wire mesh and lets the player cut the wire under
 * the crosshair. Each client tick handles the toggle key and, while the overlay is on, sends the
 * server a status request for route-holding connectors, sorted by distance. The answers land in
 * STATUS through acceptStatus and colour both the wires and the HUD. Each frame, onRenderLevel
 * maps every wire in range into world space, picks the hovered one and draws it. onRenderGui and
 * onInteraction then read that hovered wire, so they depend on the last rendered frame.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.cyvavio.aeronauticsflybyinstruments.avionics.NetworkStatus;
import com.cyvavio.aeronauticsflybyinstruments.network.CutWirePayload;
import com.cyvavio.aeronauticsflybyinstruments.network.WireNetwork;
import com.cyvavio.aeronauticsflybyinstruments.network.WiringStatusPayload;
import com.cyvavio.aeronauticsflybyinstruments.network.WiringStatusRequestPayload;
import com.cyvavio.aeronauticsflybyinstruments.wire.AvionicsWireItem;
import com.cyvavio.aeronauticsflybyinstruments.wire.ClientWireIndex;
import com.cyvavio.aeronauticsflybyinstruments.wire.WireNodeBlock;
import com.cyvavio.aeronauticsflybyinstruments.wire.WireNodeBlockEntity;
import com.simibubi.create.content.equipment.wrench.WrenchItem;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

/**
 * The x-ray overlay: toggle a key to see the wire mesh through the world.
 * <p>
 * The ray is cast in <em>world</em> space — the wire is mapped into the world frame first, so a
 * wire on a moving sub-level is as hittable as one on dry land.
 * Status colours come from the server, requested every 20 ticks for connectors that hold routes,
 * nearest to the eye first.
 */
public final class WiringView {
    /** Toggles the overlay; bound to V by default. */
    static final KeyMapping TOGGLE = new KeyMapping("key.aeronautics_fly_by_instruments.wiring_view",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V,
            "key.categories.aeronautics_fly_by_instruments");

    /** Nodes farther from the eye than this are not drawn. */
    private static final double RANGE = 48.0;
    /** Farthest distance along the look ray at which a wire can be picked. */
    private static final double PICK_RANGE = 24.0;

    /** Connector rings, the title, and connected networks with two or more endpoints. */
    private static final int BRASS = 0xFFE4B763;
    /** Connected networks with fewer than two endpoints, and any other status. */
    private static final int LONE = 0xFF8F9691;
    /** Incomplete or over the limit. */
    private static final int BROKEN = 0xFFCD0000;
    /** No answer from the server yet. */
    private static final int PENDING = 0xA0E4B763;
    /** The wire under the crosshair. */
    private static final int HOVER = 0xFFFFFFFF;
    /** Plain, non-connector nodes. */
    private static final int IRON = 0xFF757171;
    /**
     * Dark centre drawn inside a connector's brass ring.
     */
    private static final int GLAND = 0xFF2B2B2B;
    /**
     * Fill of the diamond drawn on a connector's host block when that host is a device.
     */
    private static final int DEVICE = 0xFFF6EDD8;

    /** Per-connector answers, kept across frames so whole networks can be coloured at once. */
    private static final Map<BlockPos, WiringStatusPayload.Entry> STATUS = new HashMap<>();

    /**
     * Flipped only by the toggle key in onClientTick; every handler returns early while it is
     * false.
     */
    private static boolean active;
    /**
     * Ticks left before the next status request; zero makes the request go out on the current
     * tick.
     */
    private static int ticksUntilRequest;
    /**
     * Held as a plain Object and compared by identity with the client level, so a level swap or a
     * disconnect clears the cached state.
     */
    private static Object lastLevel;
    /**
     * Written by each rendered frame through pick, read by the HUD and the cut handler, and
     * cleared on a level change, while inactive and after a cut.
     */
    private static Hovered hovered;

    private WiringView() {
    }

    public static boolean active() {
        return active;
    }

    /**
     * Must receive the key-mapping registration event, or TOGGLE never gets bound and the overlay
     * cannot be switched on.
     */
    static void registerKeyMapping(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE);
    }

    /**
     * Merges answers by connector position, so a newer answer replaces an older one. Connectors
     * missing from this payload keep their old entry until a toggle or a level change clears the
     * map.
     */
    public static void acceptStatus(WiringStatusPayload payload) {
        for (WiringStatusPayload.Entry entry : payload.entries()) {
            STATUS.put(entry.connector(), entry);
        }
    }

    static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.level != lastLevel) {
            // The level changed; answers and the hovered wire belong to the old one.
            lastLevel = minecraft.level;
            STATUS.clear();
            hovered = null;
            // The wire index is only dropped when there is no level at all, not when one level
            // replaces another.
            if (minecraft.level == null) ClientWireIndex.clear();
        }

        // Drains every queued press, so two presses in one tick toggle twice and leave the state
        // unchanged. Each toggle drops stale colours and zeroes the countdown, so an activation
        // requests status on this same tick.
        while (TOGGLE.consumeClick()) {
            active = !active;
            STATUS.clear();
            ticksUntilRequest = 0;
            if (minecraft.player != null) minecraft.player.displayClientMessage(Component.translatable(
                    "message.aeronautics_fly_by_instruments.wiring_view." + (active ? "on" : "off")), true);
        }
        if (!active || minecraft.level == null || minecraft.player == null) {
            hovered = null;
            return;
        }

        // Post-decrement means that after a reset to 20, the values 20 down to 1 each skip a tick,
        // so requests go out every 21st tick.
        if (ticksUntilRequest-- > 0) return;
        ticksUntilRequest = 20;

        Vec3 eye = minecraft.player.getEyePosition();
        List<BlockPos> due = new ArrayList<>();
        for (WireNodeBlockEntity node : ClientWireIndex.nodes(minecraft.level)) {
            // Only connectors that hold routes are asked about; plain nodes never get a STATUS
            // entry from this request.
            if (node.isConnector() && !node.routes().isEmpty()) due.add(node.getBlockPos());
        }

        // Squared distance keeps the same order as true distance without a square root; partial
        // tick 0 is used because this runs between frames.
        due.sort(Comparator.comparingDouble(pos -> worldCentre(pos, 0.0F).distanceToSqr(eye)));
        // No packet is sent when nothing is due.
        if (!due.isEmpty()) PacketDistributor.sendToServer(new WiringStatusRequestPayload(due));
    }

    // ------------------------------------------------------------------------------------------ render

    /** A wire mapped into the world frame, with the node that holds it and its route. */
    private record Drawn(WireNodeBlockEntity holder, UUID route, List<Vec3> world, double length) {
    }

    /**
     * Snapshot of the picked wire: holder and route identify it for cutting, while colour,
     * endpoints and status are copied from STATUS at pick time (status null and endpoints 0 when
     * no answer has arrived).
     */
    private record Hovered(BlockPos holder, UUID route, double length, int color, int endpoints,
                           NetworkStatus status) {
    }

    /**
     * Only acts at the after-weather stage, drawing in this order: darkening sheet, then wires,
     * then node markers, each batch flushed before the next begins.
     */
    static void onRenderLevel(RenderLevelStageEvent event) {
        if (!active || event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;

        // The partial tick lets toWorld place wires on moving sub-levels at the same interpolated
        // position as the frame.
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Camera camera = event.getCamera();
        Vec3 eye = camera.getPosition();
        Vec3 look = new Vec3(camera.getLookVector());
        Vector3f left = camera.getLeftVector();
        Vector3f up = camera.getUpVector();

        PoseStack poses = event.getPoseStack();
        poses.pushPose();
        // Shifting by minus the eye position lets every vertex below be given in world
        // coordinates; popPose at the end undoes it.
        poses.translate(-eye.x, -eye.y, -eye.z);
        PoseStack.Pose pose = poses.last();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();

        // The darkening sheet goes first, just in front of the camera.
        VertexConsumer shade = buffers.getBuffer(WiringViewRenderTypes.SHADE);
        // A camera-facing square 0.3 blocks ahead with half-size 8 (16 by 16) covers the view;
        // flushing it at once puts it down before any wire.
        billboard(shade, pose, eye.add(look.scale(0.3)), left, up, 8.0, 0x8C000000);
        buffers.endBatch(WiringViewRenderTypes.SHADE);

        // -- Collect nodes in range and map every wire they hold into the world frame.

        List<Drawn> drawn = new ArrayList<>();
        List<WireNodeBlockEntity> nodes = new ArrayList<>();

        for (WireNodeBlockEntity node : ClientWireIndex.nodes(minecraft.level)) {
            ClientSubLevel vessel = WireSpace.containing(node.getBlockPos());
            // The range test uses the node centre in the world frame; a node past 48 blocks is
            // skipped along with every wire it holds.
            if (WireSpace.toWorld(vessel, Vec3.atCenterOf(node.getBlockPos()), partialTick).distanceTo(eye) > RANGE) {
                continue;
            }

            nodes.add(node);
            // Cache lines are indexed in parallel with cache routes, and their points are offsets
            // from the node's lower corner, so each is shifted by the block position before
            // mapping.
            WireRenderer.Cache cache = WireRenderer.cache(node);
            for (int i = 0; i < cache.routes().size(); i++) {
                List<Vec3> world = new ArrayList<>();
                for (Vec3 loom : cache.lines().get(i)) {
                    world.add(WireSpace.toWorld(vessel, Vec3.atLowerCornerOf(node.getBlockPos()).add(loom), partialTick));
                }
                drawn.add(new Drawn(node, cache.routes().get(i).id(), world, cache.routes().get(i).length()));
            }
        }

        // Picking reuses the world positions just built, so it follows the camera every frame.
        hovered = pick(drawn, eye, look);

        // -- Draw. Wires first, so the markers sit above their own paint.

        VertexConsumer lines = buffers.getBuffer(WiringViewRenderTypes.LINES);
        for (Drawn wire : drawn) {
            // Matches by route id alone, so any drawn wire sharing the hovered route id is painted
            // white.
            boolean over = hovered != null && hovered.route().equals(wire.route());
            // Other wires take the colour of their holder's STATUS answer; a holder with no answer
            // is drawn PENDING.
            int color = over ? HOVER : colour(wire.holder().getBlockPos());
            // Consecutive points form segments; a wire with fewer than two points draws nothing.
            for (int i = 1; i < wire.world().size(); i++) {
                line(lines, pose, wire.world().get(i - 1), wire.world().get(i), color);
            }
        }
        buffers.endBatch(WiringViewRenderTypes.LINES);

        VertexConsumer icons = buffers.getBuffer(WiringViewRenderTypes.ICONS);
        for (WireNodeBlockEntity node : nodes) {
            ClientSubLevel vessel = WireSpace.containing(node.getBlockPos());
            Vec3 centre = WireSpace.toWorld(vessel, Vec3.atCenterOf(node.getBlockPos()), partialTick);

            // Markers keep a roughly constant size on screen.
            double scale = Math.max(1.0, centre.distanceTo(eye) / 8.0);
            if (node.isConnector()) {
                // A brass ring around a dark gland, plus a diamond on the host if it is a device.
                billboard(icons, pose, centre, left, up, 0.09 * scale, BRASS);
                // Drawn after the ring with a smaller half-size at the same centre, leaving the
                // ring as a band around it.
                billboard(icons, pose, centre, left, up, 0.04 * scale, GLAND);
                if (WireNetwork.hostIsDevice(minecraft.level, node)) {
                    // The host position is derived from the connector's block state and position,
                    // then mapped into the world frame like the node.
                    BlockPos host = WireNodeBlock.host(node.getBlockState(), node.getBlockPos());
                    Vec3 block = WireSpace.toWorld(vessel, Vec3.atCenterOf(host), partialTick);
                    diamond(icons, pose, block, left, up, 0.12 * scale, DEVICE);
                }
            } else {
                billboard(icons, pose, centre, left, up, 0.06 * scale, IRON);
            }
        }
        buffers.endBatch(WiringViewRenderTypes.ICONS);

        poses.popPose();
    }

    // -------------------------------------------------------------------------------------------- HUD

    static void onRenderGui(RenderGuiEvent.Post event) {
        // Nothing is drawn while the GUI is hidden.
        if (!active || Minecraft.getInstance().options.hideGui) return;
        GuiGraphics graphics = event.getGuiGraphics();
        Font font = Minecraft.getInstance().font;
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();

        Component title = Component.translatable("gui.aeronautics_fly_by_instruments.wiring_view.title");
        graphics.drawString(font, title, (width - font.width(title)) / 2, 6, BRASS, true);

        // With no hovered wire only the title shows.
        if (hovered == null) return;

        String key = "gui.aeronautics_fly_by_instruments.wiring_view.";
        List<Component> lines = new ArrayList<>();
        // The status line key is built from the lowercased enum name with the endpoint count as
        // its argument; a null status uses the pending key instead.
        lines.add(Component.translatable(key + "wire", AvionicsWireItem.meters(hovered.length())));
        lines.add(hovered.status() == null
                ? Component.translatable(key + "status.pending")
                : Component.translatable(key + "status." + hovered.status().name().toLowerCase(Locale.ROOT),
                        hovered.endpoints()));
        lines.add(Component.translatable(key + "cut_hint"));

        // The block of text starts just below the screen centre, under the crosshair.
        int y = height / 2 + 10;
        for (int i = 0; i < lines.size(); i++) {
            Component line = lines.get(i);
            // First line white, second in the hovered wire's status colour, third grey.
            int color = i == 0 ? HOVER : i == 1 ? hovered.color() : 0xFFAAAAAA;
            graphics.drawString(font, line, (width - font.width(line)) / 2, y, color, true);
            y += font.lineHeight + 1;
        }
    }

    // ---------------------------------------------------------------------------------------- clipcut

    /**
     * While the overlay is on and a wire is hovered, sneak-using a wrench cuts that wire.
     */
    static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Every condition must hold: overlay on, a wire hovered, a use action, a player sneaking
        // with a wrench in the acting hand.
        if (!active || hovered == null || !event.isUseItem() || minecraft.player == null
                || !minecraft.player.isShiftKeyDown()
                || !(minecraft.player.getItemInHand(event.getHand()).getItem() instanceof WrenchItem)) return;

        PacketDistributor.sendToServer(new CutWirePayload(hovered.holder(), hovered.route()));
        event.setSwingHand(true);
        // Cancelling keeps the wrench's normal use from also running on this click.
        event.setCanceled(true);
        hovered = null; // it is gone; the next frame picks again
    }

    // --------------------------------------------------------------------------------------- picking

    private static Hovered pick(List<Drawn> drawn, Vec3 eye, Vec3 look) {
        Drawn best = null;
        double bestScore = Double.MAX_VALUE;

        for (Drawn wire : drawn) {
            for (int i = 1; i < wire.world().size(); i++) {
                double[] hit = rayToSegment(eye, look, wire.world().get(i - 1), wire.world().get(i));
                double along = hit[0];
                double gap = hit[1];
                if (along <= 0 || along > PICK_RANGE || gap > 0.12 + along * 0.01) continue;

                // Generous in gap, decisive towards the nearest hit along the ray.
                double score = gap + along * 0.001;
                if (score < bestScore) {
                    bestScore = score;
                    best = wire;
                }
            }
        }
        if (best == null) return null;

        BlockPos holder = best.holder().getBlockPos();
        WiringStatusPayload.Entry entry = STATUS.get(holder);
        // The status ordinal indexes NetworkStatus.values(); a missing entry leaves status null,
        // which the HUD shows as pending.
        NetworkStatus status = entry == null ? null : NetworkStatus.values()[entry.status()];
        return new Hovered(holder, best.route(), best.length(), colour(holder),
                entry == null ? 0 : entry.endpoints(), status);
    }

    /** Distance along the ray to its closest approach to the segment, and the distance there. */
    private static double[] rayToSegment(Vec3 origin, Vec3 direction, Vec3 a, Vec3 b) {
        Vec3 segment = b.subtract(a);
        Vec3 w = origin.subtract(a);
        double aa = direction.dot(direction);
        double bb = direction.dot(segment);
        double cc = segment.dot(segment);
        double dd = direction.dot(w);
        double ee = segment.dot(w);
        double denominator = aa * cc - bb * bb;

        double s;
        double t;
        // A near-zero denominator means the ray and segment are parallel or the segment has no
        // length; the segment start is then projected onto the ray.
        if (denominator < 1e-9) {
            s = 0.0;
            t = -dd / aa;
        } else {
            // The unclamped solution for s is clamped to the segment first, and t is then
            // recomputed for the clamped s so the pair stays consistent.
            s = Math.max(0.0, Math.min(1.0, (aa * ee - bb * dd) / denominator));
            t = (bb * s - dd) / aa;
        }

        Vec3 onRay = origin.add(direction.scale(t));
        Vec3 onSegment = a.add(segment.scale(s));
        return new double[]{t, onRay.distanceTo(onSegment)};
    }

    /**
     * No answer gives PENDING; CONNECTED gives BRASS with two or more endpoints, LONE otherwise;
     * INCOMPLETE and LIMIT_EXCEEDED give BROKEN; anything else gives LONE.
     */
    private static int colour(BlockPos holder) {
        WiringStatusPayload.Entry entry = STATUS.get(holder);
        if (entry == null) return PENDING;
        return switch (NetworkStatus.values()[entry.status()]) {
            case CONNECTED -> entry.endpoints() >= 2 ? BRASS : LONE;
            case INCOMPLETE, LIMIT_EXCEEDED -> BROKEN;
            default -> LONE;
        };
    }

    private static Vec3 worldCentre(BlockPos pos, float partialTick) {
        return WireSpace.toWorld(WireSpace.containing(pos), Vec3.atCenterOf(pos), partialTick);
    }

    // ---------------------------------------------------------------------------------- vertex soup

    private static void line(VertexConsumer consumer, PoseStack.Pose pose, Vec3 a, Vec3 b, int color) {
        // The line render type needs a normal, so the segment direction is supplied; a zero-length
        // segment normalises to the zero vector.
        Vec3 normal = b.subtract(a).normalize();
        consumer.addVertex(pose, (float) a.x, (float) a.y, (float) a.z).setColor(color)
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
        consumer.addVertex(pose, (float) b.x, (float) b.y, (float) b.z).setColor(color)
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    private static void billboard(VertexConsumer consumer, PoseStack.Pose pose, Vec3 centre,
                                  Vector3f left, Vector3f up, double half, int color) {
        // A camera-facing square whose half side length is half, built from the camera's left and
        // up vectors.
        quad(consumer, pose, centre, new Vec3(left).scale(half), new Vec3(up).scale(half), color);
    }

    private static void diamond(VertexConsumer consumer, PoseStack.Pose pose, Vec3 centre,
                                Vector3f left, Vector3f up, double half, int color) {
        // Corners lie on the up and left axes, giving a square turned 45 degrees whose
        // half-diagonal is half.
        Vec3 l = new Vec3(left).scale(half);
        Vec3 u = new Vec3(up).scale(half);
        vertex(consumer, pose, centre.add(u), color);
        vertex(consumer, pose, centre.add(l), color);
        vertex(consumer, pose, centre.subtract(u), color);
        vertex(consumer, pose, centre.subtract(l), color);
    }

    private static void quad(VertexConsumer consumer, PoseStack.Pose pose, Vec3 centre, Vec3 l, Vec3 u, int color) {
        // Corners go round in order (left-up, left-down, right-down, right-up) so the four
        // vertices outline one quad.
        vertex(consumer, pose, centre.add(l).add(u), color);
        vertex(consumer, pose, centre.add(l).subtract(u), color);
        vertex(consumer, pose, centre.subtract(l).subtract(u), color);
        vertex(consumer, pose, centre.subtract(l).add(u), color);
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, Vec3 p, int color) {
        consumer.addVertex(pose, (float) p.x, (float) p.y, (float) p.z).setColor(color);
    }
}
