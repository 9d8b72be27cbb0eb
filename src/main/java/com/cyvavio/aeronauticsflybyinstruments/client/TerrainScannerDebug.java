/*
 * Runs a client-side debug overlay of sensor rays. onClientTick drains the toggle key, which locks
 * onto a terrain scanner or radar altimeter under the crosshair or releases the lock. While
 * locked, it recasts that sensor's rays through cast() on a countdown and keeps them in shared
 * static state. onRenderLevel draws the stored rays with the wiring view's line type. clear()
 * resets target, level and rays together whenever the lock ends.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.cyvavio.aeronauticsflybyinstruments.config.ModConfig;
import com.cyvavio.aeronauticsflybyinstruments.sensor.CollisionRaycaster;
import com.cyvavio.aeronauticsflybyinstruments.sensor.RadarAltimeterBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.sensor.RadarAltimeterScanner;
import com.cyvavio.aeronauticsflybyinstruments.sensor.TerrainScanDebugRay;
import com.cyvavio.aeronauticsflybyinstruments.sensor.TerrainScannerBlockEntity;
import com.cyvavio.aeronauticsflybyinstruments.sensor.TerrainScannerScanner;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.lwjgl.glfw.GLFW;

/**
 * Development-only ray view of a terrain scanner or radar altimeter. The key locks onto the sensor
 * under the crosshair (or lets go); while locked, its rays are cast again on the client every few
 * ticks and drawn through the world, coloured by how each ray ended.
 */
public final class TerrainScannerDebug {
    /** Toggles the view; bound to F7 by default. */
    static final KeyMapping TOGGLE = new KeyMapping("key.aeronautics_fly_by_instruments.terrain_scanner_debug",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F7,
            "key.categories.aeronautics_fly_by_instruments");

    /** Ticks between two casts of the locked sensor's rays. */
    private static final int REFRESH_TICKS = 5;

    /** A ray that hit something. */
    private static final int HIT = 0xFFFF4040;
    /** A ray that ran its full range without a hit. */
    private static final int CLEAR = 0xFF40E040;
    /** A ray the raycaster could not finish, e.g. through unloaded chunks. */
    private static final int INCOMPLETE = 0xFFFFC040;

    /** The locked sensor, or null while the view is off. */
    private static BlockPos target;
    /**
     * The level the lock was made in; compared by identity each tick, so a dimension change or a
     * new world ends the view.
     */
    private static Level targetLevel;
    /**
     * Empty until the first cast, and the renderer draws nothing while it is empty.
     */
    private static List<TerrainScanDebugRay> rays = List.of();
    /**
     * Counts down once per tick while locked; a cast happens only when it is not above zero.
     */
    private static int ticksUntilScan;

    private TerrainScannerDebug() {
    }

