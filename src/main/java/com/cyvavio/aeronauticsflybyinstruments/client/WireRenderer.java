package com.cyvavio.aeronauticsflybyinstruments.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.cyvavio.aeronauticsflybyinstruments.wire.WireNodeBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.wire.WirePath;
import com.cyvavio.aeronauticsflybyinstruments.wire.WireRoute;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Draws every route owned by a node as a textured tube along the route's centre line.
 */
public final class WireRenderer implements BlockEntityRenderer<WireNodeBlockEntity> {

    /** Half the wire's thickness. */
    public static final float HALF = 1f / 32f;
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "aeronautics_fly_by_instruments", "textures/entity/avionics_wire.png");

    /**
     * How many game ticks a node keeps its geometry before rebuilding it, so changes in light
     * and routes are picked up without rebuilding every frame.
     */
    private static final int REFRESH_TICKS = 40;

    /**
     * The geometry a node draws, plus the bounds frustum culling asks about every frame.
     */
    record Cache(List<WireRoute> routes, List<List<Vec3>> lines, AABB bounds, long builtAt) {
    }

    public WireRenderer(BlockEntityRendererProvider.Context context) {
    }

    /**
     * Rebuilt when there is no cache, when it is REFRESH_TICKS old, or when game time has gone
     * back. With no level, now stays 0, so the cache built then is reused.
     */
    static Cache cache(WireNodeBlockEntity node) {
        Level level = node.getLevel();
        long now = (level == null) ? 0L : level.getGameTime();

        if (node.renderCache instanceof Cache cache
                && now - cache.builtAt() < REFRESH_TICKS && now >= cache.builtAt()) {
            return cache;
        }

        // Only the routes this node owns are drawn here, so a shared run is not drawn twice.
        ArrayList<WireRoute> owned = new ArrayList<>();
        ArrayList<List<Vec3>> lines = new ArrayList<>();
        // Points are node-local, so the bounds start as the node's own block and grow to take in
        // every point.
        AABB bounds = new AABB(BlockPos.ZERO);

        if (level != null) {
            for (WireRoute route : node.routes()) {
                if (!route.ownedByHolder()) {
                    continue;
                }
                List<Vec3> line = WirePath.centreLine(
                        level, node.getBlockPos(), route);
                owned.add(route);
                lines.add(line);
                for (Vec3 point : line) {
                    bounds = bounds.minmax(new AABB(point, point));
                }
            }
        }

        // The centre line alone would clip the tube's thickness; half a block more covers it. The
        // lists are copied so the cache cannot change afterwards.
        Cache built = new Cache(List.copyOf(owned), List.copyOf(lines), bounds.inflate(0.5), now);
        // Stored on the node, so render and getRenderBoundingBox share one build per refresh.
        node.renderCache = built;

        return built;
    }

    @Override
    public void render(WireNodeBlockEntity node, float partialTick, PoseStack poses,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        Cache cache = cache(node);
        if (cache.lines().isEmpty()) {
            return;
        }

        Level level = node.getLevel();
        BlockPos origin = node.getBlockPos();
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));

        for (List<Vec3> line : cache.lines()) {
            // Light is sampled at each point's world block (origin plus the local point); without
            // a level the node's own light is used.
            tube(consumer, poses.last(), line, HALF, point -> level == null
                    ? packedLight
                    : LevelRenderer.getLightColor(level, BlockPos.containing(
                            origin.getX() + point.x,
                            origin.getY() + point.y,
                            origin.getZ() + point.z)));
        }
    }

    @Override
    public boolean shouldRenderOffScreen(WireNodeBlockEntity node) {
        // The routes reach well beyond the block the wire starts from.
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(WireNodeBlockEntity node) {
        // The bounds are cached with the geometry they cover, in node-local space.
        return cache(node).bounds().move(node.getBlockPos());
    }

    public int getViewDistance() {
        // Routes stay visible up to 128 blocks away.
        return 128;
    }

    /**
     * Lights a point on the tube.
     */
    interface Light {
        int at(Vec3 worldPosition);
    }

    /**
     * A tube of the given half-breadth along the line. The texture runs round the tube and
     * down its length.
     */
    static void tube(VertexConsumer consumer, PoseStack.Pose pose, List<Vec3> line,
                     float half, Light light) {
        // Fewer than two points give no tube.
        int n = line.size();
        if (n < 2) {
            return;
        }

        Vec3[] sides = new Vec3[n];
        Vec3[] ups = new Vec3[n];
        double[] distance = new double[n];
        Vec3 side = null;

        for (int i = 0; i < n; i++) {
            // Central difference for the tangent; the ends fall back to one side, e.g. i = 0 uses
            // line[1] - line[0].
            Vec3 tangent = line.get(java.lang.Math.min(n - 1, i + 1))
                    .subtract(line.get(java.lang.Math.max(0, i - 1))).normalize();
            if (side == null) {
                // The first side lies across the tangent and world up; a vertical tangent uses the
                // X axis instead.
                side = tangent.cross(new Vec3(0, 1, 0));
                if (side.lengthSqr() < 1.0E-6) {
                    side = tangent.cross(new Vec3(1, 0, 0));
                }
            } else {
                // Carry the frame round the bends, or two adjacent rings flip against each
                // other and the tube twists.
                side = side.subtract(tangent.scale(side.dot(tangent)));
                // A side that has collapsed onto the tangent at a sharp turn restarts from world
                // up.
                if (side.lengthSqr() < 1.0E-8) {
                    side = tangent.cross(new Vec3(0, 1, 0));
                }
            }

            side = side.normalize();
            sides[i] = side;
            // Side, up and tangent form the ring's frame.
            ups[i] = side.cross(tangent).normalize();
            if (i > 0) {
                // Running length along the line, used as v, so v grows by 1 for each block of
                // wire.
                distance[i] = distance[i - 1] + line.get(i).distanceTo(line.get(i - 1));
            }
        }

        // The square cross-section as (side, up) signs, in order round the tube.
        double[][] corners = {{1, 1}, {1, -1}, {-1, -1}, {-1, 1}};

        for (int face = 0; face < 4; face++) {
            double[] a = corners[face];
            double[] b = corners[(face + 1) % 4];
            // One narrow band of the texture per face.
            float u0 = (4 * face + 1) / 16f;
            float u1 = (4 * face + 2) / 16f;

            for (int i = 0; i < n - 1; i++) {
                int lightA = light.at(line.get(i));
                int lightB = light.at(line.get(i + 1));
                // The face normal points to the midpoint of its two corners, e.g. (1, 1) and (1,
                // -1) give the side direction, taken from the segment's start frame.
                Vec3 normal = ups[i].scale((a[1] + b[1]) / 2).add(
                        sides[i].scale((a[0] + b[0]) / 2)).normalize();
                float v0 = (float) distance[i];
                float v1 = (float) distance[i + 1];

                // Corners a, b at i, then b, a at i + 1 go round the quad; the no-cull render type
                // shows both windings.
                vertex(consumer, pose, corner(line.get(i), sides[i], ups[i], a, half), u0, v0, lightA, normal);
                vertex(consumer, pose, corner(line.get(i), sides[i], ups[i], b, half), u1, v0, lightA, normal);
                vertex(consumer, pose, corner(line.get(i + 1), sides[i + 1], ups[i + 1], b, half), u1, v1, lightB, normal);
                vertex(consumer, pose, corner(line.get(i + 1), sides[i + 1], ups[i + 1], a, half), u0, v1, lightB, normal);
            }
        }
    }

    private static Vec3 corner(Vec3 centre, Vec3 side, Vec3 up, double[] sign, float half) {
        return centre.add(side.scale(sign[0] * half)).add(up.scale(sign[1] * half));
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, Vec3 p,
                               float u, float v, int light, Vec3 normal) {
        consumer.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setColor(0xFFFFFFFF)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }
}
