/*
 * Places a terrain scanner facing a stone wall through scannerBeforeWall, attaches a computer on
 * its south side, ticks, and checks from Lua the scan table, the scan event and the output levels.
 * The simple scanner gives one front sector. The advanced scanner also takes an aircraft side and
 * an opening angle, which change the ray count and wake the side sectors. A last test checks which
 * side names and angles are refused, and that the simple scanner has no angle method.
 * scannerBeforeWall is shared with the output and screen tests.
 */
package com.cyvavio.aeronauticsflybyinstruments.sensor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvavio.aeronauticsflybyinstruments.block.ModBlocks;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.test.StandInComputer;
import example.ExampleHost;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Terrain scanners scan the cone ahead and report the nearest obstacle per sector to Lua. */
class TerrainScannerTest {
    /**
     * The scanner cell; the post under it and the wall ahead are laid out from this point.
     */
    private static final BlockPos SCANNER = new BlockPos(2000, 65, 2000);

    /** A wall whose near face is 9 blocks north of the scanner's nose; the scanner is placed facing north on a post. */
    static ExampleHost scannerBeforeWall(Supplier<? extends Item> item) {
        ExampleHost host = new ExampleHost();
        // A 31 by 31 stone wall in the plane z 1990 puts its south face at z 1991, nine blocks
        // from the scanner's north face at z 2000.
        for (int x = -15; x <= 15; x++)
            for (int y = -15; y <= 15; y++)
                host.level.setBlockAndUpdate(new BlockPos(2000 + x, 65 + y, 1990), Blocks.STONE.defaultBlockState());
        // The post gives the player a top face to place the scanner on.
        host.level.setBlockAndUpdate(SCANNER.below(), Blocks.STONE.defaultBlockState());
        // The player stands south of the post at yaw 180, looking north, and the placed scanner
        // takes that facing, as the first test checks.
        host.player.moveTo(2000.5, 65, 2003.5, 180.0F, 0.0F);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item.get()));
        host.player.useItemOnBlock(Player.hitFace(SCANNER.below(), Direction.UP), InteractionHand.MAIN_HAND);
        return host;
    }

    static StandInComputer.Attachment attach(ExampleHost host, StandInComputer computer) {
        // With the scanner facing north, SOUTH is its back.
        return computer.attach(host.level, SCANNER, Direction.SOUTH);
    }

    @Test
    void simpleScannerReportsObstacleAheadWithEvent() throws Exception {
        ExampleHost host = scannerBeforeWall(ModBlocks.TERRAIN_SCANNER_ITEM);
        assertEquals(Direction.NORTH, host.level.getBlockState(SCANNER).getValue(AbstractTerrainScannerBlock.FACING));
        StandInComputer computer = new StandInComputer();
        StandInComputer.Attachment scanner = attach(host, computer);
        host.tick(10);
        Map<?, ?> scan = (Map<?, ?>) scanner.call1("getScan");
        assertEquals("valid", scan.get("status"));
        // The simple scanner sends 9 rays, and every one reports a contact with the wall.
        assertEquals(9, scan.get("totalRays"));
        List<?> contacts = (List<?>) scan.get("contacts");
        assertEquals(9, contacts.size());
        Map<?, ?> centre = (Map<?, ?>) contacts.getFirst();
        assertEquals(1, centre.get("rayIndex"));
        assertEquals(8.999, (Double) centre.get("distance"), 1e-6);
        // The scan event's second argument repeats the contacts from getScan.
        Map<?, ?> event = (Map<?, ?>) computer.events(TerrainScannerPeripheral.SCAN_EVENT).getLast().arg(1);
        assertEquals(contacts, event.get("contacts"));
        // Range 4..32 at 9 blocks: (32 - 9) * 15 / 28 rounds to 12.
        assertEquals(Map.of("front", 12), scanner.call1("getOutputs"));
    }

    @Test
    void advancedScannerTakesSideAndAngleAndSplitsSectors() throws Exception {
        ExampleHost host = scannerBeforeWall(ModBlocks.TERRAIN_SCANNER_ADVANCED_ITEM);
        StandInComputer computer = new StandInComputer();
        StandInComputer.Attachment scanner = attach(host, computer);
        // An advanced scanner starts with no side and a 90-degree angle. Setting the side to front
        // and the angle to 120 each succeed, and the angle change fires a config event.
        assertEquals("unset", scanner.call1("getAircraftSide"));
        assertTrue((Boolean) scanner.call1("setAircraftSide", "front"));
        assertEquals("front", scanner.call1("getAircraftSide"));
        assertTrue((Boolean) scanner.call1("setOpeningAngle", 120.0));
        assertEquals(Map.of("openingAngle", 120), scanner.call1("getConfiguration"));
        assertEquals(Map.of("openingAngle", 120),
                computer.events(AdvancedTerrainScannerPeripheral.CONFIG_EVENT).getLast().arg(1));
        host.tick(10);
        Map<?, ?> scan = (Map<?, ?>) scanner.call1("getScan");
        // The ray count comes from TerrainScanGeometry for 120 degrees. The front level stays 12
        // because the wall is still 9 blocks ahead.
        assertEquals(TerrainScanGeometry.advancedRayCount(120), scan.get("totalRays"));
        Map<?, ?> outputs = (Map<?, ?>) scanner.call1("getOutputs");
        assertEquals(12, outputs.get("front"), outputs::toString);
        // The wall spans the whole 120-degree cone, so the side sectors (active above 50 degrees) see it too.
        assertTrue((Integer) outputs.get("left") > 0 && (Integer) outputs.get("right") > 0, outputs::toString);
    }

    @Test
    void unknownSideAndOutOfRangeAngleAreRefused() throws Exception {
        ExampleHost host = scannerBeforeWall(ModBlocks.TERRAIN_SCANNER_ADVANCED_ITEM);
        StandInComputer computer = new StandInComputer();
        StandInComputer.Attachment scanner = attach(host, computer);
        // FRONT in capitals is refused, and so is an angle of 200. An angle of 90 equals the
        // current angle and also returns false.
        assertFalse((Boolean) scanner.call1("setAircraftSide", "FRONT"));
        assertFalse((Boolean) scanner.call1("setOpeningAngle", 200.0));
        assertFalse((Boolean) scanner.call1("setOpeningAngle", 90.0));
        assertEquals("unset", scanner.call1("getAircraftSide"));
        assertEquals(Map.of("openingAngle", 90), scanner.call1("getConfiguration"));
        // None of the refusals fires a config event.
        assertTrue(computer.events(AdvancedTerrainScannerPeripheral.CONFIG_EVENT).isEmpty());
        // A simple scanner has no opening angle to set.
        ExampleHost simple = scannerBeforeWall(ModBlocks.TERRAIN_SCANNER_ITEM);
        StandInComputer.Attachment plain = attach(simple, new StandInComputer());
        // The simple peripheral has no setOpeningAngle, so the call raises a LuaException instead
        // of returning false.
        assertThrows(LuaException.class, () -> plain.call("setOpeningAngle", 120.0));
    }
}