    public static void registerKeyMapping(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE);
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Two presses in one tick cancel out, as in the wiring view.
        while (TOGGLE.consumeClick()) {
            toggle(minecraft);
        }
        if (target == null) {
            return;
        }
        // The view ends with the level it was locked in, or when the sensor is gone.
        if (minecraft.level == null || minecraft.level != targetLevel) {
            clear();
            return;
        }
        // Post-decrement: from 0 the test fails and the cast runs, then the counter is set to 5.
        // The next five ticks see 5, 4, 3, 2, 1 and return, so a cast lands every sixth tick.
        if (ticksUntilScan-- > 0) {
            return;
        }
        ticksUntilScan = REFRESH_TICKS;
        List<TerrainScanDebugRay> cast = cast(minecraft.level, minecraft.level.getBlockEntity(target));
        // Null also comes back when the block at target is now neither sensor type.
        if (cast == null) {
            message(minecraft, "gone");
            clear();
            return;
        }
        rays = cast;
    }

    private static void toggle(Minecraft minecraft) {
        // While locked, any press turns the view off, wherever the crosshair points.
        if (target != null) {
            clear();
            message(minecraft, "off");
            return;
        }
        // hitResult can be a BlockHitResult of type MISS when nothing is aimed at, so the type is
        // checked too.
        if (minecraft.level == null || !(minecraft.hitResult instanceof BlockHitResult hit)
                || hit.getType() != HitResult.Type.BLOCK) {
            message(minecraft, "none");
            return;
        }
        BlockEntity sensor = minecraft.level.getBlockEntity(hit.getBlockPos());
        if (!(sensor instanceof TerrainScannerBlockEntity) && !(sensor instanceof RadarAltimeterBlockEntity)) {
            message(minecraft, "none");
            return;
        }
        // immutable() returns a fixed copy if the hit holds a mutable position, so the locked
        // target cannot drift.
        target = hit.getBlockPos().immutable();
        targetLevel = minecraft.level;
        rays = List.of();
        // With the counter at zero, the next tick casts at once.
        ticksUntilScan = 0;
        message(minecraft, "on");
    }

    /**
     * The sensor's rays as its own scan would cast them, with the server's range settings. Null
     * when no sensor is there any more.
     */
    static List<TerrainScanDebugRay> cast(Level level, BlockEntity sensor) {
        if (sensor instanceof TerrainScannerBlockEntity scanner) {
            // The scanner's own advanced flag and opening angle go in with the configured maximum
            // range, so the rays take the shape its scan would.
            return TerrainScannerScanner.scanDetailed(level, scanner, range(ModConfig.TERRAIN_SCANNER_MAX_RANGE),
                    scanner.advanced(), scanner.openingAngle()).rays();
        }
        if (sensor instanceof RadarAltimeterBlockEntity altimeter) {
            return RadarAltimeterScanner.scanDetailed(level, altimeter, range(ModConfig.RADAR_ALTIMETER_MAX_RANGE)).rays();
        }
        return null;
    }

    private static int range(ModConfigSpec.IntValue value) {
        try {
            return value.get();
        } catch (IllegalStateException configNotLoaded) {
            // A client without the server's config casts with the default range.
            return value.getDefault();
        }
    }

    private static void clear() {
        target = null;
        targetLevel = null;
        rays = List.of();
    }

    private static void message(Minecraft minecraft, String state) {
        if (minecraft.player != null) {
            // The true flag shows the text above the hotbar instead of in chat; the key suffix is
            // on, off, none or gone.
            minecraft.player.displayClientMessage(Component.translatable(
                    "message.aeronautics_fly_by_instruments.terrain_scanner_debug." + state), true);
        }
    }

    /** The rays of the last cast, for tests and the overlay. */
    static List<TerrainScanDebugRay> rays() {
        return rays;
    }

    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawn once per frame, at the stage the wiring view uses.
        if (target == null || rays.isEmpty() || event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        Vec3 eye = event.getCamera().getPosition();
        PoseStack poses = event.getPoseStack();
        // Push and pop bracket the camera translation so it does not leak into later rendering on
        // the same pose stack.
        poses.pushPose();
        // Ray ends are world positions; this makes them camera-relative.
        poses.translate(-eye.x, -eye.y, -eye.z);
        PoseStack.Pose pose = poses.last();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        VertexConsumer lines = buffers.getBuffer(WiringViewRenderTypes.LINES);
        for (TerrainScanDebugRay ray : rays) {
            line(lines, pose, ray.start(), ray.end(), colour(ray.result()));
        }
        // Ending this batch now draws the lines here instead of leaving them for a later flush of
        // the shared buffer source.
        buffers.endBatch(WiringViewRenderTypes.LINES);
        poses.popPose();
    }

    static int colour(CollisionRaycaster.Kind kind) {
        // No default branch, so a new CollisionRaycaster.Kind fails to compile until it has a
        // colour.
        return switch (kind) {
            case HIT -> HIT;
            case CLEAR -> CLEAR;
            case INCOMPLETE -> INCOMPLETE;
        };
    }

    private static void line(VertexConsumer consumer, PoseStack.Pose pose, Vec3 a, Vec3 b, int color) {
        // Both vertices share one normal pointing from a to b, which the lines shader uses to
        // widen the segment.
        Vec3 normal = b.subtract(a).normalize();
        consumer.addVertex(pose, (float) a.x, (float) a.y, (float) a.z).setColor(color)
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
        consumer.addVertex(pose, (float) b.x, (float) b.y, (float) b.z).setColor(color)
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }
}
