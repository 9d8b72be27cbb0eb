/*
 * Builds a world through hang, with an altimeter placed by a player under a ceiling block and an
 * optional stone floor beneath it, then attaches a computer and reads the altimeter from Lua after
 * some ticks. One test checks a measured height, the matching event and the altitude output level.
 * The other checks that with nothing below, the reading is unavailable and a channel the altimeter
 * lacks is refused. SensorOutputTest reuses hang and ALTIMETER.
 */
package com.cyvavio.aeronauticsflybyinstruments.sensor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import dan200.computercraft.api.test.StandInComputer;
import example.ExampleHost;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The radar altimeter measures height over the ground below it and reports it to Lua. */
class RadarAltimeterTest {
    /**
     * Shared with SensorOutputTest, and the floor in hang is laid out relative to this point, so
     * moving it moves the whole scene.
     */
    static final BlockPos ALTIMETER = new BlockPos(1000, 74, 1000);

    /** Hangs an altimeter under a ceiling block, placed by the player with its block item; ground below if asked. */
    static ExampleHost hang(boolean ground) {
        ExampleHost host = new ExampleHost();
        if (ground) {
            // A 13 by 13 stone floor at y 64 has its top face at y 65, nine blocks under the
            // altimeter's bottom face at y 74. A 20-degree ray over 9 blocks lands about 9 × tan
            // 20° ≈ 3.3 blocks out, well inside the 6-block half-width.
            for (int x = -6; x <= 6; x++)
                for (int z = -6; z <= 6; z++)
                    host.level.setBlockAndUpdate(ALTIMETER.offset(x, -10, z), Blocks.STONE.defaultBlockState());
        }
        // The ceiling at y 75 is the face the player clicks; without it there is nothing to place
        // the altimeter against.
        host.level.setBlockAndUpdate(ALTIMETER.above(), Blocks.STONE.defaultBlockState());
        host.player.setPos(1000.5, 70, 1003.5);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.RADAR_ALTIMETER_ITEM.get()));
        // Clicking the ceiling's down face places the block in the cell below it, which is
        // ALTIMETER, as the first test checks.
        host.player.useItemOnBlock(Player.hitFace(ALTIMETER.above(), Direction.DOWN), InteractionHand.MAIN_HAND);
        return host;
    }

    @Test
    void readsHeightOverGroundInLuaWithEvent() throws Exception {
        ExampleHost host = hang(true);
        assertEquals(ModBlocks.RADAR_ALTIMETER.get(), host.level.getBlockState(ALTIMETER).getBlock());
        StandInComputer computer = new StandInComputer();
        StandInComputer.Attachment radar = computer.attach(host.level, ALTIMETER, Direction.UP);
        // Readings are asserted only after the host has ticked.
        host.tick(10);
        Map<?, ?> reading = (Map<?, ?>) radar.call1("getReading");
        assertEquals("valid", reading.get("status"));
        // Ground top at y 65, 9 blocks below the bottom face: the median of the nine returns is a 20-degree slant ray.
        assertEquals(9.0 / Math.cos(Math.toRadians(20)), (Double) reading.get("value"), 1e-6);
        // The newest event of this name carries the peripheral's attach name first and a reading
        // table second, with the same value getReading returned.
        StandInComputer.Event event = computer.events(RadarAltimeterPeripheral.EVENT_NAME).getLast();
        assertEquals(radar.name(), event.arg(0));
        assertEquals(reading.get("value"), ((Map<?, ?>) event.arg(1)).get("value"));
        // Range 0..32 at 9.58 blocks gives level 4 on the altitude output.
        assertEquals(Map.of("altitude", 4), radar.call1("getOutputs"));
    }

    @Test
    void noGroundInRangeIsUnavailableAndOtherChannelsAreRefused() throws Exception {
        // hang(false) lays no floor, so only the ceiling above is placed and nothing lies below
        // the altimeter.
        ExampleHost host = hang(false);
        StandInComputer.Attachment radar = new StandInComputer().attach(host.level, ALTIMETER, Direction.UP);
        host.tick(10);
        Map<?, ?> reading = (Map<?, ?>) radar.call1("getReading");
        assertEquals("unavailable", reading.get("status"));
        assertNull(reading.get("value"));
        // front is a scanner channel, so the altimeter returns false for it rather than raising an
        // error.
        assertFalse((Boolean) radar.call1("setOutputRange", "front", 0.0, 10.0));
    }
}
