/*
 * Checks the F7 ray-debug toggle from start to finish. A terrain scanner is placed on a stone
 * floor, and three taps of F7 then go through refusal, lock-on and switch-off, with the action-bar
 * text read one tick after each tap. While the view is locked, one posted level-render event must
 * add exactly two line vertices per cast ray. This is measured as the change in the LINES buffer
 * count, not as an absolute number.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import com.mojang.blaze3d.vertex.PoseStack;
import example.ExampleHost;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** In a development run, F7 on a sensor under the crosshair locks the ray view, casts its rays and draws them. */
class TerrainScannerDebugTest {
    /**
     * Stone floor block; the scanner ends up in the block above it.
     */
    private static final BlockPos FLOOR = new BlockPos(-6100, 90, -6100);

    /**
     * Returns the newest action-bar message and throws if none was sent.
     */
    private static String lastMessage(ExampleHost host) {
        return host.localPlayer.actionBarMessages().getLast().getString();
    }

    /**
     * Counts vertices already buffered for the LINES render type, so the test compares counts
     * before and after a render.
     */
    private static int drawnLines() {
        return Minecraft.getInstance().renderBuffers().bufferSource().vertexCount(WiringViewRenderTypes.LINES);
    }

    @Test
    void debugKeyTogglesTheRayOverlay() {
        ExampleHost host = new ExampleHost();
        Minecraft minecraft = Minecraft.getInstance();
        host.level.setBlock(FLOOR, Blocks.STONE.defaultBlockState(), 3);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.TERRAIN_SCANNER_ITEM.get()));
        // Using the scanner item on the top face puts the sensor at FLOOR.above(), which is where
        // the second crosshair aims.
        host.player.useItemOnBlock(Player.hitFace(FLOOR, Direction.UP), InteractionHand.MAIN_HAND);

        // Aiming at the floor itself finds no sensor, so the toggle must refuse with a message.
        minecraft.hitResult = Player.hitFace(FLOOR, Direction.UP);
        minecraft.tapKey(GLFW.GLFW_KEY_F7);
        host.tick(1);
        assertEquals("Ray debug: no sensor under the crosshair", lastMessage(host));

        minecraft.hitResult = Player.hitFace(FLOOR.above(), Direction.UP);
        minecraft.tapKey(GLFW.GLFW_KEY_F7);
        host.tick(1);
        assertEquals("Ray debug: locked on sensor", lastMessage(host));
        assertFalse(TerrainScannerDebug.rays().isEmpty());
        int before = drawnLines();
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_WEATHER, new PoseStack(),
                minecraft.getTimer(), new Camera()));
        // Each ray is one line with two endpoints, so five rays would add ten vertices.
        assertEquals(2 * TerrainScannerDebug.rays().size(), drawnLines() - before);

        // A third tap while the view is locked turns it off and empties the ray list.
        minecraft.tapKey(GLFW.GLFW_KEY_F7);
        host.tick(1);
        assertEquals("Ray debug off", lastMessage(host));
        assertTrue(TerrainScannerDebug.rays().isEmpty());
    }
}
